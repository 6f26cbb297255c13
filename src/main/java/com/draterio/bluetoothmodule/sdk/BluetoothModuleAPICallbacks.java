package com.draterio.bluetoothmodule.sdk;

import com.draterio.bluetoothmodule.sdk.model.TransmissionState;
import com.draterio.bluetoothmodule.sdk.operation.Device;

import java.util.List;

/**
 * Host-side listener for SDK events. Some methods are requests from GW that the host is expected
 * to act on. After connectToGateway or disconnectFromGateway, report the outcome with
 * connectionToGatewayUp or connectionToGatewayDown. After sendRequest, call requestSent or
 * requestFailed, then pass the server's reply to responseReceived. isNetworkUp must return a
 * current answer. The log methods receive SDK log output once setCallbacks has been called.
 */
public interface BluetoothModuleAPICallbacks {
    /**
     * Called when an error is thrown.
     *
     * @param error error thrown.
     */
    void onError(com.draterio.bluetoothmodule.sdk.model.Error error);

    /**
     * Called when {@link BluetoothModuleAPI#startScan()} executes successfully.
     */
    void onStartedScan();

    /**
     * Called when {@link BluetoothModuleAPI#stopScan()} executes successfully.
     */
    void onStoppedScan();

    /**
     * Called when a device is connected (you can then for instance start read/write operations).
     *
     * @param device device that is connected to.
     */
    void onDeviceConnected(Device device);

    /**
     * Called when a device was disconnected.
     *
     * @param device device that was disconnected.
     */
    void onDeviceDisconnected(Device device);

    /**
     * Called when a device was just discovered via {@link BluetoothModuleAPI#startScan()}.
     *
     * @param device device that was discovered.
     */
    void onDeviceDiscovered(Device device);

    /**
     * Called when a device could not be found via {@link BluetoothModuleAPI#connectToDevice(String)}.
     *
     * @param scanResults any devices that were scanned for during the session.
     */
    void onDeviceNotFound(List<Device> scanResults);

    /**
     * Details about the device's state have been received.
     *
     * @param state state received from device.
     */
    void onStateChanged(TransmissionState state);

    /**
     * Request from GW to connect to the remote server.
     *
     * @param host host address
     * @param port port number
     */
    void connectToGateway(String host, int port);

    /**
     * Request from GW to disconnect from the remote server.
     */
    void disconnectFromGateway();

    /**
     * Request to check if there is an active network connection.
     *
     * @return {@code true} if network is up, otherwise {@code false}.
     */
    boolean isNetworkUp();

    /**
     * Request from GW to send a request to the remote server.
     *
     * @param request request data.
     */
    void sendRequest(byte[] request);

    /**
     * Notification from GW of the total size of a request being sent.
     *
     * @param totalRequestSize total size of the full request
     */
    void onTotalRequestSizeChanged(int totalRequestSize);

    /**
     * Provides debugging logs from the SDK.
     *
     * @param tag log tag.
     * @param log log message.
     */
    void logDebug(String tag, String log);

    /**
     * Provides information logs from the SDK.
     *
     * @param tag log tag.
     * @param log log message.
     */
    void logInfo(String tag, String log);

    /**
     * Provides error logs from the SDK.
     *
     * @param tag log tag.
     * @param log log message.
     */
    void logError(String tag, String log);
}
