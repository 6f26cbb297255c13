package com.draterio.bluetoothmodule.sdk;

import android.content.Context;

import com.draterio.bluetoothmodule.sdk.model.ConnectionStatus;
import com.draterio.bluetoothmodule.sdk.model.NetworkStatus;
import com.draterio.bluetoothmodule.sdk.model.TxStatus;
import com.draterio.bluetoothmodule.sdk.operation.Device;
import com.draterio.bluetoothmodule.sdk.operation.OperationCallback;
import com.draterio.bluetoothmodule.sdk.operation.OperationError;
import com.draterio.bluetoothmodule.sdk.scan.ScanManager;
import com.draterio.bluetoothmodule.sdk.utils.Log;

/**
 * Main entry point for Bluetooth Module communication.
 *
 * @see #init(Context) to initialize the SDK.
 * @see #getInstance() to get the instance of this SDK.
 */
public final class BluetoothModuleAPI {
    private static final String TAG = BluetoothModuleAPI.class.getSimpleName();

    /**
     * Assigned once, by init under the class lock. Stays null until then.
     */
    private static BluetoothModuleAPI instance;

    private BluetoothModuleAPICallbacks apiCallbacks;
    private final ScanManager mScanManager;
    private Device device;

    /**
     * Private so that init is the only way to create the instance.
     */
    private BluetoothModuleAPI(Context context) {
        mScanManager = new ScanManager(context);
    }

    /**
     * Initialize the SDK.
     *
     * @param context application context.
     */
    public static synchronized void init(Context context) {
        // A second call throws, even with the same context.
        if (instance != null) {
            throw new IllegalStateException("`BluetoothModuleAPI.init(Context)` can only be called once.");
        }

        // Keeps the application context so the singleton never holds an Activity beyond its
        // lifetime.
        instance = new BluetoothModuleAPI(context.getApplicationContext());
    }

    /**
     * Get the instance of the SDK if initialized.
     *
     * @return a BluetoothModuleAPI instance or throws an exception if no instance is found.
     * @throws IllegalStateException if {@link BluetoothModuleAPI#init(Context)} was not called before
     * calling this method.
     */
    public static BluetoothModuleAPI getInstance() {
        // Throws rather than returning null when init has not run.
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("Call `BluetoothModuleAPI.init(Context)` before calling this method.");
    }

    /**
     * Logging will be enabled/disabled.
     *
     * @param enabled Enable/Disable logging.
     */
    public void enableLogging(boolean enabled) {
        // Static flag, so it affects every user of Log in the process, not just this instance.
        Log.enableLogging = enabled;
    }

    /**
     * Verbose logging will be enabled/disabled. Set this to true if you plan to
     * set a {@link BluetoothModuleAPICallbacks} via {@link BluetoothModuleAPI#setCallbacks(BluetoothModuleAPICallbacks)}
     *
     * @param enabled Enable/Disable verbose logging.
     */
    public void enableVerboseLogging(boolean enabled) {
        Log.enableVerboseLogging = enabled;
    }

    /**
     * Set the callbacks to receive logs, gateway commands and errors.
     *
     * @param apiCallbacks callbacks.
     */
    public void setCallbacks(BluetoothModuleAPICallbacks apiCallbacks) {
        // The callbacks are handed to the scan manager, the current device and the logger. Every
        // component then reports to the same listener.
        this.apiCallbacks = apiCallbacks;
        mScanManager.setBluetoothModuleAPICallback(apiCallbacks);
        // A device assigned later gets the callbacks through connect(Device) instead.
        if (device != null) {
            device.setApiCallbacks(apiCallbacks);
        }
        Log.apiCallbacks = apiCallbacks;
    }

    /**
     * Start scanning for devices.
     */
    public void startScan() {
        // Throws IllegalStateException when setCallbacks has not been called.
        verifyCallbackSet();

        mScanManager.startScan();
    }

    /**
     * Stop scanning for devices.
     */
    public void stopScan() {
        verifyCallbackSet();

        mScanManager.stopScan();
    }

    /**
     * Start a scan and connect to the device with the given serial number once it is found.
     *
     * @param serialNumber serial number of the device.
     */
    public void connectToDevice(String serialNumber) {
        mScanManager.startScanAndConnectToDeviceWithSerialNumber(serialNumber);
    }

    /**
     * Connect to a specific device.
     *
     * @param device device to connect to
     */
    public void connect(Device device) {
        verifyCallbackSet();

        // Stored before connecting so getCurrentDevice and disconnectFromDevice can reach it. A
        // previously stored device is replaced without being disconnected.
        this.device = device;
        device.connect(apiCallbacks);
    }

    /**
     * Returns the current connected device (or {@code null} if there's none).
     */
    public Device getCurrentDevice() {
        // A stored device that is no longer connected is reported as null.
        if (device != null && device.isConnected()) {
            return device;
        }
        return null;
    }

    /**
     * Disconnect from a device if any previously connected.
     *
     * @return {@code true} if the disconnect command is complete, {@code false}
     * if disconnect failed or no device is connected
     */
    public boolean disconnectFromDevice() {
        verifyCallbackSet();

        // Returns false without calling anything when no device is connected.
        if (device != null && device.isConnected()) {
            return device.disconnect();
        }
        return false;
    }

    /**
     * Notifies GW that network connection is available.
     */
    public void networkUp() {
        verifyCallbackSet();

        // Skipped silently when no device is connected. Success is ignored, and only failures
        // reach the host through onError.
        if (device != null && device.isConnected()) {
            device.writeNetworkStatus(NetworkStatus.Connected, new OperationCallback<NetworkStatus>() {
                @Override
                public void onSuccess(NetworkStatus status) {
                }

                @Override
                public void onFailure(OperationError error) {
                    // apiCallbacks is read when the failure arrives, so whichever callbacks are
                    // set at that moment receive it.
                    apiCallbacks.onError(new com.draterio.bluetoothmodule.sdk.model.Error(error));
                }
            });
        }
    }

    /**
     * Notifies GW that network connection is unavailable.
     */
    public void networkDown() {
        verifyCallbackSet();

        if (device != null && device.isConnected()) {
            device.writeNetworkStatus(NetworkStatus.Disconnected, new OperationCallback<NetworkStatus>() {
                @Override
                public void onSuccess(NetworkStatus status) {
                }

                @Override
                public void onFailure(OperationError error) {
                    apiCallbacks.onError(new com.draterio.bluetoothmodule.sdk.model.Error(error));
                }
            });
        }
    }

    /**
     * Notifies GW that connection to remote is available.
     */
    public void connectionToGatewayUp() {
        verifyCallbackSet();

        if (device != null && device.isConnected()) {
            device.writeConnectionStatus(ConnectionStatus.Connected, new OperationCallback<ConnectionStatus>() {
                @Override
                public void onSuccess(ConnectionStatus status) {
                }

                @Override
                public void onFailure(OperationError error) {
                    apiCallbacks.onError(new com.draterio.bluetoothmodule.sdk.model.Error(error));
                }
            });
        }
    }

    /**
     * Notifies GW that connection to remote is unavailable.
     */
    public void connectionToGatewayDown() {
        verifyCallbackSet();

        if (device != null && device.isConnected()) {
            device.writeConnectionStatus(ConnectionStatus.Disconnected, new OperationCallback<ConnectionStatus>() {
                @Override
                public void onSuccess(ConnectionStatus status) {
                }

                @Override
                public void onFailure(OperationError error) {
                    apiCallbacks.onError(new com.draterio.bluetoothmodule.sdk.model.Error(error));
                }
            });
        }
    }

    /**
     * Notifies GW that request was sent to the remote server.
     */
    public void requestSent() {
        verifyCallbackSet();

        if (device != null && device.isConnected()) {
            // Same pattern as networkUp: fire and forget, with failures reported via onError.
            device.writeTxStatus(TxStatus.Succeeded, new OperationCallback<TxStatus>() {
                @Override
                public void onSuccess(TxStatus status) {
                }

                @Override
                public void onFailure(OperationError error) {
                    apiCallbacks.onError(new com.draterio.bluetoothmodule.sdk.model.Error(error));
                }
            });
        }
    }

    /**
     * Notifies GW that request failed to send to the remote server.
     */
    public void requestFailed() {
        verifyCallbackSet();

        if (device != null && device.isConnected()) {
            device.writeTxStatus(TxStatus.Failed, new OperationCallback<TxStatus>() {
                @Override
                public void onSuccess(TxStatus status) {
                }

                @Override
                public void onFailure(OperationError error) {
                    apiCallbacks.onError(new com.draterio.bluetoothmodule.sdk.model.Error(error));
                }
            });
        }
    }

    /**
     * Notifies GW that a response was received from the remote server.
     * The response will be sent to GW.
     *
     * @param response response from remote server.
     */
    public void responseReceived(byte[] response) {
        verifyCallbackSet();

        if (device != null && device.isConnected()) {
            // The response is dropped when no device is connected, and nothing reports the drop.
            device.sendResponse(response);
        }
    }

    /**
     * Guards the public operations that rely on apiCallbacks for results and errors.
     */
    private void verifyCallbackSet() {
        if (apiCallbacks == null) {
            throw new IllegalStateException(
                    "Set api callbacks `BluetoothModuleAPI.getInstance().setCallbacks(BluetoothModuleAPICallbacks)` " +
                            "before calling this method.");
        }
    }
}
