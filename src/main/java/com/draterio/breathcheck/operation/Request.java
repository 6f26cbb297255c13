/*
 * Holds one queued operation in final fields; the private constructor leaves the static factories
 * as the only way to build one.
 */
package com.draterio.breathcheck.operation;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Describes one GATT operation on a characteristic. The data is used by writes only and stays
 * null for the other types.
 */
final class Request {
    /**
     * OperationManager switches on these to pick the platform call and the error a failed start
     * reports.
     */
    enum Type {
        WRITE,
        READ,
        ENABLE_NOTIFICATIONS,
        DISABLE_NOTIFICATIONS
    }

    final Type type;
    final BluetoothGattCharacteristic characteristic;
    /**
     * Stores the caller's array reference as given, with no copy, and run passes that same array
     * to setValue.
     */
    final byte[] data;

    /**
     * No equals or hashCode override, so each instance is a distinct key in OperationManager's
     * callback map.
     */
    private Request(final Type type, final BluetoothGattCharacteristic characteristic, final byte[] data) {
        this.type = type;
        this.characteristic = characteristic;
        this.data = data;
    }

    static Request newReadRequest(final BluetoothGattCharacteristic characteristic) {
        return new Request(Type.READ, characteristic, null);
    }

    static Request newWriteRequest(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        return new Request(Type.WRITE, characteristic, value);
    }

    static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_NOTIFICATIONS, characteristic, null);
    }

    static Request newDisableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
        return new Request(Type.DISABLE_NOTIFICATIONS, characteristic, null);
    }
}
