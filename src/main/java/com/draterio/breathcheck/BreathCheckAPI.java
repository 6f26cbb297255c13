package com.draterio.breathcheck;

import android.content.Context;

import com.draterio.breathcheck.model.BrACError;
import com.draterio.breathcheck.model.BrACTestResult;
import com.draterio.breathcheck.model.LedColor;
import com.draterio.breathcheck.model.LedState;
import com.draterio.breathcheck.operation.BreathCheckDevice;
import com.draterio.breathcheck.operation.ObserveOperationCallback;
import com.draterio.breathcheck.operation.OperationCallback;
import com.draterio.breathcheck.operation.OperationError;
import com.draterio.breathcheck.scan.ScanManager;
import com.draterio.breathcheck.update.UpdateManager;
import com.draterio.bare.sdk.utils.Log;

import java.util.Date;
import java.util.Objects;

/**
 * Process-wide singleton for scanning, connecting, BrAC tests and firmware updates. Misuse (no
 * init, no callbacks set, no device given) throws, while a device that is known but disconnected
 * is reported through onEncounteredError instead.
 */
public final class BreathCheckAPI {

    private static final String TAG = "BreathCheckAPI";
    private static BreathCheckAPI breathCheckAPIInstance;

    private final ScanManager scanManager;
    private final UpdateManager updateManager;
    private BreathCheckAPICallback breathCheckAPICallback;
    private BreathCheckDevice breathCheckDevice;

    private BreathCheckAPI(Context context) {
        scanManager = new ScanManager(context);
        updateManager = new UpdateManager(context);
    }

    /**
     * Must be called once before using the BreathCheck API.
     *
     * @param context Context object; its application context is used.
     */
    public synchronized static void init(final Context context) {
        // Because this method is synchronized, two concurrent first calls cannot both create an
        // instance. A second call always throws and never replaces the instance.
        if (breathCheckAPIInstance != null) {
            throw new IllegalStateException("`BreathCheckAPI.init(Context)` can only be called once.");
        }
        // Only the application context is kept, so the singleton never holds the passed-in
        // Activity or Service.
        breathCheckAPIInstance = new BreathCheckAPI(context.getApplicationContext());
    }

    /**
     * @return Returns instance of the BreathCheckAPI
     */
    public static BreathCheckAPI getInstance() {
        if (breathCheckAPIInstance == null) {
            throw new IllegalStateException("Call `BreathCheckAPI.init(Context)` before calling this method.");
        }
        return breathCheckAPIInstance;
    }

    /**
     * Enable or disable API logging.
     *
     * @param enable Boolean
     */
    public void enableLogging(boolean enable) {
        // This sets a static flag, so it affects all logging in the library, not just this
        // instance.
        Log.enableLogging = enable;
    }

    /**
     * Setup callbacks for the BreathCheck API.
     * <p>
     * This method must be called before using other API methods.
     *
     * @param breathCheckAPICallback `BreathCheckAPICallback` object
     */
    public void setCallbacks(BreathCheckAPICallback breathCheckAPICallback) {
        // The same callback is handed to the scan and update managers and to any stored device, so
        // replacing it also redirects events from a device that is already connected.
        this.breathCheckAPICallback = breathCheckAPICallback;
        this.scanManager.setBreathCheckAPICallback(breathCheckAPICallback);
        this.updateManager.setBreathCheckAPICallback(breathCheckAPICallback);
        if (breathCheckDevice != null) {
            breathCheckDevice.setBreathCheckAPICallback(breathCheckAPICallback);
        }
    }

    /**
     * Initiates scanning for BreathCheck BLE devices. Discovered devices are reported through
     * the callbacks set in `setCallbacks()`.
     */
    public void startScan() {
        verifyCallbackSet();
        this.scanManager.startScan();
    }

    /**
     * Stops an ongoing scan.
     */
    public void stopScan() {
        verifyCallbackSet();
        this.scanManager.stopScan();
    }

    /**
     * Initiates scanning for BreathCheck BLE devices and connects to the first device discovered.
     */
    public void connectToFirstDevice() {
        this.scanManager.startScanAndConnectToFirstDevice();
    }

    /**
     * Initiates scanning for BreathCheck BLE devices and connects to the device with the given
     * serial number.
     *
     * @param serialNumber Serial number of the device to connect to
     */
    public void connectToDeviceWithSerialNumber(final String serialNumber) {
        this.scanManager.startScanAndConnectToDeviceWithSerialNumber(serialNumber);
    }

    /**
     * Initiates a connection to the provided `BreathCheckDevice`. Connection changes are reported
     * through the callbacks set in `setCallbacks()`.
     *
     * @param breathCheckDevice Device to connect to
     */
    public void connect(final BreathCheckDevice breathCheckDevice) {
        verifyCallbackSet();
        // The device is stored before connecting, so later calls target it even if the connection
        // never succeeds. getCurrentDevice still returns null until it reports connected.
        this.breathCheckDevice = breathCheckDevice;
        this.breathCheckDevice.connect(this.breathCheckAPICallback);
    }

    /**
     * Returns the current BreathCheckDevice the user is connected to.
     *
     * @return BreathCheckDevice object, or null if not connected
     */
    public BreathCheckDevice getCurrentDevice() {
        // Returns null for a device that is stored but no longer connected.
        return breathCheckDevice != null && breathCheckDevice.isConnected() ? breathCheckDevice : null;
    }

    /**
     * Initiates disconnect from the current `BreathCheckDevice`.
     *
     * @return True is API was able to disconnect. False otherwise.
     */
    public boolean disconnect() {
        verifyCallbackSet();
        // The update manager is unregistered on every call, even when there is nothing to
        // disconnect.
        updateManager.unRegister();

        if (breathCheckDevice != null && breathCheckDevice.isConnected()) {
            return breathCheckDevice.disconnect();
        }

        // Returns false both when connect() was never called and when the stored device is already
        // disconnected.
        return false;
    }

    /**
     * Initiates a BrAC test on the BreathCheck device. Emits the BrAC test result
     * on callback `breathCheckAPICallback.onTestResultReady(BrACTestResult brACTestResult)`.
     *
     * @param ledState State of the BreathCheck LEDs, or null to leave it unchanged
     * @param ledColor Color of the BreathCheck LEDs, or null to leave it unchanged
     */
    public void startTest(final LedState ledState, final LedColor ledColor) {
        verifyCallbackSet();
        // Calling this before connect() throws NullPointerException. A device that is stored but
        // disconnected gets onEncounteredError, and nothing is written to it.
        Objects.requireNonNull(breathCheckDevice, "breathCheckDevice is null");
        if (!breathCheckDevice.isConnected()) {
            breathCheckAPICallback.onEncounteredError(BrACError.disconnectedError());
        } else {
            startTestInternal(ledState, ledColor);
        }
    }

    private void startTestInternal(final LedState ledState, final LedColor ledColor) {
        // The result observer is registered before the start command is written, so the result
        // notification is already being watched when the test begins. Writing the start command
        // first could let an early result go unseen.
        breathCheckDevice.observeBracTestResult(new OperationCallback<Float>() {
            @Override
            public void onSuccess(final Float testResult) {
                // A NaN reading counts as an invalid result and never reaches onTestResultReady.
                if (!testResult.isNaN()) {
                    // A valid reading is delivered only after the calibration date has been read,
                    // and a failed date read turns the whole test into an error.
                    breathCheckDevice.readBracCalibrationDate(new OperationCallback<Date>() {
                        @Override
                        public void onSuccess(Date date) {
                            BrACTestResult brACTestResult = new BrACTestResult(testResult,
                                    date.getTime());
                            breathCheckAPICallback.onTestResultReady(brACTestResult);
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            breathTestError(new BrACError(error));
                        }
                    });
                } else {
                    breathTestError(BrACError.invalidBrACResultError());
                }
            }

            @Override
            public void onFailure(OperationError error) {
                breathTestError(new BrACError(error));
            }
        }, new ObserveOperationCallback() {
            @Override
            public void onObserveStateChanged(boolean isNotifying) {
            }
        });

        // The start, LED state and LED color writes are issued without waiting for one another.
        // Each failure calls breathTestError separately, so one test can report several errors.
        breathCheckDevice.writeBracStartTest(new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {

            }

            @Override
            public void onFailure(OperationError error) {
                breathTestError(new BrACError(error));
            }
        });

        // A null argument leaves the LEDs untouched, so no write is sent for them.
        if (ledState != null) {
            breathCheckDevice.writeLedState(ledState, new OperationCallback<LedState>() {
                @Override
                public void onSuccess(LedState result) {
                }

                @Override
                public void onFailure(OperationError error) {
                    breathTestError(new BrACError(error));
                }
            });
        }

        if (ledColor != null) {
            breathCheckDevice.writeLedColor(ledColor, new OperationCallback<LedColor>() {
                @Override
                public void onSuccess(LedColor result) {
                }

                @Override
                public void onFailure(OperationError error) {
                    breathTestError(new BrACError(error));
                }
            });
        }
    }

    /**
     * Asks the device to leave its error state but reports the error at once, without waiting for
     * that write. If the exit write also fails, a second onEncounteredError follows for the same
     * test.
     */
    private void breathTestError(final BrACError error) {
        Log.d(TAG, "Error Code: " + error.getErrorCode());
        breathCheckDevice.writeExitErrorState(true, new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
            }

            @Override
            public void onFailure(OperationError error) {
                breathCheckAPICallback.onEncounteredError(new BrACError(error));
            }
        });

        breathCheckAPICallback.onEncounteredError(error);
    }

    /**
     * Initiates an abort test on the BreathCheck device.
     */
    public void abortTest() {
        verifyCallbackSet();
        Objects.requireNonNull(breathCheckDevice, "breathCheckDevice is null");
        if (!breathCheckDevice.isConnected()) {
            breathCheckAPICallback.onEncounteredError(BrACError.disconnectedError());
        } else {
            breathCheckDevice.writeBracAbortTest(new OperationCallback<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    // onTestCanceled fires only after the device accepts the abort write.
                    breathCheckAPICallback.onTestCanceled();
                }

                @Override
                public void onFailure(OperationError error) {
                    breathCheckAPICallback.onEncounteredError(new BrACError(error));
                }
            });
        }
    }

    /**
     * Initiates the firmware update process by switching the BreathCheck into its bootloader mode.
     *
     * @param newFirmwarePath The full path to the newer firmware
     */
    public void startFirmwareUpdate(String newFirmwarePath) {
        verifyCallbackSet();
        Objects.requireNonNull(breathCheckDevice, "breathCheckDevice is null");
        if (!breathCheckDevice.isConnected()) {
            breathCheckAPICallback.onEncounteredError(BrACError.disconnectedError());
        } else {
            updateManager.switchToBootloaderMode(breathCheckDevice, newFirmwarePath, scanManager);
        }
    }

    /**
     * Pause the firmware update process.
     */
    public void pauseFirmwareUpdate() {
        // Pause, resume and abort go straight to the update manager with no callback or connection
        // check.
        updateManager.pauseUpdate();
    }

    /**
     * Resume the firmware update process.
     */
    public void resumeFirmwareUpdate() {
        updateManager.resumeUpdate();
    }

    /**
     * Abort the firmware update process.
     */
    public void abortFirmwareUpdate() {
        updateManager.abortUpdate();
    }

    private void verifyCallbackSet() {
        // Every callback use in this class assumes a non-null callback. This guard makes the error
        // appear here, instead of as a NullPointerException later inside an asynchronous operation
        // callback.
        if (breathCheckAPICallback == null)
            throw new IllegalStateException("Set api callbacks `BreathCheckAPI.getInstance().setCallbacks(BreathCheckAPICallback)` before calling this method.");
    }
}
