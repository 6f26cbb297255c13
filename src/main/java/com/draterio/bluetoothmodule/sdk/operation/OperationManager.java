/*
 * Runs the GATT client operations of one connection one at a time. The request methods look up a
 * discovered characteristic with a fitting property, wrap it in a Request and enqueue it.
 * nextRequest starts the head of the queue only while no operation is busy. Each completion
 * callback reports to a subclass hook or to onError, then calls requestCompleted, which clears
 * busy and starts the next request. The queue, busy, running and gatt share this object's monitor,
 * while connected and mtu are volatile for lock-free reads; a disconnect clears the queue and gatt
 * and resets the MTU.
 */
package com.draterio.bluetoothmodule.sdk.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.draterio.bluetoothmodule.sdk.UUIDS;
import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;
import com.draterio.bluetoothmodule.sdk.utils.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

/**
 * GATT callback of one Device. It keeps the connection's BluetoothGatt, discovers the services and
 * runs reads, writes, notification enables and the MTU request one at a time, in the order they
 * were asked for. Each finished operation starts the next from the platform callback.
 */
@SuppressWarnings("deprecation")
abstract class OperationManager extends BluetoothGattCallback {

    private static final String TAG = OperationManager.class.getSimpleName();
    /**
     * The MTU a link starts with; mtu goes back to it on disconnect so a later connection does not
     * report the previous link's value.
     */
    private static final int DEFAULT_MTU = 23;

    private final Device device;
    private final Deque<Request> queue = new ArrayDeque<>();
    /**
     * Written under the monitor on connect and disconnect; volatile so find and disconnect can
     * read it without taking the lock.
     */
    private volatile BluetoothGatt gatt;
    /** An operation has been started and its callback has not come yet. */
    private boolean busy;
    /** nextRequest is running, so a nested call leaves the next operation to it. */
    private boolean running;
    /**
     * Changed only by a successful onMtuChanged; a failed MTU request leaves the current value in
     * place.
     */
    private volatile int mtu = DEFAULT_MTU;

    /**
     * True only between a successful connection callback and the disconnected callback; find and
     * disconnect refuse to act while it is false.
     */
    volatile boolean connected;

    OperationManager(Device device) {
        this.device = device;
    }

    // ----- Hooks

    /** The operations to run once the services are discovered; null means none. */
    protected abstract Deque<Request> initGatt(BluetoothGatt gatt);

    /**
     * Checked after a successful discovery; returning false disconnects instead of running
     * initGatt or onDeviceConnected.
     */
    protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

    abstract void onDeviceConnected();

    abstract void onDeviceDisconnected();

    /**
     * Gets an OperationError constant and the failed callback's GATT status; the queue still moves
     * on afterwards.
     */
    abstract void onError(String message, int status);

    /**
     * Called only when the read status is GATT_SUCCESS.
     */
    protected abstract void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    protected abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Called for each incoming notification or indication; these are not queued operations and do
     * not advance the queue.
     */
    abstract void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicNotificationsEnabled(boolean isEnabled, BluetoothGattCharacteristic characteristic) {
    }

    // ----- Operations

    int getMtu() {
        return mtu;
    }

    /**
     * Only starts the disconnect and returns false when there is no connection; the cleanup waits
     * for the disconnected state in onConnectionStateChange.
     */
    boolean disconnect() {
        BluetoothGatt gatt = this.gatt;
        if (gatt == null || !connected) return false;
        gatt.disconnect();
        return true;
    }

    /**
     * A characteristic without PROPERTY_READ, or any call while disconnected, fails the callback
     * at once and nothing is queued.
     */
    void readCharacteristic(UUID service, UUID characteristic, OperationCallback<?> callback) {
        BluetoothGattCharacteristic ch = find(service, characteristic, BluetoothGattCharacteristic.PROPERTY_READ);
        if (ch == null) {
            callback.onFailure(OperationError.ReadOperationError());
        } else {
            enqueue(Request.newReadRequest(ch));
        }
    }

    void writeCharacteristic(UUID service, UUID characteristic, byte[] data, OperationCallback<?> callback) {
        // Either write property is enough: a characteristic with only PROPERTY_WRITE_NO_RESPONSE
        // passes, because find accepts any bit of the mask.
        BluetoothGattCharacteristic ch = find(service, characteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (ch == null) {
            callback.onFailure(OperationError.WriteOperationError());
        } else {
            enqueue(Request.newWriteRequest(ch, data));
        }
    }

    void observeCharacteristic(UUID service, UUID characteristic, OperationCallback<?> callback) {
        BluetoothGattCharacteristic ch = find(service, characteristic,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE);
        // Enabling needs a CCCD write, so a characteristic without that descriptor fails here
        // rather than later in execute.
        if (ch == null || ch.getDescriptor(UUIDS.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID) == null) {
            callback.onFailure(OperationError.ObserveOperationError());
        } else if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            enqueue(Request.newEnableNotificationsRequest(ch));
        } else {
            enqueue(Request.newEnableIndicationsRequest(ch));
        }
    }

    /**
     * Not checked against the connection; if queued while gatt is null it waits and then runs
     * ahead of the requests initGatt adds, unless a disconnect clears it first.
     */
    void requestMtu(int mtu) {
        enqueue(Request.newMtuRequest(mtu));
    }

    /** The characteristic of a discovered service with one of the properties, or null. */
    private BluetoothGattCharacteristic find(UUID service, UUID characteristic, int properties) {
        BluetoothGatt gatt = this.gatt;
        // getService yields null for a service that was not discovered, which also covers lookups
        // made before onServicesDiscovered.
        if (gatt == null || !connected || gatt.getService(service) == null) return null;
        BluetoothGattCharacteristic ch = gatt.getService(service).getCharacteristic(characteristic);
        // One matching bit is enough: properties READ|NOTIFY against the mask NOTIFY|INDICATE give
        // a nonzero AND, so the characteristic is returned.
        return ch != null && (ch.getProperties() & properties) != 0 ? ch : null;
    }

    // ----- Queue

    private void enqueue(Request request) {
        synchronized (this) {
            queue.add(request);
        }
        // Called outside the lock; nextRequest takes the monitor itself and makes the platform
        // call without holding it.
        nextRequest();
    }

    /** Marks the running operation done and starts the next one. */
    private void requestCompleted() {
        synchronized (this) {
            // Cleared first so the busy check in nextRequest lets the next request start.
            busy = false;
        }
        nextRequest();
    }

    private void nextRequest() {
        synchronized (this) {
            // Only one caller drives the loop: a second caller, such as enqueue on another thread
            // during a completion, returns here, and the loop already running picks up its
            // request.
            if (running) return;
            running = true;
        }
        while (true) {
            Request request;
            BluetoothGatt gatt;
            synchronized (this) {
                // The loop stops while an operation is in flight, when the queue is empty, or with
                // no connection; running is cleared under the same lock so a later caller can
                // restart it.
                if (busy || queue.isEmpty() || this.gatt == null) {
                    running = false;
                    return;
                }
                request = queue.poll();
                gatt = this.gatt;
                // Set before execute so a concurrent caller cannot start a second operation
                // alongside this one.
                busy = true;
            }
            // A refused start gets no callback, so busy is cleared here and the loop tries the
            // next request; the refused one is only logged.
            if (!execute(gatt, request)) {
                Log.w(TAG, "Operation " + request.type + " could not be started");
                synchronized (this) {
                    busy = false;
                }
            }
        }
    }

    private boolean execute(BluetoothGatt gatt, Request request) {
        BluetoothGattCharacteristic ch = request.characteristic;
        // An MTU request has no characteristic, so the log shows its requested value instead.
        Log.v(TAG, request.type + (ch != null ? " " + ch.getUuid() : " " + request.value));
        switch (request.type) {
            case READ:
                return gatt.readCharacteristic(ch);
            case WRITE:
                // The legacy form keeps the value in the characteristic, where the write hook reads it back.
                Log.v(TAG, ConvertUtils.getWriteType(request.writeType) + ": " + request.data.length + " bytes");
                ch.setValue(request.data);
                ch.setWriteType(request.writeType);
                return gatt.writeCharacteristic(ch);
            case ENABLE_NOTIFICATIONS:
            case ENABLE_INDICATIONS:
                BluetoothGattDescriptor cccd = ch.getDescriptor(UUIDS.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                // setCharacteristicNotification only turns on local delivery, and the CCCD write
                // asks the peripheral to send; cccd is non-null because observeCharacteristic
                // checked it before queueing.
                if (!gatt.setCharacteristicNotification(ch, true)) return false;
                cccd.setValue(request.type == Request.Type.ENABLE_NOTIFICATIONS
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                return gatt.writeDescriptor(cccd);
            case REQUEST_MTU:
                // The result arrives in onMtuChanged.
                return gatt.requestMtu(request.value);
            default:
                return false;
        }
    }

    // ----- Platform callbacks

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.v(TAG, "Connection state: " + ConvertUtils.stateToString(newState) + ", status " + status);
        // A connected state with a failed status takes neither branch; operations beyond those
        // already queued wait for onServicesDiscovered.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            synchronized (this) {
                this.gatt = gatt;
            }
            connected = true;
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Runs for any status; clearing the queue and gatt under the lock keeps nextRequest
            // from starting anything on the closed link.
            connected = false;
            synchronized (this) {
                queue.clear();
                busy = false;
                this.gatt = null;
            }
            mtu = DEFAULT_MTU;
            // Uses the callback's gatt because this.gatt is already null; once closed, that
            // BluetoothGatt cannot be used again.
            gatt.close();
            onDeviceDisconnected();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // A failed discovery queues nothing and leaves the link up.
            onError(OperationError.ERROR_DISCOVERY_SERVICE, status);
            return;
        }
        if (!isRequiredServiceSupported(gatt)) {
            Log.w(TAG, "Device is not supported");
            gatt.disconnect();
            return;
        }
        Deque<Request> requests = initGatt(gatt);
        if (requests != null) {
            synchronized (this) {
                queue.addAll(requests);
            }
        }
        // The subclass learns of the connection before the first initGatt request starts.
        onDeviceConnected();
        nextRequest();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onCharacteristicRead(gatt, characteristic);
        } else {
            onError(OperationError.ERROR_READ_CHARACTERISTIC, status);
        }
        // Completion runs on failure too; without it busy would stay true and the queue would
        // stall.
        requestCompleted();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onCharacteristicWrite(gatt, characteristic);
        } else {
            onError(OperationError.ERROR_WRITE_CHARACTERISTIC, status);
        }
        requestCompleted();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = descriptor.getValue();
            // A nonzero first byte means on: ENABLE_NOTIFICATION_VALUE starts with 1 and
            // ENABLE_INDICATION_VALUE with 2, both giving true, while a null or empty value gives
            // false.
            onCharacteristicNotificationsEnabled(value != null && value.length > 0 && value[0] != 0,
                    descriptor.getCharacteristic());
        } else {
            onError(OperationError.ERROR_WRITE_DESCRIPTOR, status);
        }
        requestCompleted();
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The negotiated value can be lower than the one requested.
            this.mtu = mtu;
        } else {
            onError(OperationError.ERROR_MTU_REQUEST, status);
        }
        requestCompleted();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Unsolicited, so requestCompleted is not called.
        onCharacteristicNotified(gatt, characteristic);
    }
}
