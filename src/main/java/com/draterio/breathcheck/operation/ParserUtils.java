/*
 * Formats the raw bytes of a characteristic or descriptor as a readable hex string; both overloads
 * delegate to one private byte-array formatter.
 */
package com.draterio.breathcheck.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

class ParserUtils {

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    static String parse(final BluetoothGattCharacteristic characteristic) {
        return parse(characteristic.getValue());
    }

    static String parse(final BluetoothGattDescriptor descriptor) {
        return parse(descriptor.getValue());
    }

    private static String parse(final byte[] data) {
        // The early return also keeps the array size below from becoming -1.
        if (data == null || data.length == 0)
            return "";

        // Each byte takes two hex digits, with a dash between bytes: for {0x0A, 0xFF, 0x01}, 3*3-1
        // = 8 chars give "(0x) 0A-FF-01".
        final char[] out = new char[data.length * 3 - 1];
        for (int i = 0; i < data.length; i++) {
            final int v = data[i] & 0xFF;
            out[i * 3] = HEX_ARRAY[v >>> 4];
            out[i * 3 + 1] = HEX_ARRAY[v & 0x0F];
            if (i != data.length - 1)
                out[i * 3 + 2] = '-';
        }
        return "(0x) " + new String(out);
    }
}
