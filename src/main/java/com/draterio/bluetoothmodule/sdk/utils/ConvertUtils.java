package com.draterio.bluetoothmodule.sdk.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

/**
 * Utility class containing functions for converting various types.
 */
public class ConvertUtils {

  /**
   * A one-second quantity represented in milliseconds.
   */
  private static final long ONE_SECOND = 1000;

  /**
   * Returns a {@link Float} value of the requested length, for a particular {@link
   * BluetoothGattCharacteristic} object.
   *
   * @param characteristic GATT characteristic from which we need to return a value.
   * @param offset         Number of bytes to jump to reach the desired value in a sequence of
   *                       bytes.
   *
   * @return {@link Float} value contained in the requested characteristic.
   */
  public static Float characteristicFloatValue(BluetoothGattCharacteristic characteristic,
                                               int offset) {
    // getValue must not be null. getFloat reads four bytes at offset without moving the position,
    // and fewer than four remaining bytes throws IndexOutOfBoundsException.
    ByteBuffer buffer = ByteBuffer.wrap(characteristic.getValue());
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getFloat(offset);
  }

  /**
   * Returns an {@link Integer} value of the requested length, for a particular {@link
   * BluetoothGattCharacteristic} object.
   *
   * @param characteristic GATT characteristic from which we need to return a value.
   * @param offset         Number of bytes to jump to reach the desired value in a sequence of
   *                       bytes.
   *
   * @return {@link Integer} value contained in the requested characteristic.
   */
  public static Integer characteristicIntegerValue(BluetoothGattCharacteristic characteristic,
                                                   int offset) {
    int formatType;
    // The width comes from what remains after offset. 1 byte reads UINT8, 4 bytes read UINT32,
    // and 2, 3 or any other length reads UINT16.
    switch (characteristic.getValue().length - offset) {
      case 1:
        formatType = BluetoothGattCharacteristic.FORMAT_UINT8;
        break;
      case 2:
      default:
        formatType = BluetoothGattCharacteristic.FORMAT_UINT16;
        break;
      case 4:
        formatType = BluetoothGattCharacteristic.FORMAT_UINT32;
        break;
    }
    return characteristic.getIntValue(formatType, offset);
  }

  /**
   * Converts the read/write type of a GATT characteristic as an integer, to a human-readable
   * string.
   *
   * @param writeType Integer representing the way a characteristic has been read or written.
   *
   * @return Human-readable string representing the way a characteristic will be read or written.
   */
  public static String getWriteType(int writeType) {
    switch (writeType) {
      case BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE:
        return "WRITE COMMAND";
      case BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT:
        return "WRITE REQUEST";
      case BluetoothGattCharacteristic.WRITE_TYPE_SIGNED:
        return "WRITE SIGNED";
      default:
        return "UNKNOWN: " + writeType;
    }
  }

  /**
   * Converts an integer value to a byte array using a little endian byte order.
   *
   * @param integer   Integer value to convert.
   * @param maxLength Number of bytes to return in the byte array.
   *
   * @return Resulting little endian byte array.
   */
  public static byte[] integerToByteArray(Integer integer, int maxLength) {
    return integerToByteArray(integer, maxLength, false);
  }

  /**
   * Converts an integer value to a byte array.
   *
   * @param integer   Integer value to convert.
   * @param maxLength Number of bytes to return in the byte array.
   * @param bigEndian boolean indicating whether the byte array must be big-endian or not.
   *
   * @return Resulting byte array.
   */
  public static byte[] integerToByteArray(Integer integer,
                                          int maxLength,
                                          boolean bigEndian) {
    // Always serializes four bytes, then keeps the low maxLength of them: 0x0102 with maxLength 2
    // gives {0x02, 0x01} little-endian and {0x01, 0x02} big-endian. A maxLength above 4 pads the
    // end with zeros.
    int from = bigEndian && maxLength < 4 ? 4 - maxLength : 0;
    return Arrays.copyOfRange(ByteBuffer
        .allocate(4)
        .order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN)
        .putInt(integer).array(), from, from + maxLength);
  }

  /**
   * Converts a Java {@link Date} object to a byte array.
   *
   * @param date Date to convert.
   * @return Resulting little endian byte array.
   */
  public static byte[] dateToByteArray(Date date) {
    // Milliseconds are truncated to whole seconds before the int cast, e.g. 5,500 ms becomes 5 and
    // then {0x05, 0x00, 0x00, 0x00}.
    return ConvertUtils.integerToByteArray((int) (date.getTime() / ONE_SECOND), 4);
  }

  /**
   * Converts a unix integer timestamp (in seconds), to a Java {@link Date} object.
   *
   * @param timestamp Integer timestamp to convert.
   * @return java {@link Date} object.
   */
  public static Date intToDate(int timestamp) {
    // ONE_SECOND is a long, so the multiplication happens in long and cannot overflow int.
    return new Date(timestamp * ONE_SECOND);
  }

  /**
   * Converts a {@link Float} value to a byte array using a little endian byte order.
   *
   * @param floatValue Float value to convert.
   *
   * @return Resulting little endian byte array.
   */
  public static byte[] floatToByteArray(Float floatValue) {
    return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        .putFloat(floatValue).array();
  }

  /**
   * Converts an int Bluetooth GATT State to a human-readable string.
   *
   * @param state Bluetooth GATT {@link android.bluetooth.BluetoothGatt} state to convert.
   *
   * @return Human-readable string representation of the provided Bluetooth GATT state.
   */
  public static String stateToString(int state) {
    switch (state) {
      case BluetoothProfile.STATE_CONNECTED:
        return "CONNECTED";
      case BluetoothProfile.STATE_CONNECTING:
        return "CONNECTING";
      case BluetoothProfile.STATE_DISCONNECTING:
        return "DISCONNECTING";
      case BluetoothProfile.STATE_DISCONNECTED:
      default:
        // Any unrecognised state is reported as DISCONNECTED.
        return "DISCONNECTED";
    }
  }

}
