package com.draterio.breathcheck;

import com.draterio.breathcheck.logging.LogLevel;
import com.draterio.breathcheck.model.BrACError;
import com.draterio.breathcheck.model.BrACTestResult;
import com.draterio.breathcheck.operation.BreathCheckDevice;
import com.draterio.breathcheck.update.FirmwareUpdateStatus;

/**
 * Receives every event from BreathCheckAPI once it is passed to setCallbacks(). The same object is
 * also given to the scan manager and to the connected device. All methods are abstract, so an
 * implementation must handle every one of them. onEncounteredError covers several cases: a test on
 * a disconnected device, failed writes, and invalid NaN readings. A single failed test may call
 * onEncounteredError more than once, because each failing write is reported on its own, and a
 * failed exit-error-state write adds another call. onTestResultReady arrives only after the
 * calibration date has been read. onTestCanceled arrives only after the device accepts the abort.
 */
public interface BreathCheckAPICallback {

    /**
     * Invoked when a new device is discovered during BLE scan.
     *
     * @param device The BreathCheckDevice that was discovered during BLE scan.
     */
    void onDiscoveredDevice(BreathCheckDevice device);

    /**
     * Invoked when scanning starts or stops.
     *
     * @param scanning Scanning state (true to indicate that a scan has started)
     */
    void onScanning(boolean scanning);

    /**
     * Invoked when the API has connected to the device.
     *
     * @param device Device object used to connect to BreathCheck
     */
    void onConnectedToDevice(BreathCheckDevice device);

    /**
     * Invoked when the device disconnects or the user calls to disconnect from the device.
     *
     * @param device Device object that was disconnected
     */
    void onDisconnectedFromDevice(BreathCheckDevice device);

    /**
     * Invoked when device is up, connected and ready to take commands.
     */
    void onDeviceReady();

    /**
     * Indicates a change in the battery level of the BreathCheckDevice
     *
     * @param batteryLevel Battery level of the BreathCheckDevice
     */
    void onBatteryLevelUpdated(int batteryLevel);

    /**
     * Invoked when the result of a BrAC test is ready.
     *
     * @param brACTestResult `BrACTestResult` object
     */
    void onTestResultReady(BrACTestResult brACTestResult);

    /**
     * Indicates that a breath sample was detected.
     */
    void onTestSampleDetected();

    /**
     * Indicates that a breath sample was collected.
     */
    void onTestSampleCollected();

    /**
     * Indicates that the test is being prepared.
     */
    void onTestPreparing();

    /**
     * Indicates that the test is ready.
     */
    void onTestReady();

    /**
     * Indicates that the test was canceled.
     */
    void onTestCanceled();

    /**
     * Invoked when an error occurred.
     *
     * @param error Error object
     */
    void onEncounteredError(BrACError error);

    /**
     * Indicates a change in the state of the firmware update.
     *
     * @param firmwareUpdateStatus The state of the firmware update.
     */
    void onFirmwareUpdateStatusChanged(FirmwareUpdateStatus firmwareUpdateStatus);

    /**
     * Indicates progress during a firmware update.
     *
     * @param deviceAddress Device address set as destination device.
     * @param percent       Current progress.
     * @param speed         Current speed.
     * @param avgSpeed      Average speed.
     * @param currentPart   Part of the update currently being sent.
     * @param partsTotal    Total number of parts to send.
     */
    void onFirmwareUpdateProgressChanged(final String deviceAddress, final int percent,
                                         final float speed, final float avgSpeed,
                                         final int currentPart, final int partsTotal);

    /**
     * Indicates that the firmware update has completed.
     *
     * @param requiredResetAfterUpdate Completion flag reported by the update process.
     */
    void onFirmwareUpdateCompleted(final boolean requiredResetAfterUpdate);

    /**
     * Indicates that an error occurred during a firmware update.
     *
     * @param error     Error number
     * @param errorType Type of the error
     * @param message   The error message
     */
    void onFirmwareUpdateError(int error, int errorType, String message);

    /**
     * Invoked when a log message has been received.
     *
     * @param message Log message.
     * @param level   Log level specifying color and/or importance.
     */
    void onLogMessageReceived(final String message, final LogLevel level);
}
