package com.draterio.bare.sdk;

import com.draterio.bare.sdk.model.BareError;
import com.draterio.bare.sdk.model.BrACTestResult;
import com.draterio.bare.sdk.model.ConfigurationParameter;
import com.draterio.bare.sdk.model.SmrLog;
import com.draterio.bare.sdk.operation.Device;
import com.draterio.bare.sdk.update.FirmwareUpdateStatus;

import java.util.List;

/**
 * Definition callback from events
 */
public interface BareAPICallbacks {

    /**
     * A Bare device has been found.
     *
     * @param device discovered device
     */
    void onDiscoveredDevice(Device device);

    /**
     * onScanning is called when scan for new devices has started or completed. If isScanning = true, scan has started.
     * isScanning = false will pass when the scan window has completed.
     *
     * @param isScanning status of scanner detecting a new advertisement.
     */
    void onScanning(boolean isScanning);

    /**
     * onConnectedToDevice is called when (@link Device) has successfully connected.
     *
     * @param device Device that has connected.
     */
    void onConnectedToDevice(Device device);

    /**
     * onDisconnectedFromDevice is called when (@link Device) has disconnected.  This can happen if bluetooth is disabled, or if device is powered off.
     *
     * @param device Device that has disconnected.
     */
    void onDisconnectedFromDevice(Device device);

    /**
     * Called when an error is encountered. This call should be used to encapsulate
     * and propagate errors outside of the public api.
     *
     * @param error error on pulic api
     */
    void onEncounteredError(BareError error);


    //****************************************
    //  Firmware Callbacks
    //****************************************
    //region Firmware update callbacks
    void onFirmwareUpdateCompleted(boolean success);

    void onFirmwareUpdateStatusChanged(FirmwareUpdateStatus status);

    /**
     * Callback event for firmware progress
     */
    void onFirmwareUpdateProgressChanged(String deviceAddress, int percent, float speed,
                                         float avgSpeed, int currentPart, int partsTotal);

    /**
     * Callback event for firmware updates.
     *
     * @param error     Error number.
     * @param errorType Type of the error.
     * @param message   Message.
     */
    void onFirmwareUpdateError(int error, int errorType, String message);
    //endregion


    //*********************************************
    //  Bare Device Callbacks
    //*********************************************
    void onDebugCallback(String message);

    /**
     * Called by BareAPI each time the device FSM reports FSM_STATE_CONNECTED, including the return
     * after transmitting.
     */
    void onDeviceReady();

    /***********************************************************
     * Active
     ***********************************************************/
    void onActivated(List<ConfigurationParameter> errorList, List<ConfigurationParameter> unobservedCharacteristicKeys);

    /**
     * BareAPI can call this twice for one deactivation: after the account write succeeds, and when
     * the FSM reports FSM_STATE_DORMANT.
     */
    void onDeactivated();

    /**
     * Fed by the battery observer that BareAPI starts on every connect.
     */
    void onBatteryLevelUpdated(int level);

    /**
     * Called once the reboot write is queued, before the device confirms it.
     */
    void onReboot();

    /**
     * Called once the reset write is queued, before the device confirms it.
     */
    void onReset();

    void onConfigured(List<ConfigurationParameter> errorList, List<ConfigurationParameter> unobservedCharacteristicKeys);

    /**
     * With auto-send on, the ACK for this log has already been queued when this is called.
     */
    void onLogReceived(SmrLog message);

    /***********************************************************
     * Basic functions
     ***********************************************************/

    /**
     * Called when the device returns to the connected state after transmitting.
     */
    void onTransmitted();


    //***************************************************
    //  Breath Protocol Callbacks
    //***************************************************
    void onTestPreparing();

    void onTestReady();

    void onTestSampleDetected();

    void onTestSampleCollected();

    void onTestCanceled();

    void onTestResultReady(BrACTestResult breathTestResult);
}
