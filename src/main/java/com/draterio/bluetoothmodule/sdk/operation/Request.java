/*
 * Immutable description of a single GATT operation to be carried out later. Static factories
 * choose a Type and one of six private constructors. Each constructor fills only the fields that
 * its type needs and leaves the rest null or 0, so a reader must check type before using
 * characteristic, descriptor, data, writeType or value. Write payloads are copied when the request
 * is created, so later changes to the caller's array do not reach the request.
 */
package com.draterio.bluetoothmodule.sdk.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

final class Request {
    /**
     * Kinds of GATT work a Request can describe; the type decides which of the fields below are
     * set.
     */
    enum Type {
        CREATE_BOND,
        WRITE,
        READ,
        WRITE_DESCRIPTOR,
        READ_DESCRIPTOR,
        ENABLE_NOTIFICATIONS,
        ENABLE_INDICATIONS,
        DISABLE_NOTIFICATIONS,
        DISABLE_INDICATIONS,
        READ_BATTERY_LEVEL,
        ENABLE_BATTERY_LEVEL_NOTIFICATIONS,
        DISABLE_BATTERY_LEVEL_NOTIFICATIONS,
        ENABLE_SERVICE_CHANGED_INDICATIONS,
        REQUEST_MTU,
        REQUEST_CONNECTION_PRIORITY
    }

    /**
     * The references are final and set once by a constructor. data holds the copied payload for
     * writes only.
     */
    final Type type;
    final BluetoothGattCharacteristic characteristic;
    final BluetoothGattDescriptor descriptor;
    final byte[] data;
    /**
     * writeType is 0 unless the request is a write, and descriptor writes always carry
     * WRITE_TYPE_DEFAULT.
     */
    final int writeType;
    /**
     * value holds the clamped MTU or connection priority, and is 0 for every other type.
     */
    final int value;

    /**
     * Type-only request, used for bonding, battery level and service-changed operations.
     */
    private Request(final Type type) {
        this.type = type;
        this.characteristic = null;
        this.descriptor = null;
        this.data = null;
        this.writeType = 0;
        this.value = 0;
    }

    /**
     * Stores a plain int in value; the MTU and connection priority factories use it.
     */
    private Request(final Type type, final int value) {
        this.type = type;
        this.characteristic = null;
        this.descriptor = null;
        this.data = null;
        this.writeType = 0;
        this.value = value;
    }

    private Request(final Type type, final BluetoothGattCharacteristic characteristic) {
        this.type = type;
        this.characteristic = characteristic;
        this.descriptor = null;
        this.data = null;
        this.writeType = 0;
        this.value = 0;
    }

    /**
     * Characteristic write: data is copied from offset for at most length bytes, and writeType is
     * stored as given.
     */
    private Request(final Type type, final BluetoothGattCharacteristic characteristic,
                    final int writeType, final byte[] data, final int offset, final int length) {
        this.type = type;
        this.characteristic = characteristic;
        this.descriptor = null;
        this.data = copy(data, offset, length);
        this.writeType = writeType;
        this.value = 0;
    }

    private Request(final Type type, final BluetoothGattDescriptor descriptor) {
        this.type = type;
        this.characteristic = null;
        this.descriptor = descriptor;
        this.data = null;
        this.writeType = 0;
        this.value = 0;
    }

    /**
     * Descriptor write: data is copied the same way as for characteristic writes, and the write
     * type is fixed to WRITE_TYPE_DEFAULT.
     */
    private Request(final Type type, final BluetoothGattDescriptor descriptor,
                    final byte[] data, final int offset, final int length) {
        this.type = type;
        this.characteristic = null;
        this.descriptor = descriptor;
        this.data = copy(data, offset, length);
        this.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        this.value = 0;
    }

    /**
     * Returns a new array holding the requested slice, or null when data is null or offset lies
     * past its end. The slice is cut short at the end of the array: 10 bytes with offset 4 and
     * length 20 give 6 bytes (indices 4 to 9), and an offset equal to the array length gives an
     * empty array. A negative length makes new byte[] throw NegativeArraySizeException, and a
     * negative offset makes System.arraycopy throw IndexOutOfBoundsException.
     */
    private static byte[] copy(final byte[] data, final int offset, final int length) {
        if (data == null || offset > data.length)
            return null;

        final int size = Math.min(data.length - offset, length);
        final byte[] copy = new byte[size];
        System.arraycopy(data, offset, copy, 0, size);
        return copy;
    }

    // ----- Static factories
    static Request createBond() {
        return new Request(Type.CREATE_BOND);
    }

    // ----- Writes

    static Request newWriteRequest(
            BluetoothGattCharacteristic characteristic, byte[] data) {
        // The write type is read from the characteristic now, so changing it later does not affect
        // this request. Null data gives length 0 and a null payload.
        return new Request(Type.WRITE, characteristic, characteristic.getWriteType(), data, 0, data != null ? data.length : 0);
    }

    static Request newWriteRequest(
            BluetoothGattCharacteristic characteristic, byte[] data, final int writeType) {
        // The writeType passed in overrides the characteristic's own write type.
        return new Request(Type.WRITE, characteristic, writeType, data, 0, data != null ? data.length : 0);
    }

    public static Request newWriteRequest(
            BluetoothGattCharacteristic characteristic, byte[] data, int offset, int length) {
        return new Request(Type.WRITE, characteristic, characteristic.getWriteType(), data, offset, length);
    }

    public static Request newWriteRequest(
            BluetoothGattCharacteristic characteristic, byte[] data, int offset, int length, final int type) {
        return new Request(Type.WRITE, characteristic, type, data, offset, length);
    }

    static Request newReadRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.READ, characteristic);
    }

    static Request newReadRequest(BluetoothGattDescriptor descriptor) {
        return new Request(Type.READ_DESCRIPTOR, descriptor);
    }

    // ----- Descriptors

    static Request newWriteRequest(
            BluetoothGattDescriptor descriptor, byte[] data) {
        // Null data gives a descriptor write with a null payload.
        return new Request(Type.WRITE_DESCRIPTOR, descriptor, data, 0, data != null ? data.length : 0);
    }

    public static Request newWriteRequest(
            BluetoothGattDescriptor descriptor, byte[] data, int offset, int length) {
        return new Request(Type.WRITE_DESCRIPTOR, descriptor, data, offset, length);
    }

    // ----- CCCDs

    static Request newEnableNotificationsRequest(BluetoothGattCharacteristic characteristic) {
        // Notification and indication requests carry only the characteristic; no descriptor or
        // data is stored.
        return new Request(Type.ENABLE_NOTIFICATIONS, characteristic);
    }

    static Request newDisableNotificationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.DISABLE_NOTIFICATIONS, characteristic);
    }

    static Request newEnableIndicationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_INDICATIONS, characteristic);
    }

    static Request newDisableIndicationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.DISABLE_INDICATIONS, characteristic);
    }

    // ----- Battery Level

    public static Request newReadBatteryLevelRequest() {
        // Battery level requests carry only their type, and characteristic, descriptor and data
        // stay null.
        return new Request(Type.READ_BATTERY_LEVEL);
    }

    public static Request newEnableBatteryLevelNotificationsRequest() {
        return new Request(Type.ENABLE_BATTERY_LEVEL_NOTIFICATIONS);
    }

    public static Request newDisableBatteryLevelNotificationsRequest() {
        return new Request(Type.DISABLE_BATTERY_LEVEL_NOTIFICATIONS);
    }
    // ----- Service Change

    static Request newEnableServiceChangedIndicationsRequest() {
        return new Request(Type.ENABLE_SERVICE_CHANGED_INDICATIONS);
    }

    // ----- MTU

    static Request newMtuRequest(final int mtu) {
        // The MTU is clamped to the range 23 to 517: 10 becomes 23, 600 becomes 517, and 247 is
        // kept as it is.
        int value = mtu;
        if (value < 23) value = 23;
        if (value > 517 /* GATT_MAX_MTU_SIZE */) value = 517;
        return new Request(Type.REQUEST_MTU, value);
    }

    // ----- Connection Priority

    static Request newConnectionPriorityRequest(final int priority) {
        // A priority outside 0 to 2 falls back to balanced instead of failing, so 5 and -1 become
        // CONNECTION_PRIORITY_BALANCED while 0, 1 and 2 pass through unchanged.
        int value = priority;
        if (value < 0 || value > 2)
            value = BluetoothGatt.CONNECTION_PRIORITY_BALANCED;
        return new Request(Type.REQUEST_CONNECTION_PRIORITY, value);
    }
}
