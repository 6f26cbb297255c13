package com.draterio.bare.sdk.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.draterio.bare.sdk.model.SmrLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ParserUtils {

	private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	/**
	 * Utility method to parse the value to human-readable hex string.
	 *
	 */
	static String parse(final BluetoothGattCharacteristic characteristic) {
		return parse(characteristic.getValue());
	}

	/**
	 * Utility method to parse the value to human-readable hex string.
	 *
	 */
	static String parse(final BluetoothGattDescriptor descriptor) {
		return parse(descriptor.getValue());
	}

	/**
	 * Utility method to parse the value to human-readable hex string.
	 *
	 * @param data
	 *            the value as a byte array.
	 */
	private static String parse(final byte[] data) {
		if (data == null || data.length == 0)
			return "";

		final char[] out = new char[data.length * 3 - 1];
		for (int j = 0; j < data.length; j++) {
			final int v = data[j] & 0xFF;
			out[j * 3] = HEX_ARRAY[v >>> 4];
			out[j * 3 + 1] = HEX_ARRAY[v & 0x0F];
			if (j != data.length - 1)
				out[j * 3 + 2] = '-';
		}
		return "(0x) " + new String(out);
	}

    /**
     * Reads little-endian unsigned 32-bit fields: log id at bytes 4..7, first record id at 12..15,
     * last record id at 16..19. The payload runs from byte 22 up to, but not including, the final 4
     * bytes. For example, 30 bytes give a 4-byte payload. Positions are absolute, so the buffer's
     * current position is ignored. An empty buffer returns null.
     */
    public static SmrLog processLog(ByteBuffer buf) {
        int length = buf.limit();
        SmrLog smrLog = null;
        if (length > 0) {
            if (length < 22 + 4) {
                throw new IllegalArgumentException("Log frame too short: " + length + " bytes");
            }
            byte[] temp32 = new byte[4];
            ((Buffer) buf).position(4);
            buf.get(temp32, 0, 4);
            long logId = toUnsignedInt32(temp32);

            // bytes 8..11 are read but not used
            temp32 = new byte[4];
            ((Buffer) buf).position(8);
            buf.get(temp32, 0, 4);

            temp32 = new byte[4];
            ((Buffer) buf).position(12);
            buf.get(temp32, 0, 4);
            long firstId = toUnsignedInt32(temp32);

            temp32 = new byte[4];
            ((Buffer) buf).position(16);
            buf.get(temp32, 0, 4);
            long lastId = toUnsignedInt32(temp32);

            // bytes 20..21 are read but not used
            byte[] temp16 = new byte[2];
            ((Buffer) buf).position(20);
            buf.get(temp16, 0, 2);

            int actualLength = length - 22 - 4;
            byte[] temp = new byte[actualLength];
            ((Buffer) buf).position(22);
            buf.get(temp, 0, actualLength);

            smrLog = SmrLog.init(logId, firstId, lastId, temp);
        }

        return smrLog;
    }

    /**
     * Little-endian: {0x01, 0, 0, 0} gives 1. The mask keeps values above 2^31 - 1 positive. More
     * than 4 bytes overflows the buffer and throws.
     */
    public static long toUnsignedInt32(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.allocate(4).put(bytes);
        ((Buffer) bb).position(0);
        final int net = bb.getInt();
        return Integer.reverseBytes(net) & 0xFFFFFFFFL;
    }
}
