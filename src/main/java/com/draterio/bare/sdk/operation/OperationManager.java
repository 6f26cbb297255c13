/*
 * Connection events and operation completions arrive on this object as platform GATT callbacks. A
 * successful connection stores the BluetoothGatt and starts service discovery; a discovery that
 * finds the required service queues the subclass's initial requests and then reports the device as
 * connected. Callers resolve a characteristic and enqueue a request. nextOperation starts the head
 * of the queue, and the matching platform callback ends it through finishOperation, runs the
 * subclass hook and starts the next one. The queue, the current operation and the gatt handle are
 * guarded by the queue's monitor, while connected is a volatile flag read without the lock.
 */
package com.draterio.bare.sdk.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.draterio.bare.sdk.UUIDS;
import com.draterio.bare.sdk.model.SmrLog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

/**
 * Connects to one device and runs its GATT operations one at a time. Reads, writes, observe and
 * unobserve go into one FIFO queue; the next one starts when the platform callback of the current
 * one arrives. Subclasses get the results through the hooks below.
 */
abstract class OperationManager extends BluetoothGattCallback {

    /**
     * The standard Client Characteristic Configuration descriptor, whose value switches
     * notifications or indications on a characteristic on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * A queued request with the callback that hears of its failure.
     */
    private static final class Operation {
        final Request request;
        /**
         * Null for the requests queued from initGatt, in which case fail reports nothing.
         */
        final OperationCallback<?> callback;

        Operation(Request request, OperationCallback<?> callback) {
            this.request = request;
            this.callback = callback;
        }
    }

    private final Device device;
    /**
     * Pending operations in FIFO order; its monitor also guards current and gatt.
     */
    private final Deque<Operation> queue = new ArrayDeque<>();
    /**
     * The operation that has started and awaits its platform callback; while it is set,
     * nextOperation starts nothing.
     */
    private Operation current;
    /**
     * Null before connection and after disconnection; no operation starts while it is null.
     */
    private BluetoothGatt gatt;
    /**
     * Read without the lock by disconnect and findCharacteristic.
     */
    volatile boolean connected;

    OperationManager(Device device) {
        this.device = device;
    }

    /**
     * Requests to run after service discovery; null means none.
     */
    protected abstract Deque<Request> initGatt(BluetoothGatt gatt);

    /**
     * Returning false makes service discovery end in a disconnect instead of a connected device.
     */
    protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

    /**
     * Called after the initGatt requests are queued, so anything the subclass queues here runs
     * after them.
     */
    abstract void onDeviceConnected();

    abstract void onDeviceDisconnected();

    abstract void onError(String message, int errorCode);

    /**
     * Called only for reads the platform reports as successful, after current has been cleared.
     */
    protected abstract void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    /**
     * enabled is true when the first byte of the descriptor's value is non-zero.
     */
    void onCharacteristicNotificationsEnabled(boolean enabled, BluetoothGattCharacteristic characteristic) {
    }

    /**
     * Notifications bypass the queue and may arrive while an operation is under way.
     */
    void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only a successful connect keeps the handle; discovery starts right away, and
        // onServicesDiscovered carries on from there.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            synchronized (queue) {
                this.gatt = gatt;
            }
            connected = true;
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connected = false;
            synchronized (queue) {
                queue.clear();
                current = null;
                this.gatt = null;
            }
            gatt.close();
            onDeviceDisconnected();
        } else if (status != BluetoothGatt.GATT_SUCCESS) {
            onError(OperationError.ERROR_CONNECTION_STATE_CHANGE, status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onError(OperationError.ERROR_DISCOVERY_SERVICE, status);
        } else if (!isRequiredServiceSupported(gatt)) {
            // The resulting disconnect callback runs the cleanup in onConnectionStateChange;
            // onDeviceConnected is never called for such a device.
            gatt.disconnect();
        } else {
            final Deque<Request> requests = initGatt(gatt);
            if (requests != null) {
                // Null callbacks, since these requests have no caller to notify of a failure.
                for (Request request : requests) enqueue(request, null);
            }
            onDeviceConnected();
        }
    }

    /**
     * Returns false when nothing is connected; true only means the request was made, and the
     * cleanup waits for the disconnected callback.
     */
    boolean disconnect() {
        final BluetoothGatt gatt = this.gatt;
        if (gatt == null || !connected) return false;
        gatt.disconnect();
        return true;
    }

    /**
     * A characteristic that cannot be found fails the callback before this method returns, so
     * callback must not be null here. That happens when nothing is connected or the service or
     * characteristic is missing.
     */
    void readCharacteristic(UUID serviceUUID, UUID characteristicUUID, OperationCallback<?> callback) {
        final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            callback.onFailure(OperationError.ReadOperationError());
        } else {
            enqueue(Request.newReadRequest(characteristic), callback);
        }
    }

    void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, OperationCallback<?> callback) {
        final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            callback.onFailure(OperationError.WriteOperationError());
        } else {
            enqueue(Request.newWriteRequest(characteristic, data), callback);
        }
    }

    void observeCharacteristic(UUID serviceUUID, UUID characteristicUUID, OperationCallback<?> callback) {
        setNotifications(serviceUUID, characteristicUUID, true, callback);
    }

    void unObserveCharacteristic(UUID serviceUUID, UUID characteristicUUID, OperationCallback<?> callback) {
        setNotifications(serviceUUID, characteristicUUID, false, callback);
    }

    void observeUARTDataCharacteristic(OperationCallback<SmrLog> callback) {
        observeCharacteristic(UUIDS.BARE_UART_SERVICE, UUIDS.UART_TX_CHARACTERISTIC_UUID, callback);
    }

    void unobserveUARTDataCharacteristic(OperationCallback<String> callback) {
        unObserveCharacteristic(UUIDS.BARE_UART_SERVICE, UUIDS.UART_TX_CHARACTERISTIC_UUID, callback);
    }

    /**
     * Indications are chosen only when the characteristic indicates and does not notify.
     * Properties with both bits, NOTIFY|INDICATE (0x30), take notifications; INDICATE alone (0x20)
     * takes indications; and neither bit still queues a notifications request.
     */
    private void setNotifications(UUID serviceUUID, UUID characteristicUUID, boolean enable, OperationCallback<?> callback) {
        final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            callback.onFailure(OperationError.ObserveOperationError());
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            enqueue(enable ? Request.newEnableIndicationsRequest(characteristic) : Request.newDisableIndicationsRequest(characteristic), callback);
        } else {
            enqueue(enable ? Request.newEnableNotificationsRequest(characteristic) : Request.newDisableNotificationsRequest(characteristic), callback);
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        // Copied once, so a concurrent disconnect that clears the field cannot change it during
        // the lookup.
        final BluetoothGatt gatt = this.gatt;
        if (gatt == null || !connected) return null;
        final BluetoothGattService service = gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    /**
     * The operation is added under the lock but started outside it, so the platform call is never
     * made while the queue's monitor is held.
     */
    private void enqueue(Request request, OperationCallback<?> callback) {
        synchronized (queue) {
            queue.add(new Operation(request, callback));
        }
        nextOperation();
    }

    /**
     * Starts the head of the queue unless an operation is under way. An operation the platform
     * refuses fails at once and the one after it starts.
     */
    private void nextOperation() {
        // Loops again only after a refused start: each refused operation is failed and the next
        // head is tried, until one is accepted or nothing can start.
        while (true) {
            final Operation operation;
            final BluetoothGatt gatt;
            synchronized (queue) {
                // Stops when an operation is already running, nothing is queued, or there is no
                // connection.
                if (current != null || queue.isEmpty() || this.gatt == null) return;
                operation = queue.poll();
                current = operation;
                gatt = this.gatt;
            }
            // Accepted: the platform callback for it will call finishOperation and then
            // nextOperation.
            if (execute(gatt, operation.request)) return;
            synchronized (queue) {
                // Cleared only if current still holds this operation, since a disconnect may have
                // reset current in the meantime.
                if (current == operation) current = null;
            }
            fail(operation);
        }
    }

    private boolean execute(BluetoothGatt gatt, Request request) {
        final BluetoothGattCharacteristic characteristic = request.characteristic;
        switch (request.type) {
            case READ:
                // Each branch returns whether the platform accepted the request, not whether the
                // request succeeded.
                return gatt.readCharacteristic(characteristic);
            case WRITE:
                // The value stays on the characteristic, where the write hook reads it back.
                characteristic.setValue(request.data);
                characteristic.setWriteType(request.writeType);
                return gatt.writeCharacteristic(characteristic);
            case ENABLE_NOTIFICATIONS:
            case ENABLE_INDICATIONS:
            case DISABLE_NOTIFICATIONS:
            case DISABLE_INDICATIONS:
                final boolean enable = request.type == Request.Type.ENABLE_NOTIFICATIONS || request.type == Request.Type.ENABLE_INDICATIONS;
                final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                // A characteristic without the configuration descriptor, or a refused local
                // notification switch, counts as a refused start.
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, enable)) return false;
                // Disabling writes the disable value for both kinds; enabling writes the
                // indication value for indication requests and the notification value otherwise.
                descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : request.type == Request.Type.ENABLE_INDICATIONS ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            default:
                return false;
        }
    }

    /**
     * Ends the current operation. A GATT error goes to onError and to the operation's callback.
     *
     * @return true when the status is a success
     */
    private boolean finishOperation(int status, String errorMessage) {
        // current is cleared even on success and before the hook runs, so a hook that enqueues
        // starts its operation at once, and the nextOperation call that follows then returns
        // early.
        final Operation operation;
        synchronized (queue) {
            operation = current;
            current = null;
        }
        // Success never calls the operation's callback here; results reach the subclass only
        // through the hooks.
        if (status == BluetoothGatt.GATT_SUCCESS) return true;
        onError(errorMessage, status);
        // operation is null when a disconnect has already cleared current.
        if (operation != null) fail(operation);
        return false;
    }

    private void fail(Operation operation) {
        if (operation.callback == null) return;
        // Descriptor writes for any notification or indication request map to the observe error.
        switch (operation.request.type) {
            case READ:
                operation.callback.onFailure(OperationError.ReadOperationError());
                break;
            case WRITE:
                operation.callback.onFailure(OperationError.WriteOperationError());
                break;
            default:
                operation.callback.onFailure(OperationError.ObserveOperationError());
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The order matters: finish first so that current is free, then run the hook, then start
        // the next operation.
        if (finishOperation(status, OperationError.ERROR_READ_CHARACTERISTIC)) onCharacteristicRead(gatt, characteristic);
        nextOperation();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (finishOperation(status, OperationError.ERROR_WRITE_CHARACTERISTIC)) onCharacteristicWrite(gatt, characteristic);
        nextOperation();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (finishOperation(status, OperationError.ERROR_WRITE_DESCRIPTOR)) {
            final byte[] value = descriptor.getValue();
            // The standard configuration values are 0x0000 for off, 0x0001 for notifications and
            // 0x0002 for indications. A first byte of 1 or 2 therefore reports enabled, and 0
            // reports disabled; a null or empty value also reports disabled.
            onCharacteristicNotificationsEnabled(value != null && value.length > 0 && value[0] != 0, descriptor.getCharacteristic());
        }
        nextOperation();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Passed straight to the hook, without touching the queue or current.
        onCharacteristicNotified(gatt, characteristic);
    }
}
