/*
 * Converts raw GATT characteristic values into Java numbers, strings, dates and model objects, and
 * turns Java values back into little-endian byte arrays for writing. It also maps Bluetooth
 * write-type and connection-state constants to readable strings. Numeric reads use either a
 * little-endian ByteBuffer or the characteristic's own getIntValue, and the boolean reader builds
 * on the integer reader. Every method is static, and the only state is one constant.
 */
package com.draterio.bare.sdk.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bare.sdk.model.CalibrationSettings;
import com.draterio.bare.sdk.model.MemoryStatus;
import com.draterio.bare.sdk.operation.ParserUtils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

public class ConvertUtils {
    /**
     * Milliseconds per second, used to turn device timestamps in seconds into Date milliseconds.
     */
    private static final long ONE_SECOND = 1000; //ms

    public static Float characteristicFloatValue(BluetoothGattCharacteristic characteristic, int offset) {
        // Reads 4 bytes starting at offset; ByteBuffer throws IndexOutOfBoundsException when fewer
        // than 4 bytes remain there.
        return ByteBuffer.wrap(characteristic.getValue()).order(ByteOrder.LITTLE_ENDIAN).getFloat(offset);
    }

    /**
     * The width comes from what remains after offset. Lengths other than 1, 2 or 4 are read as
     * UINT16.
     */
    public static Integer characteristicIntegerValue(BluetoothGattCharacteristic characteristic, int offset) {
        int formatId;
        // For example, a 6-byte value read at offset 2 leaves 4 bytes and is read as UINT32, while
        // 3 bytes at offset 0 fall to the default and only the first two are read.
        switch (characteristic.getValue().length - offset) {
            case 4:
                formatId = BluetoothGattCharacteristic.FORMAT_UINT32;
                break;
            case 2:
                formatId = BluetoothGattCharacteristic.FORMAT_UINT16;
                break;
            case 1:
                formatId = BluetoothGattCharacteristic.FORMAT_UINT8;
                break;
            default:
                formatId = BluetoothGattCharacteristic.FORMAT_UINT16;
                break;
        }
        return characteristic.getIntValue(formatId, offset);
    }

    public static MemoryStatus characteristicMemoryStatusValue(BluetoothGattCharacteristic characteristic){
        byte[] values = characteristic.getValue();
        return new MemoryStatus(values);
    }

    public static Boolean characteristicBooleanValue(final BluetoothGattCharacteristic characteristic, final int offset) {
        // True only when the decoded integer is exactly 1, so a stored 2 gives false.
        return characteristicIntegerValue(characteristic, offset) == 1;
    }

    public static BigInteger characteristicBigIntegerValue(final BluetoothGattCharacteristic characteristic) {
        // Unlike the other readers, BigInteger reads the bytes as big-endian two's complement, so
        // a leading byte with its high bit set gives a negative number, e.g. {0xFF} is -1.
        return new BigInteger(characteristic.getValue());
    }

    public static CalibrationSettings characteristiceCalidrationSettingValue(final BluetoothGattCharacteristic characteristic){
        String input = characteristic.getStringValue(0);

        return new CalibrationSettings(input);
    }

    public static String characteristicUARTValue(final BluetoothGattCharacteristic characteristic){
        // The buffer starts at position 0 and is set to little-endian before ParserUtils reads
        // from it.
        final ByteBuffer buffer = ByteBuffer.wrap(characteristic.getValue()).order(ByteOrder.LITTLE_ENDIAN);
        return ParserUtils.processLog(buffer).eventDataAsString();
    }

    public static String getWriteType(final int writeType) {
        switch (writeType) {
            case BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE:
                return "WRITE COMMAND";
            case BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT:
                return "WRITE REQUEST";
            case BluetoothGattCharacteristic.WRITE_TYPE_SIGNED:
                return "WRITE SIGNED";
        }
        // Any other value is returned with its number, e.g. "UNKNOWN: 5".
        return "UNKNOWN: " + writeType;
    }

    public static byte[] integerToByteArray(final Integer value, final int numberOfByte) {
        // The int is written little-endian and its lowest numberOfByte bytes are kept, e.g.
        // 0x01020304 with 2 gives {0x04, 0x03}; copyOfRange pads with zeros if more than 4 are
        // asked for.
        byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        return Arrays.copyOfRange(bytes, 0, numberOfByte);
    }

    public static byte[] shortToByteArray(final Short value) {
        // The short is sign-extended to an int, and its first two little-endian bytes are the
        // short itself, e.g. -2 gives {0xFE, 0xFF}.
        byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        return Arrays.copyOfRange(bytes, 0, 2);
    }


    public static Date intToDate(final int timeInSeconds){
       // The cast to long comes before the multiply so that large second counts do not overflow
       // int, e.g. 1,000,000,000 s becomes 1,000,000,000,000 ms.
       return new Date((long)timeInSeconds * ONE_SECOND);
    }

    public static byte[] floatToByteArray(final Float value){
        // Writes an IEEE 754 single in the same byte order that characteristicFloatValue reads.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }

    public static String stateToString(final int state) {
        switch (state) {
            case BluetoothGatt.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothGatt.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothGatt.STATE_DISCONNECTING:
                return "DISCONNECTING";
            case BluetoothGatt.STATE_DISCONNECTED:
                return "DISCONNECTED";
            // Unrecognised states are reported as if the device were disconnected.
            default:
                return "DISCONNECTED";
        }
    }

}
