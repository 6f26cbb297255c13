/*
 * Runs GATT operations for one connection one at a time. enqueue resolves the characteristic and
 * stores the new Request in the queue and its callback in a map, and next starts the queue head
 * while nothing is busy. Each completion callback reports to a hook or onError and then calls
 * finished, which clears busy and calls next again. The queue, the callback map and busy share
 * this object's monitor, and a disconnect clears all three before closing the gatt.
 */
package com.draterio.breathcheck.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.draterio.breathcheck.UUIDS;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * GATT connection of one BreathCheckDevice. Reads, writes and (un)observations go through one FIFO
 * queue and run one at a time; each platform callback finishes the running request and starts the
 * next. A characteristic that is missing, or a request the platform refuses, goes to the request's
 * onFailure. A GATT error status goes to onError.
 */
abstract class OperationManager extends BluetoothGattCallback {
    private final BreathCheckDevice device;
    private final Deque<Request> queue = new ArrayDeque<>();
    /**
     * Keyed by Request identity, since Request has no equals; next removes the entry when it polls
     * the request and uses it only if the start is refused.
     */
    private final Map<Request, OperationCallback<?>> callbacks = new HashMap<>();
    /**
     * True from a started request until its completion callback.
     */
    private boolean busy;
    /**
     * Set and cleared without the lock; volatile so enqueue and run see the latest value.
     */
    private volatile BluetoothGatt gatt;
    volatile boolean connected;

    OperationManager(final BreathCheckDevice device) {
        this.device = device;
    }

    /**
     * Requests to run after service discovery, or null for none.
     */
    protected abstract Deque<Request> initGatt(BluetoothGatt gatt);

    /**
     * Returning false after discovery disconnects without calling onDeviceConnected.
     */
    protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

    abstract void onDeviceConnected();

    abstract void onDeviceDisconnected();

    abstract void onError(String reason, int status);

    protected abstract void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Called only for a successful write; the default does nothing.
     */
    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    /**
     * enabled is true when the first byte of the written CCCD value is nonzero.
     */
    void onCharacteristicNotificationsEnabled(boolean enabled, BluetoothGattCharacteristic characteristic) {
    }

    /**
     * Called for each incoming notification; it does not advance the queue.
     */
    void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    /**
     * Returns false without a connection; the cleanup waits for the disconnected callback.
     */
    boolean disconnect() {
        final BluetoothGatt gatt = this.gatt;
        if (!connected || gatt == null) {
            return false;
        }
        gatt.disconnect();
        return true;
    }

    void readCharacteristic(UUID service, UUID characteristic, OperationCallback<?> callback) {
        enqueue(Request.Type.READ, service, characteristic, null, callback);
    }

    void writeCharacteristic(UUID service, UUID characteristic, byte[] value, OperationCallback<?> callback) {
        enqueue(Request.Type.WRITE, service, characteristic, value, callback);
    }

    /**
     * Always enables notifications, never indications, whatever the characteristic's properties.
     */
    void observeCharacteristic(UUID service, UUID characteristic, OperationCallback<?> callback) {
        enqueue(Request.Type.ENABLE_NOTIFICATIONS, service, characteristic, null, callback);
    }

    /**
     * A refusal reports ObserveOperationError, the same error as enabling.
     */
    void unObserveCharacteristic(UUID service, UUID characteristic, OperationCallback<?> callback) {
        enqueue(Request.Type.DISABLE_NOTIFICATIONS, service, characteristic, null, callback);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // A connected state with a failed status changes nothing.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            this.gatt = gatt;
            connected = true;
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connected = false;
            // Cleared before the lock, so a later run sees null and returns false.
            this.gatt = null;
            synchronized (this) {
                queue.clear();
                // Pending callbacks are dropped without being called.
                callbacks.clear();
                busy = false;
            }
            gatt.close();
            onDeviceDisconnected();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // A failed discovery queues nothing and leaves the link up.
            onError(OperationError.ERROR_DISCOVERY_SERVICE, status);
        } else if (!isRequiredServiceSupported(gatt)) {
            gatt.disconnect();
        } else {
            final Deque<Request> requests = initGatt(gatt);
            if (requests != null) {
                synchronized (this) {
                    queue.addAll(requests);
                }
            }
            // onDeviceConnected runs before the first queued request starts.
            onDeviceConnected();
            next();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onCharacteristicRead(gatt, characteristic);
        } else {
            onError(OperationError.ERROR_READ_CHARACTERISTIC, status);
        }
        // Completion runs on failure too so the queue keeps moving.
        finished();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onCharacteristicWrite(gatt, characteristic);
        } else {
            onError(OperationError.ERROR_WRITE_CHARACTERISTIC, status);
        }
        finished();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // ENABLE_NOTIFICATION_VALUE starts with 1 and gives true; DISABLE_NOTIFICATION_VALUE
            // starts with 0 and gives false.
            onCharacteristicNotificationsEnabled(descriptor.getValue()[0] != 0, descriptor.getCharacteristic());
        } else {
            onError(OperationError.ERROR_WRITE_DESCRIPTOR, status);
        }
        finished();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Unsolicited, so finished is not called.
        onCharacteristicNotified(gatt, characteristic);
    }

    private void enqueue(Request.Type type, UUID serviceUuid, UUID characteristicUuid, byte[] value,
                         OperationCallback<?> callback) {
        // gatt is read once. With no gatt, or a service or characteristic not discovered, the
        // callback fails at once with the type's error, for example ReadOperationError for a read.
        // Properties are not checked here; the platform's refusal surfaces later in next.
        final BluetoothGatt gatt = this.gatt;
        final BluetoothGattService service = gatt != null ? gatt.getService(serviceUuid) : null;
        final BluetoothGattCharacteristic characteristic = service != null
                ? service.getCharacteristic(characteristicUuid) : null;
        if (characteristic == null) {
            callback.onFailure(errorOf(type));
            return;
        }
        final Request request;
        if (type == Request.Type.READ) {
            request = Request.newReadRequest(characteristic);
        } else if (type == Request.Type.WRITE) {
            request = Request.newWriteRequest(characteristic, value);
        } else if (type == Request.Type.ENABLE_NOTIFICATIONS) {
            request = Request.newEnableNotificationsRequest(characteristic);
        } else {
            request = Request.newDisableNotificationsRequest(characteristic);
        }
        // Queue and map change together, so next finds the callback of each request it polls.
        synchronized (this) {
            queue.add(request);
            callbacks.put(request, callback);
        }
        next();
    }

    private void finished() {
        synchronized (this) {
            // Cleared first so next can start the following request.
            busy = false;
        }
        next();
    }

    /**
     * Starts the head of the queue unless a request is running. A request the platform refuses
     * fails at once and the one after it starts.
     */
    private void next() {
        while (true) {
            final Request request;
            final OperationCallback<?> callback;
            synchronized (this) {
                // The monitor lets only one caller set busy and take the head, so concurrent calls
                // cannot start two requests.
                if (busy || queue.isEmpty()) {
                    return;
                }
                request = queue.poll();
                // After removal the callback is held nowhere by the manager, so only a refused
                // start reaches it.
                callback = callbacks.remove(request);
                busy = true;
            }
            // A started request leaves busy set until finished clears it from the completion
            // callback.
            if (run(request)) {
                return;
            }
            synchronized (this) {
                busy = false;
            }
            if (callback != null) {
                // Example: with a refused write ahead of a read, the write's callback gets
                // WriteOperationError and the loop then starts the read.
                callback.onFailure(errorOf(request.type));
            }
        }
    }

    private boolean run(Request request) {
        final BluetoothGatt gatt = this.gatt;
        final BluetoothGattCharacteristic characteristic = request.characteristic;
        // A disconnect after enqueue leaves gatt null, and returning false reports the request as
        // refused.
        if (gatt == null) {
            return false;
        }
        switch (request.type) {
            case READ:
                return gatt.readCharacteristic(characteristic);
            case WRITE:
                // The legacy write takes the value from the characteristic and uses the
                // characteristic's current write type.
                characteristic.setValue(request.data);
                return gatt.writeCharacteristic(characteristic);
            default:
                // Reached by ENABLE_NOTIFICATIONS and DISABLE_NOTIFICATIONS.
                final boolean enable = request.type == Request.Type.ENABLE_NOTIFICATIONS;
                final BluetoothGattDescriptor descriptor =
                        characteristic.getDescriptor(UUIDS.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                // A missing CCCD, or a refused local enable or disable, fails before any
                // descriptor write.
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
                    return false;
                }
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * DISABLE_NOTIFICATIONS also maps to the observe error.
     */
    private static OperationError errorOf(Request.Type type) {
        switch (type) {
            case READ:
                return OperationError.ReadOperationError();
            case WRITE:
                return OperationError.WriteOperationError();
            default:
                return OperationError.ObserveOperationError();
        }
    }
}
