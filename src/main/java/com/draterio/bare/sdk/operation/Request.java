/*
 * Immutable description of one Bluetooth GATT operation: a Type plus whichever of characteristic,
 * descriptor, data, writeType and value that type uses, with the rest left null or 0. Instances
 * come only from the static factories, which copy the byte data so later changes to the caller's
 * array don't reach the request, and which clamp MTU and connection priority into range.
 */
package com.draterio.bare.sdk.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

final class Request {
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

	final Type type;
	final BluetoothGattCharacteristic characteristic;
	final BluetoothGattDescriptor descriptor;
	final byte[] data;
	/**
	 * Only character writes set this from the caller or characteristic; descriptor writes get
	 * WRITE_TYPE_DEFAULT and every other request gets 0.
	 */
	final int writeType;
	/**
	 * Holds the clamped MTU for REQUEST_MTU or the priority for REQUEST_CONNECTION_PRIORITY,
	 * otherwise 0.
	 */
	final int value;

	private Request(final Type type, final int value) {
		this.type = type;
		this.characteristic = null;
		this.descriptor = null;
		this.data = null;
		this.writeType = 0;
		this.value = value;
	}

	private Request(final Type type) {
		this.type = type;
		this.characteristic = null;
		this.descriptor = null;
		this.data = null;
		this.writeType = 0;
		this.value = 0;
	}

	private Request(final Type type, final BluetoothGattCharacteristic characteristic) {
		this.type = type;
		this.characteristic = characteristic;
		this.descriptor = null;
		this.data = null;
		this.writeType = 0;
		this.value = 0;
	}

	private Request(final Type type, final BluetoothGattCharacteristic characteristic, final int writeType, final byte[] data, 
                    final int offset, final int length) {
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
	 * Descriptor writes have no write-type argument and always record WRITE_TYPE_DEFAULT.
	 */
	private Request(final Type type, final BluetoothGattDescriptor descriptor, final byte[] data, final int offset, final int length) {
		this.type = type;
		this.characteristic = null;
		this.descriptor = descriptor;
		this.data = copy(data, offset, length);
		this.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
		this.value = 0;
	}

	/**
	 * Copies at most length bytes starting at offset. Example: 10 bytes, offset 4, length 20 give
	 * a 6-byte copy; offset equal to the array length gives an empty array; null data or an offset
	 * past the end gives null.
	 */
	private static byte[] copy(final byte[] data, final int offset, final int length) {
		if (data == null || offset > data.length)
			return null;

		final int maxLength = Math.min(data.length - offset, length);
		final byte[] copy = new byte[maxLength];
		System.arraycopy(data, offset, copy, 0, maxLength);
		return copy;
	}

	static Request createBond() {
		return new Request(Type.CREATE_BOND);
	}

	static Request newReadRequest(final BluetoothGattCharacteristic characteristic) {
		return new Request(Type.READ, characteristic);
	}

	static Request newWriteRequest(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		// The write type is read from the characteristic when the request is built; a null value
		// is stored as null data.
		return new Request(Type.WRITE, characteristic, characteristic.getWriteType(), value, 0, value != null ? value.length : 0);
	}

	static Request newWriteRequest(final BluetoothGattCharacteristic characteristic, final byte[] value, final int writeType) {
		return new Request(Type.WRITE, characteristic, writeType, value, 0, value != null ? value.length : 0);
	}
	static Request newReadRequest(final BluetoothGattDescriptor descriptor) {
		return new Request(Type.READ_DESCRIPTOR, descriptor);
	}

	static Request newWriteRequest(final BluetoothGattDescriptor descriptor, final byte[] value) {
		return new Request(Type.WRITE_DESCRIPTOR, descriptor, value, 0, value != null ? value.length : 0);
	}

	static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
		return new Request(Type.ENABLE_NOTIFICATIONS, characteristic);
	}

	static Request newDisableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
		return new Request(Type.DISABLE_NOTIFICATIONS, characteristic);
	}

	static Request newEnableIndicationsRequest(final BluetoothGattCharacteristic characteristic) {
		return new Request(Type.ENABLE_INDICATIONS, characteristic);
	}

	static Request newDisableIndicationsRequest(final BluetoothGattCharacteristic characteristic) {
		return new Request(Type.DISABLE_INDICATIONS, characteristic);
	}

	/**
	 * Example: 600 becomes 517 and 10 becomes 23; values already within 23..517 pass unchanged.
	 */
	static Request newMtuRequest(int mtu) {
		// clamp the MTU to the range 23..517
		if (mtu < 23) {
			mtu = 23;
		}
		return new Request(Type.REQUEST_MTU, (mtu > 517 ? 517 : mtu));
	}

	/**
	 * Any value outside 0..2, e.g. 5 or -1, falls back to 0.
	 */
	static Request newConnectionPriorityRequest(int priority) {
		// validate the priority value
		if (priority < 0 || priority > 2)
			priority = 0;
		return new Request(Type.REQUEST_CONNECTION_PRIORITY, priority);
	}
}
