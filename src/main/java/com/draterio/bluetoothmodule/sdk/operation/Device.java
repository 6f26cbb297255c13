/*
 * Bridges one Bluetooth LE module and a remote gateway by carrying the module's requests out and
 * the gateway's responses back over one GATT service, using the phone's own network link. connect
 * hands an anonymous OperationManager to connectGatt; that manager gets the GATT events and passes
 * each read, write and notification to deviceCallbacks by matching the characteristic UUID to an
 * OperationType. Every read, write or observe method first registers its callback with
 * deviceCallbacks and then starts the GATT operation, so the result can be routed back. Once
 * connected, a delayed start-up on the main thread clears the transfer state, subscribes to the
 * module's characteristics, requests an MTU and writes the network status. Requests arrive as a TX
 * size then TX chunks and go to apiCallbacks.sendRequest; a response from sendResponse goes out as
 * an RX size then RX chunks, one for each RX status Ready.
 */
package com.draterio.bluetoothmodule.sdk.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draterio.bluetoothmodule.sdk.BluetoothModuleAPICallbacks;
import com.draterio.bluetoothmodule.sdk.UUIDS;
import com.draterio.bluetoothmodule.sdk.model.ConnectionCommand;
import com.draterio.bluetoothmodule.sdk.model.ConnectionStatus;
import com.draterio.bluetoothmodule.sdk.model.ErrorType;
import com.draterio.bluetoothmodule.sdk.model.NetworkStatus;
import com.draterio.bluetoothmodule.sdk.model.RxStatus;
import com.draterio.bluetoothmodule.sdk.model.TransmissionState;
import com.draterio.bluetoothmodule.sdk.model.TxStatus;
import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;
import no.nordicsemi.android.error.GattError;
import com.draterio.bluetoothmodule.sdk.utils.Log;

import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.UUID;

@SuppressWarnings("ResultOfMethodCallIgnored")
public final class Device {

    // MARK: - Properties
    
    private static final long COMMAND_DELAY = 200;

    private static final String TAG = Device.class.getSimpleName();

    /**
     * Gets every notification for the app, is replaced on each connect call and is used with no
     * null check, so it must be set before any GATT event or gateway call arrives.
     */
    private BluetoothModuleAPICallbacks apiCallbacks;
    private final Context context;
    private final String deviceName;
    private final String deviceId;
    private final BluetoothDevice bluetoothDevice;
    /**
     * Bound to the main looper, so the start-up work in onDeviceConnected runs on the main thread
     * COMMAND_DELAY (200 ms) after the connection is reported.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceCallbacks deviceCallbacks;

    /**
     * Maps a characteristic UUID to the callback told when notifications on it are turned on or
     * off; the observe calls in onDeviceConnected all pass null, so those entries hold null and
     * the lookup below skips them.
     */
    private HashMap<UUID, ObserveOperationCallback> observeOperationCallbackList = new HashMap<>();

    // REQUEST VARIABLES
    private byte[] request = null;
    /**
     * Buffer for the request being received; request and requestBytesLeft are both null when idle
     * or both set, and the next chunk goes at offset request.length - requestBytesLeft.
     */
    private Integer requestBytesLeft = null;

    // RESPONSE VARIABLES
    private byte[] response = null;
    /**
     * Response being sent in chunks; responseBytesLeft counts the bytes not yet confirmed written,
     * so the next chunk starts at response.length - responseBytesLeft.
     */
    private Integer responseBytesLeft = null;

    // MARK: - Initialization

    @SuppressWarnings("ConstantConditions")
	public Device(ScanResult scanResult, Context context) {
        // Keeps the application context instead of the Context passed in, so this object does not
        // hold a short-lived Context.
        this.context = context.getApplicationContext();
        this.deviceName = scanResult.getDevice().getName();
        this.deviceId = scanResult.getDevice().getAddress();
        this.bluetoothDevice = scanResult.getDevice();
        this.deviceCallbacks = new DeviceCallbacks();
    }

    // MARK: - Public Methods

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Reads the flag kept inside operationManager, so it follows the GATT link state and not any
     * gateway connection.
     */
    public boolean isConnected() {
        return operationManager.connected;
    }

    public void setApiCallbacks(BluetoothModuleAPICallbacks apiCallbacks) {
        this.apiCallbacks = apiCallbacks;
    }

    /**
     * The callbacks are replaced even when already connected, so calling again only re-targets
     * notifications and does not open a second GATT connection.
     */
    public void connect(BluetoothModuleAPICallbacks apiCallbacks) {
        setApiCallbacks(apiCallbacks);

        if (operationManager.connected) return;

        // autoConnect false asks for a direct connection; operationManager is the GATT callback,
        // so its overrides below get the connection and characteristic events.
        bluetoothDevice.connectGatt(this.context, false, operationManager);
    }

    /**
     * Delegates to operationManager and returns its result.
     */
    public boolean disconnect() {
        return operationManager.disconnect();
    }

    /// Reads the Connection Host and Port and connects to the Gateway using the smart phone's
    /// Internet connection.
    private void readParametersAndConnect() {
        // The port is read only inside the host read's success callback, so the two reads run one
        // after the other; if either fails, onError reports it and connectToGateway is never
        // called.
        readConnectionHost(new OperationCallback<String>() {
            @Override
            public void onSuccess(final String host) {
                Log.i(TAG, "Connection Host: " + host);
                readConnectionPort(new OperationCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer port) {
                        Log.i(TAG, "Connection Port: " + port);
                        // call the callback
                        apiCallbacks.connectToGateway(host, port);
                    }

                    @Override
                    public void onFailure(OperationError operationError) {
                        onError(new com.draterio.bluetoothmodule.sdk.model.Error(operationError));
                    }
                });
            }

            @Override
            public void onFailure(OperationError operationError) {
                onError(new com.draterio.bluetoothmodule.sdk.model.Error(operationError));
            }
        });
    }

    // MARK: - Gateway Tunnel

    /// Called when Device wants to send us a request, which is of size `size` (in bytes).
    private void receiveRequest(int size) {
        // A new TX size always starts over: any half-received request is dropped before the new
        // buffer is set up.
        if (request != null) {
            Log.e(TAG, "Device wants to send a request, but another request was in progress - discarding older request");
        }
        request = null;
        requestBytesLeft = null;

        // The final status, Ready or Failed, is written to the TX status characteristic so the
        // module knows whether to start sending TX chunks.
        TxStatus txStatus = TxStatus.Ready;
        // A negative size is refused with TX status Failed and no buffer. A size of 0 gets an
        // empty buffer with 0 bytes left, so the next non-empty chunk fails the check in
        // receiveRequestNextPart.
        if (size < 0) {
            Log.e(TAG, "Device wants to send a request of invalid size " + size + " - sending TX Status of Failed");
            txStatus = TxStatus.Failed;
        } else {
            try {
                request = new byte[size];
                requestBytesLeft = size;
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Device wants to send a request of size " + size + " which cannot be allocated - sending TX Status of Failed");
                request = null;
                requestBytesLeft = null;
                txStatus = TxStatus.Failed;
            }
        }

        // Tell Device whether we're ready to receive data
        writeTxStatus(txStatus, new OperationCallback<TxStatus>() {
            @Override
            public void onSuccess(TxStatus txStatus) { }

            @Override
            public void onFailure(OperationError operationError) {
                onError(new com.draterio.bluetoothmodule.sdk.model.Error(operationError));
            }
        });
    }

    /// Called when Device has sent us another part of the request (TX) which we should send to the Gateway. `data` is one chunk of the request.
    private void receiveRequestNextPart(byte[] data) {

        // Accepts a chunk only while a request is open and the chunk fits in what is left.
        // Example: size 10, a 4-byte chunk is copied to offset 0 and leaves 6; a 6-byte chunk then
        // goes to offset 4 and leaves 0; a 7-byte chunk in its place would fail.
        if ( requestBytesLeft != null && requestBytesLeft >= data.length) {
            // Copy data to request
            System.arraycopy(data, 0, request, request.length - requestBytesLeft, data.length);
            requestBytesLeft -= data.length;

            // The full request is handed on only when the count reaches exactly 0, and the state
            // is cleared afterwards so the next TX size starts fresh.
            if (requestBytesLeft == 0) {
                // we have received all the data
                // transmit to gateway
                apiCallbacks.sendRequest(request);
                // reset variables
                request = null;
                requestBytesLeft = null;
            }
        } else {
            // Reached when no request is open or a chunk overruns it; the partial buffer is kept,
            // and only a new TX size clears it.
            Log.e(TAG, "Device has sent us request data, but it's unexpected or more than expected - sending TX Status of Failed");
            // Tell Device we failed
            writeTxStatus(TxStatus.Failed, new OperationCallback<TxStatus>() {
                @Override
                public void onSuccess(TxStatus txStatus) { }

                @Override
                public void onFailure(OperationError operationError) {
                    onError(new com.draterio.bluetoothmodule.sdk.model.Error(operationError));
                }
            });
        }
    }

    /**
     * Starts sending a gateway response. Only the RX size is written here; the data goes out later
     * in sendResponseNextPart when the module reports RX status Ready. A null response throws on
     * response.length.
     */
    public void sendResponse(byte[] response) {
        if (this.response != null) {
            Log.e(TAG, "Gateway has sent us a response, but another response was in progress - " +
                    "discarding older response");
        }

        // Replaces any response still in progress, so its remaining bytes are never sent.
        this.response = response;
        this.responseBytesLeft = response.length;
        // Inform the Bluetooth Module how many bytes we're sending in this response
        writeRxSize(response.length, new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) { }

            @Override
            public void onFailure(OperationError operationError) {
                onError(new com.draterio.bluetoothmodule.sdk.model.Error(operationError));
            }
        });
    }

    /// Called when Device is ready for us to send more response data through the RX Characteristic, and after the last written part.
    private void sendResponseNextPart() {
        // Each RX status Ready sends one chunk. The success of the last chunk write ends the
        // response.
        if (responseBytesLeft != null) {
            // Example: a 500-byte response with an MTU of 247 gives chunks of at most 244 bytes,
            // so three Ready reports send bytes 0–244, 244–488 and 488–500.
            if (responseBytesLeft > 0) {
                // Device is ready for more response data
                // Begin writing next chunk of response data
                int currentMTU = operationManager.getMtu();
                // Subtract 3 because the packet size is 3 bytes larger than the data
                int maxLength = currentMTU - 3;
                // The chunk size is the smaller of the bytes left and the room in one packet, so
                // the last chunk may be short.
                int requiredLength = responseBytesLeft < maxLength ? responseBytesLeft : maxLength;
                // Chunk bounds come from the bytes still left. The counter only drops once the
                // write succeeds, so a second Ready before then would send the same chunk again.
                writeRx(Arrays.copyOfRange(response, response.length - responseBytesLeft, response.length -
                        responseBytesLeft + requiredLength), new OperationCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // The counter is reduced by the length the write reports back. The next
                        // chunk, taken from the new offset, waits for the device's next Ready.
                        responseBytesLeft -= bytes.length;
                        // When the last chunk is confirmed, this call takes the zero branch and
                        // clears response and responseBytesLeft, so the next sendResponse sees no
                        // transfer in progress.
                        if (responseBytesLeft == 0) sendResponseNextPart();
                    }

                    @Override
                    public void onFailure(OperationError operationError) {
                        onError(new com.draterio.bluetoothmodule.sdk.model.Error(operationError));
                    }
                });
            } else {
                // We're done
                response = null;
                responseBytesLeft = null;
            }
        } else {
            Log.e(TAG, "Device has sent us ResponseStatus.Ready on RX Status, but it's " +
                    "unexpected - ignoring");
        }
    }

    // MARK: - Characteristics

    /// Observes an additional characteristic of the transmission service; its values are ignored.
    private void observeMystery(OperationCallback<byte[]> callback) {
        // No branch in onCharacteristicNotified below matches this UUID and no callback is
        // registered for it in deviceCallbacks, so its notifications are not passed on from this
        // class.
        UUID uuid = UUID.fromString("8b900013-5590-48e3-97f4-8ed38211fa58");
        this.operationManager.observeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                uuid,
                callback
        );
    }

    // Transmission State
    private void observeTransmissionState(OperationCallback<TransmissionState> callback,
        ObserveOperationCallback observeCallback) {
        // Like each observe method, this registers the value callback and the notification-state
        // callback before starting the subscription, so the first notification already has a
        // target.
        deviceCallbacks.addTransmissionStateCallback(callback);
        observeOperationCallbackList.put(UUIDS.TRANSMISSION_STATE_CHARACTERISTIC,
            observeCallback);
        this.operationManager.observeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.TRANSMISSION_STATE_CHARACTERISTIC,
                callback
        );
    }

    // Network Status

    /// Notify Device if this smart phone has network connection or not.
    public void writeNetworkStatus(NetworkStatus networkStatus,
        OperationCallback<NetworkStatus> callback) {
        // The enum ordinal is written as one byte, so the order of NetworkStatus constants fixes
        // the values the module receives; reordering them changes the protocol.
        Log.i(TAG, "Writing Network Status: " + networkStatus.name());
        deviceCallbacks.addNetworkStatusCallback(callback);
        operationManager.writeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.NETWORK_STATUS_CHARACTERISTIC,
                ConvertUtils.integerToByteArray(networkStatus.ordinal(), 1),
                callback
        );
    }

    // Connection Command

    /// Received commands to connect and disconnect from the gateway.
    private void observeConnectionCommand(OperationCallback<ConnectionCommand> callback,
        ObserveOperationCallback observeCallback) {
        deviceCallbacks.addConnectionCommandCallback(callback);
        observeOperationCallbackList.put(UUIDS.CONNECTION_COMMAND_CHARACTERISTIC,
                observeCallback);
        operationManager.observeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.CONNECTION_COMMAND_CHARACTERISTIC,
                callback
        );
    }

    // Connection Status

    /// Notify Device if we're connected to the Gateway.
    public void writeConnectionStatus(ConnectionStatus connectionStatus,
        OperationCallback<ConnectionStatus> callback) {
        Log.i(TAG, "Writing Connection Status: " + connectionStatus.name());
        // As with network status, the ConnectionStatus ordinal is the single byte written, so its
        // constant order must match what the module expects.
        deviceCallbacks.addConnectionStatusCallback(callback);
        operationManager.writeCharacteristic(
            UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
            UUIDS.CONNECTION_STATUS_CHARACTERISTIC,
            ConvertUtils.integerToByteArray(connectionStatus.ordinal(), 1),
            callback
        );
    }

    // Connection Host

    /// The IP address or domain name of the Gateway, read when connecting to it.
    private void readConnectionHost(OperationCallback<String> callback) {
        // The OperationType used here must match the one onCharacteristicRead uses for this UUID,
        // or the host value will not reach this callback.
        deviceCallbacks.addStringCallback(OperationType.READ_CONNECTION_HOST,
            callback);
        operationManager.readCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.CONNECTION_HOST_CHARACTERISTIC,
                callback
        );
    }

    // Connection Port

    /// The port of the Gateway, read when connecting to it.
    private void readConnectionPort(OperationCallback<Integer> callback) {
        // Registered under READ_CONNECTION_PORT, the type that onCharacteristicRead uses for the
        // port characteristic's UUID.
        deviceCallbacks.addIntegerCallback(OperationType.READ_CONNECTION_PORT,
            callback);
        operationManager.readCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.CONNECTION_PORT_CHARACTERISTIC,
                callback
        );
    }

    // Tx Total Size

    /// The total number of bytes in the request.
    private void observeTxTotalSize(OperationCallback<Integer> callback,
        ObserveOperationCallback observeCallback) {
        // Notifications on this characteristic only pass the total to
        // apiCallbacks.onTotalRequestSizeChanged; the transfer itself is sized by the TX size
        // characteristic.
        deviceCallbacks.addIntegerCallback(OperationType.OBSERVE_TX_TOTAL_SIZE, callback);
        observeOperationCallbackList.put(UUIDS.TX_TOTAL_SIZE_CHARACTERISTIC,
            observeCallback);
        operationManager.observeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.TX_TOTAL_SIZE_CHARACTERISTIC,
                callback
        );
    }

    // Tx Size

    /// The size of the request the Device is about to send; starts receiving it.
    private void observeTxSize(OperationCallback<Integer> callback,
        ObserveOperationCallback observeCallback) {
        // Each notification here starts a new request through receiveRequest.
        deviceCallbacks.addIntegerCallback(OperationType.OBSERVE_TX_SIZE, callback);
        observeOperationCallbackList.put(UUIDS.TX_SIZE_CHARACTERISTIC,
            observeCallback);
        operationManager.observeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.TX_SIZE_CHARACTERISTIC,
                callback
        );
    }

    // Tx

    /// Once the TX Status is Ready, the Device sends portions of the request via this characteristic.
    private void observeTx(OperationCallback<byte[]> callback,
        ObserveOperationCallback observeCallback) {
        // Raw bytes are registered under OBSERVE_TX, which onCharacteristicNotified uses for the
        // TX characteristic, and each chunk goes to receiveRequestNextPart.
        deviceCallbacks.addRawCallback(OperationType.OBSERVE_TX, callback);
        observeOperationCallbackList.put(UUIDS.TX_CHARACTERISTIC,
            observeCallback);
        operationManager.observeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.TX_CHARACTERISTIC,
                callback
        );
    }

    // Tx Status

    /// Tells the Device whether we're ready to receive the request or receiving it failed.
    public void writeTxStatus(TxStatus txStatus, OperationCallback<TxStatus> callback) {
        // One byte, the TxStatus ordinal, is written, so the TxStatus constant order is part of
        // the protocol.
        Log.i(TAG, "Writing TX Status: " + txStatus.name());
        deviceCallbacks.addTxStatusCallback(callback);
        operationManager.writeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.TX_STATUS_CHARACTERISTIC,
                ConvertUtils.integerToByteArray(txStatus.ordinal(), 1),
                callback
        );
    }

    // Rx Size

    /// Indicates to the peer how many bytes are contained in the response.
    private void writeRxSize(Integer rxSize, OperationCallback<Integer> callback) {
        // The size is written as 4 bytes, unlike the 1-byte status writes, so the module can be
        // told response lengths above 255.
        Log.i(TAG, "Writing RX Size: " + rxSize);
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_RX_SIZE, callback);
        operationManager.writeCharacteristic(
            UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
            UUIDS.RX_SIZE_CHARACTERISTIC,
            ConvertUtils.integerToByteArray(rxSize, 4, true),
            callback
        );
    }

    // Rx Status

    /// The Device writes Ready when it is ready to receive the next part of the response.
    private void observeRxStatus(OperationCallback<RxStatus> callback,
        ObserveOperationCallback observeCallback) {
        // The module's Ready notifications here are what drive each chunk of a response through
        // sendResponseNextPart.
        deviceCallbacks.addRxStatusCallback(callback);
        observeOperationCallbackList.put(UUIDS.RX_STATUS_CHARACTERISTIC,
            observeCallback);
        operationManager.observeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.RX_STATUS_CHARACTERISTIC,
                callback
        );
    }

    // Rx

    /// Writes one part of the response to the Device.
    private void writeRx(byte[] data, OperationCallback<byte[]> callback) {
        // The callback gets the bytes that sendResponseNextPart uses to reduce responseBytesLeft,
        // so what it reports decides the offset of the next chunk.
        Log.i(TAG, "Writing RX: " + data.length + " bytes");
        deviceCallbacks.addRawCallback(OperationType.WRITE_RX, callback);
        operationManager.writeCharacteristic(
                UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
                UUIDS.RX_CHARACTERISTIC,
                data,
                callback
        );
    }

    // MARK: - Information

    public void readSerialNumber(OperationCallback<String> callback) {
        // The four information reads share one pattern: each registers a String callback under its
        // own OperationType, and onCharacteristicRead maps the UUID back to that type.
        deviceCallbacks.addStringCallback(OperationType.READ_SERIAL_NUMBER_CONFIG, callback);
        operationManager.readCharacteristic(
            UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
            UUIDS.SERIAL_NUMBER_CONFIG_CHARACTERISTIC,
            callback
        );
    }

    public void readBootLoaderPartNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BOOTLOADER_PART_NUMBER, callback);
        operationManager.readCharacteristic(
            UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
            UUIDS.BOOTLOADER_PART_NUMBER_CHARACTERISTIC,
            callback
        );
    }

    public void readFirmwarePartNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_FIRMWARE_PART_NUMBER, callback);
        operationManager.readCharacteristic(
            UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
            UUIDS.FIRMWARE_PART_NUMBER_CHARACTERISTIC,
            callback
        );
    }

    public void readAssemblyPartNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_ASSEMBLY_PART_NUMBER, callback);
        operationManager.readCharacteristic(
            UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE,
            UUIDS.ASSEMBLY_PART_NUMBER_CHARACTERISTIC,
            callback
        );
    }

    // MARK: - Error Handling

    private void onError(com.draterio.bluetoothmodule.sdk.model.Error error) {
        // Error handler
        Log.d(TAG, "Error Description: " + error.toString() + " Code: " + error.getErrorCode());
        // Every failure from the GATT operations above ends here and goes to the app; no transfer
        // state is reset, so a failed chunk leaves its request or response open.
        apiCallbacks.onError(error);
    }

    // MARK: - BLE Manager

    private final OperationManager operationManager = new OperationManager(this) {

        // ----- TRANSMISSION SERVICE -----

        // General callbacks

        @Override
        @SuppressWarnings("ConstantConditions")
        protected Deque<Request> initGatt(BluetoothGatt gatt) {
            return null;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connection is logged only when the status is also success; other state changes
            // fall through to the superclass without logging.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to " + gatt.getDevice().getAddress());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only an unexpected disconnect, one with a non-success status, is reported to the
                // app as an error; a normal disconnect is just logged.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, "Error: (0x" + Integer.toHexString(status) + "): " + GattError.parse(status));
                    apiCallbacks.onError(
                            com.draterio.bluetoothmodule.sdk.model.Error.disconnectedError()
                    );
                }
                Log.i(TAG, "Disconnected from " + gatt.getDevice().getAddress());
            }

            // The superclass is called last, after logging and the error report, so its handling
            // of the new state runs after them.
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            return true;
        }

        @Override
        void onDeviceDisconnected() {
            // Passes this Device, not the manager, so the app can tell which device dropped.
            apiCallbacks.onDeviceDisconnected(Device.this);
        }

        // The start-up runs after COMMAND_DELAY instead of at once; the order inside it is app
        // notice, state reset, subscriptions, MTU request, then the network status write.
        @Override
        void onDeviceConnected() {
            // small delay between the connection and the first operations
            Device.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // reset the variables when connection occurs
                    apiCallbacks.onDeviceConnected(Device.this);
                    // Clears transfer state from an earlier connection, so a half-done request or
                    // response is never resumed on the new link.
                    request = null;
                    requestBytesLeft = null;
                    response = null;
                    responseBytesLeft = null;
                    observeMystery(new OperationCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                        }

                        @Override
                        public void onFailure(OperationError operationError) {
                            Device.this.onError(new com.draterio.bluetoothmodule.sdk.model.Error(
                                    operationError
                            ));
                        }
                    });

                    // Each state change is logged and passed unchanged to
                    // apiCallbacks.onStateChanged.
                    observeTransmissionState(new OperationCallback<TransmissionState>() {
                        @Override
                        public void onSuccess(TransmissionState transmissionState) {
                            Log.i(TAG, "Transmission State: " + transmissionState.name());
                            apiCallbacks.onStateChanged(transmissionState);
                        }

                        @Override
                        public void onFailure(OperationError operationError) {
                            Device.this.onError(new com.draterio.bluetoothmodule.sdk.model.Error(
                                    operationError
                            ));
                        }
                    }, null);

                    observeConnectionCommand(
                            new OperationCallback<ConnectionCommand>() {
                        @Override
                        public void onSuccess(ConnectionCommand connectionCommand) {
                            // Connect starts the host-then-port read before the gateway link is
                            // opened; Disconnect goes straight to the app; any other value is
                            // ignored.
                            switch (connectionCommand) {
                                case Connect:
                                    Log.i(TAG, "Connection Command: " + ConnectionCommand.Connect.name());
                                    readParametersAndConnect();
                                    break;
                                case Disconnect:
                                    Log.i(TAG, "Connection Command: " + ConnectionCommand.Disconnect.name());
                                    apiCallbacks.disconnectFromGateway();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(OperationError operationError) {
                            Device.this.onError(new com.draterio.bluetoothmodule.sdk.model.Error(
                                    operationError
                            ));
                        }
                    }, null);

                    // The TX size value goes straight to receiveRequest, which sets up the buffer
                    // and answers with a TX status.
                    observeTxSize(new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            Log.i(TAG, "TX Size: " + integer);
                            receiveRequest(integer);
                        }

                        @Override
                        public void onFailure(OperationError operationError) {
                            Device.this.onError(new com.draterio.bluetoothmodule.sdk.model.Error(
                                    operationError
                            ));
                        }
                    }, null);

                    observeTxTotalSize(new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            Log.i(TAG, "TX Total Size: " + integer);
                            apiCallbacks.onTotalRequestSizeChanged(integer);
                        }

                        @Override
                        public void onFailure(OperationError operationError) {
                            Device.this.onError(new com.draterio.bluetoothmodule.sdk.model.Error(
                                    operationError
                            ));
                        }
                    }, null);

                    // Each TX chunk is copied into the open request; the request is only sent when
                    // its last byte has arrived.
                    observeTx(new OperationCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            Log.i(TAG, "TX: " + bytes.length + " bytes");
                            receiveRequestNextPart(bytes);
                        }

                        @Override
                        public void onFailure(OperationError operationError) {
                            Device.this.onError(new com.draterio.bluetoothmodule.sdk.model.Error(operationError));
                        }
                    }, null);

                    // Only Ready moves a transfer forward; Succeeded and Failed are only logged
                    // and leave response state as it is.
                    observeRxStatus(new OperationCallback<RxStatus>() {
                        @Override
                        public void onSuccess(RxStatus rxStatus) {
                            switch (rxStatus) {
                                case Ready:
                                    Log.i(TAG, "RX Status: " + RxStatus.Ready.name());
                                    sendResponseNextPart();
                                    break;
                                case Succeeded:
                                    Log.i(TAG, "RX Status: " + RxStatus.Succeeded.name());
                                    break;
                                case Failed:
                                    Log.i(TAG, "RX Status: " + RxStatus.Failed.name());
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(OperationError operationError) {
                            Device.this.onError(new com.draterio.bluetoothmodule.sdk.model.Error(operationError));
                        }
                    }, null);

                    // Asks for an MTU of 247; sendResponseNextPart sizes its chunks from whatever
                    // MTU operationManager reports, not from this value.
                    operationManager.requestMtu(247);

                    // notify device of current network state
                    boolean networkUp = apiCallbacks.isNetworkUp();
                    // Tells the module whether the phone has a network, based on
                    // apiCallbacks.isNetworkUp at this moment.
                    writeNetworkStatus(
                        (networkUp) ?
                            NetworkStatus.Connected : NetworkStatus.Disconnected,
                        new OperationCallback<NetworkStatus>() {
                            @Override
                            public void onSuccess(NetworkStatus networkStatus) { }

                            @Override
                            public void onFailure(OperationError operationError) {
                                Device.this.onError(new com.draterio.bluetoothmodule.sdk.model.Error(
                                    operationError
                                ));
                            }
                        }
                    );
                }
            }, COMMAND_DELAY);
        }

        // GATT-level failures go to the app as Bluetooth-type errors with the raw status code;
        // GattError.parse gives only the logged text.
        @Override
        void onError(String message, int status) {
            Log.e(TAG, "Error (0x" + Integer.toHexString(status) + "): " + GattError.parse(status));
            apiCallbacks.onError(
                    new com.draterio.bluetoothmodule.sdk.model.Error(
                            status,
                            message,
                            ErrorType.Bluetooth
                    )
            );
        }

        // Routes a completed read to the callback stored under the matching OperationType; a read
        // of any other UUID is ignored.
        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(UUIDS.SERIAL_NUMBER_CONFIG_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.READ_SERIAL_NUMBER_CONFIG, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.BOOTLOADER_PART_NUMBER_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.READ_BOOTLOADER_PART_NUMBER, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.FIRMWARE_PART_NUMBER_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.READ_FIRMWARE_PART_NUMBER, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.ASSEMBLY_PART_NUMBER_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.READ_ASSEMBLY_PART_NUMBER, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.CONNECTION_HOST_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.READ_CONNECTION_HOST, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.CONNECTION_PORT_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.READ_CONNECTION_PORT, characteristic);
            }
        }

        // Confirms a finished write in the same way; for RX this is what advances the response
        // counter in sendResponseNextPart.
        @Override
        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(UUIDS.NETWORK_STATUS_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.WRITE_NETWORK_STATUS, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.CONNECTION_STATUS_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.WRITE_CONNECTION_STATUS, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.TX_STATUS_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.WRITE_TX_STATUS, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.RX_SIZE_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.WRITE_RX_SIZE, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.RX_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.WRITE_RX, characteristic);
            }
        }

        @Override
        void onCharacteristicNotificationsEnabled(boolean isEnabled, BluetoothGattCharacteristic characteristic) {
            // Looks up the notification-state callback by UUID; null entries and unknown UUIDs are
            // skipped.
            ObserveOperationCallback callback = observeOperationCallbackList.get(characteristic.getUuid());
            if (callback != null) {
                callback.onObserveStateChanged(isEnabled);
            }
            // The superclass is called after the lookup, so its handling runs after the observer
            // is told.
            super.onCharacteristicNotificationsEnabled(isEnabled, characteristic);
        }

        // Routes each notification by UUID to the OBSERVE_ type its observe method registered;
        // UUIDs not listed here, including the one from observeMystery, go nowhere.
        @Override
        void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(UUIDS.TRANSMISSION_STATE_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_TRANSMISSION_STATE, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.CONNECTION_COMMAND_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_CONNECTION_COMMAND, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.TX_TOTAL_SIZE_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_TX_TOTAL_SIZE, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.TX_SIZE_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_TX_SIZE, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.TX_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_TX, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.RX_STATUS_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_RX_STATUS, characteristic);
            }
        }

    };

    /**
     * Two Device objects are equal when their Bluetooth addresses match, so the same module from
     * two scan results counts as one device.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Device) {
            Device device = (Device) obj;
            return bluetoothDevice.getAddress().equals(device.bluetoothDevice.getAddress());
        }
        // For any other type, identity equality from Object decides.
        return super.equals(obj);
    }

    /**
     * Hashes the same address that equals compares, so equal devices land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return bluetoothDevice.getAddress().hashCode();
    }

}
