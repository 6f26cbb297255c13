/*
 * Provides the single entry point an app uses to find, connect to and drive a Bare device, turning
 * each asynchronous Device result into a call on one BareAPICallbacks object. init must run once
 * to build the singleton with its ScanManager and UpdateManager, and setCallbacks should run
 * before scanning, connecting or testing, because several public methods check for it and the
 * private handlers call it directly. connect stores the Device; when the ConnectCallback reports a
 * connection, the FSM, error-code and battery observers start and the phone's time zone and DST
 * offset are written. Later commands such as transmit, activate, ackLog or startTest all use the
 * stored device and report failures through onEncounteredError.
 */
package com.draterio.bare.sdk;

import android.content.Context;

import com.draterio.bare.sdk.model.BareConfiguration;
import com.draterio.bare.sdk.model.BareError;
import com.draterio.bare.sdk.model.ConfigurationParameter;
import com.draterio.bare.sdk.model.ErrorCallback;
import com.draterio.bare.sdk.model.FSMState;
import com.draterio.bare.sdk.model.LedColor;
import com.draterio.bare.sdk.model.LedState;
import com.draterio.bare.sdk.model.SmrLog;
import com.draterio.bare.sdk.operation.Device;
import com.draterio.bare.sdk.operation.ObserveOperationCallback;
import com.draterio.bare.sdk.operation.OperationCallback;
import com.draterio.bare.sdk.operation.OperationError;
import com.draterio.bare.sdk.operation.OperationType;
import com.draterio.bare.sdk.scan.ScanManager;
import com.draterio.bare.sdk.update.UpdateManager;
import com.draterio.bare.sdk.utils.Log;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public final class BareAPI {
    private static final String TAG = "BareAPI";
    /**
     * Set once by init and never cleared, so getInstance returns the same object for the rest of
     * the process.
     */
    private static BareAPI instance;

    private final ScanManager scanManager;
    private final UpdateManager updateManager;
    /**
     * Assigned by connect and kept after a disconnect; getCurrentDevice and disconnect check
     * isConnected rather than null to tell a live device from a stale one.
     */
    private Device device;
    /**
     * Last FSM state seen by fsmObserver; starting at FSM_STATE_ERROR means the first
     * FSM_STATE_CONNECTED after connecting is never taken as the end of a transmission.
     */
    private FSMState currentFSM = FSMState.FSM_STATE_ERROR;

    /**
     * Read only by printDebugLog; while false, debug messages passed there are dropped.
     */
    public boolean IsPrintDebug;
    /**
     * Shared sink for every event; set by setCallbacks, which also hands it to the scan manager,
     * the update manager and any current device.
     */
    private BareAPICallbacks apiCallbacks;

    /**
     * Passed to Device.connect together with apiCallbacks; its connected hook is the only place
     * the device observers are started.
     */
    private ConnectCallback connectCallback = new ConnectCallback() {

        @Override
        public void bareDeviceFailConned(Device device) {

        }

        @Override
        public void bareDeviceConnected(Device device) {
            // Starts the FSM, error-code and battery observers, then writes the phone's time zone
            // and DST offset; every new connection repeats all four steps.
            fsmObserver();
            errorObserver();
            batteryObserver();
            updateTimeZoneAndDST();
        }

        @Override
        public void bareDeviceDisconnected(Device device) {
            // A transmission cut off by the disconnect is not reported as done after a reconnect.
            currentFSM = FSMState.FSM_STATE_ERROR;
        }
    };

    /**
     * Constructor
     *
     * @param context an {@link Context}
     */
    private BareAPI(Context context) {
        // Both managers are created once per singleton and only receive the callbacks later,
        // through setCallbacks.
        this.scanManager = new ScanManager(context);
        this.updateManager = new UpdateManager(context);
    }

    /**
     * Initializeing
     */
    public static synchronized void init(Context context) {
        // A second call throws instead of replacing the instance, so the managers and the stored
        // device are never silently discarded.
        if (instance != null) {
            throw new IllegalStateException("`BareAPI.init(Context)` can only be called once.");
        } else {
            // Only the application context is kept, so the singleton does not hold on to an
            // activity the caller passed in.
            instance = new BareAPI(context.getApplicationContext());
        }
    }

    /**
     * Get singleton object
     *
     * @return {@link BareAPI} instance
     */
    public static BareAPI getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call `BareAPI.init(Context)` before calling this method.");
        } else {
            return instance;
        }
    }

    /**
     * on encountered errors
     *
     * @param errorMessage error message
     */
    private void onError(String errorMessage) {
        // A null message becomes an empty string so a BareError is still delivered; apiCallbacks
        // must already be set for this to reach the app.
        if (errorMessage == null) errorMessage = "";
        apiCallbacks.onEncounteredError(new BareError(errorMessage));
    }

    /**
     * onError
     */
    private void onError(OperationError operationError) {
        // A null error is dropped rather than reported.
        if (operationError != null) {
            apiCallbacks.onEncounteredError(new BareError(operationError));
        }
    }

    /**
     * onError
     */
    private void onError(OperationError operationError, OperationType operationType) {
        // Drops the report if either argument is null; otherwise the operation type's enum name,
        // such as WRITE_UART_DATA, travels with the error.
        if (operationError == null || operationType == null) return;
        apiCallbacks.onEncounteredError(new BareError(operationError, operationType.name()));
    }

    /**
     * Start transmit logs
     */
    public void transmit(final boolean isAutoSend) {
        // Without a device the error goes to the callbacks and no log subscription is made.
        if (device == null) {
            onError("No device connected");
            return;
        }
        subscribeLog(isAutoSend);
    }

    /**
     * Start subscribe to log
     */
    private void subscribeLog(final boolean isAutoSend) {
        // Subscribe and observe UART to receive messages
        device.observeUARTData(new OperationCallback<SmrLog>() {
            @Override
            public void onFailure(OperationError operationError) {
                // Observation failures are tagged OBSERVE_UART_DATA so the app can tell them from
                // write failures.
                onError(operationError, OperationType.OBSERVE_UART_DATA);
            }

            @Override
            public void onSuccess(SmrLog smrLog) {
                // With auto-send each log is acknowledged by its ID range at once, e.g. a log with
                // first ID 12 and last ID 40 produces "ACK 12 40"; Locale.US keeps the digits
                // ASCII whatever the phone's locale.
                if (isAutoSend) {
                    final String writeUARTDataString = String.format(Locale.US, "ACK %d %d", smrLog.getFirstID(), smrLog.getLastID());
                    device.writeUARTData(writeUARTDataString, new OperationCallback<String>() {
                        @Override
                        public void onFailure(OperationError operationError) {
                            onError(operationError, OperationType.WRITE_UART_DATA);
                        }

                        @Override
                        public void onSuccess(String result) {
                            Log.d(BareAPI.class.getSimpleName(), result);
                        }
                    });
                }
                // The log reaches the app whether or not auto-send is on, and without waiting for
                // the ACK write to finish.
                apiCallbacks.onLogReceived(smrLog);
            }
        }, new ObserveOperationCallback() {
            @Override
            public void onObserveStateChanged(boolean isObserving) {

            }
        });

        // Send the "RL1" command over UART
        device.writeUARTData("RL1", new OperationCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(BareAPI.class.getSimpleName(), result);
            }

            @Override
            public void onFailure(OperationError operationError) {
                onError(operationError, OperationType.WRITE_UART_DATA);
            }
        });
    }

    /**
     * Activate Bare
     */
    public void activate(BareConfiguration configuration) {
        // activate and configure both hand the device to BareConfiguration; they differ only in
        // reporting onActivated versus onConfigured.
        if (device == null) {
            onError("No device connected");
            return;
        }

        configuration.configureDevice(device, new BareConfiguration.BareConfigurationCallback() {
            @Override
            public void onCompleteCallback(List<ConfigurationParameter> errorList, List<ConfigurationParameter> unobservedCharacteristicKeys) {
                // Both lists come straight from BareConfiguration and are passed on unchanged.
                apiCallbacks.onActivated(errorList, unobservedCharacteristicKeys);
            }
        });
    }

    /**
     * Deactive Bare
     */
    public void deactive() {
        if (device == null) {
            onError("No device connected");
            return;
        }
        // The account number is written first; RL0 is sent and onDeactivated reported only once
        // that write succeeds, and a failure here stops both.
        device.writeAcctNo("000000000000000000", new OperationCallback<String>() {
            @Override
            public void onFailure(OperationError operationError) {
                onError(operationError);
            }

            @Override
            public void onSuccess(String s) {
                device.writeUARTData("RL0", new ErrorCallback<String>() {
                    @Override
                    public void onCompleted(OperationError operationError) {
                        if (operationError != null) {
                            onError(operationError, OperationType.WRITE_UART_DATA);
                        }
                    }
                });
                // Reported without waiting for the RL0 write; a failure there arrives separately
                // as an error.
                apiCallbacks.onDeactivated();
            }
        });
    }

    /**
     * Reboot Bare
     */
    public void reboot() {
        if (device == null) {
            onError("No device connected");
            return;
        }
        // reboot writes false as the sensor action and reset writes true; otherwise the two
        // methods match.
        device.writeSensorAction(false, new OperationCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean writeStatus) {

            }

            @Override
            public void onFailure(OperationError operationError) {
                onError(operationError, OperationType.WRITE_BARE_SENS_ACTION);
            }
        });
        // onReboot fires right after the write is issued, without waiting for its result, so an
        // onEncounteredError for the same write can follow it.
        apiCallbacks.onReboot();
    }

    /**
     * Reset Bare
     */
    public void reset() {
        if (device == null) {
            onError("No device connected");
            return;
        }
        device.writeSensorAction(true, new OperationCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean writeStatus) {

            }

            @Override
            public void onFailure(OperationError operationError) {
                onError(operationError, OperationType.WRITE_BARE_SENS_ACTION);
            }
        });
        // As with reboot, onReset does not wait for the write result.
        apiCallbacks.onReset();
    }

    /**
     * Configure Bare
     */
    public void configure(BareConfiguration configuration) {
        if (device == null) {
            onError("No device connected");
            return;
        }

        configuration.configureDevice(device, new BareConfiguration.BareConfigurationCallback() {
            @Override
            public void onCompleteCallback(List<ConfigurationParameter> errorList, List<ConfigurationParameter> unobservedCharacteristicKeys) {
                apiCallbacks.onConfigured(errorList, unobservedCharacteristicKeys);
            }
        });
    }

    /**
     * ACKs the log.
     */
    public void ackLog(Integer firstID, Integer lastID) {
        if (device == null) {
            onError("No device connected");
            return;
        }
        // Same "ACK first last" format as auto-send; a null ID formats as the text null.
        final String writeUARTDataString = String.format(Locale.US, "ACK %d %d", firstID, lastID);
        device.writeUARTData(writeUARTDataString, new ErrorCallback<String>() {
            @Override
            public void onCompleted(OperationError operationError) {
                if (operationError != null) {
                    onError(operationError, OperationType.WRITE_UART_DATA);
                }
            }
        });
    }

    /**
     * NACKS the log.
     */
    public void nackLog(Integer firstID, Integer lastID) {
        if (device == null) {
            onError("No device connected");
            return;
        }
        // Uses the same ID-range format, e.g. 5 and 9 give "NACK 5 9"; only write failures are
        // reported back.
        final String writeUARTDataString = String.format(Locale.US, "NACK %d %d", firstID, lastID);
        device.writeUARTData(writeUARTDataString, new ErrorCallback<String>() {
            @Override
            public void onCompleted(OperationError operationError) {
                if (operationError != null) {
                    onError(operationError, OperationType.WRITE_UART_DATA);
                }
            }
        });
    }

    /***********************************************************
     * Optional
     ***********************************************************/

    /**
     * The method to enable the logging of specific calls and commands in the console.
     */
    public void enableLogging(boolean isEnabled) {
        // Sets a static flag on Log, so it affects logging for every user of that class, not just
        // this instance.
        Log.enableLogging = isEnabled;
    }

    /**
     * Create a callback where the public api can callback to the error handlers.
     * Implement the functions in your caller in order to have access to the errors.
     *
     * @param callback The callback class that you eventually want to call outwards.
     */
    public void setCallbacks(BareAPICallbacks callback) {
        // Replacing the callbacks updates the scan manager, the update manager and any current
        // device together, so events from all of them go to the new object.
        this.apiCallbacks = callback;
        this.scanManager.setBareAPICallback(callback);
        this.updateManager.setBareAPICallback(callback);

        if (device != null) this.device.setApiCallbacks(callback);
    }

    /**
     * Start Scan for Bare Devices. Results are pulled out of (@link onDiscoveredDevice)
     * NOTE: call (@link setCallbacks()) to set the callbacks in BareAPI before scanning.
     * call (@link stopScan()) to stop the scan.
     */
    public void startScan() {
        // Throws IllegalStateException if setCallbacks has not been called, since scan results are
        // only delivered through onDiscoveredDevice.
        verifyCallbackSet();
        scanManager.startScan();
    }

    /**
     * Stop currently running scan.
     */
    public void stopScan() {
        verifyCallbackSet();
        scanManager.stopScan();
    }

    /**
     * Auto-connect to the first Bare device that is discovered.
     * Call this function instead if you don't care which Bare device you want to connect to.
     */
    public void connectToFirstDevice() {
        // Both the scan and the choice of device to connect are delegated to the scan manager.
        scanManager.startScanAndConnectToFirstDevice();
    }

    /**
     * Auto-connect to the Bare device with the provided serial number.
     *
     * @param serialNumber The serial number
     */
    public void connectToDeviceWithSerialNumber(String serialNumber) {
        // Matching the serial number against discovered devices happens in the scan manager.
        scanManager.startScanAndConnectToDeviceWithSerialNumber(serialNumber);
    }

    /**
     * Call to connect to a discovered Bare device.
     *
     * @param device - discovered Bare device.
     */
    public void connect(Device device) {
        verifyCallbackSet();
        // The device is stored before connecting so the connect hooks and later commands can use
        // it; it stays stored even if the connection fails.
        this.device = device;
        device.connect(apiCallbacks, connectCallback);
    }

    /**
     * FSM Observer
     */
    private void fsmObserver() {
        // Returns silently without a device, unlike the other observers, which report an error.
        if (device == null) return;
            device.observeFsmState(new OperationCallback<FSMState>() {
                @Override
                public void onSuccess(FSMState fsmState) {
                    Log.d(TAG, "FSM State: " + fsmState.name());
                    // Only CONNECTED and DORMANT trigger callbacks; other states are just
                    // recorded. Because currentFSM is updated after the switch, the TRANSMITTING
                    // check sees the previous state, e.g. TRANSMITTING then CONNECTED gives
                    // onDeviceReady followed by onTransmitted.
                    switch (fsmState) {
                        case FSM_STATE_CONNECTED:
                            apiCallbacks.onDeviceReady();
                            if (currentFSM == FSMState.FSM_STATE_TRANSMITTING)
                                apiCallbacks.onTransmitted();
                            break;
                        // Entering DORMANT reports onDeactivated, the same callback deactive uses
                        // after its account write.
                        case FSM_STATE_DORMANT:
                            apiCallbacks.onDeactivated();
                            break;
                    }
                    // Recorded for every state, including ones the switch ignores, so the next
                    // CONNECTED compares against the true prior state.
                    currentFSM = fsmState;
                }

                @Override
                public void onFailure(OperationError operationError) {
                    apiCallbacks.onEncounteredError(new BareError(operationError));
                }
            }, new ObserveOperationCallback() {
                @Override
                public void onObserveStateChanged(boolean isObserving) {

                }
            });
    }

    /**
     * Battery Level Observer
     */
    private void batteryObserver() {
        // Each level the device reports goes straight to onBatteryLevelUpdated.
        if (device == null) {
            onError("No device connected");
            return;
        }
        device.observeDeviceBatteryLevel(new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer level) {
                apiCallbacks.onBatteryLevelUpdated(level);
            }

            @Override
            public void onFailure(OperationError operationError) {
                apiCallbacks.onEncounteredError(new BareError(operationError));
            }
        }, new ObserveOperationCallback() {
            @Override
            public void onObserveStateChanged(boolean isObserving) {

            }
        });
    }

    /**
     * Update TimeZone
     */
    private void updateTimeZoneAndDST() {
        if (device == null) {
            onError("No device connected");
            return;
        }
        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset excludes DST; e.g. UTC+05:30 is 19,800,000 ms, /1000 /60 = 330 minutes,
        // and UTC-05:00 gives -300. Integer division drops any leftover seconds.
        int gmtOffsetMinutes = timeZone.getRawOffset() / 1000 / 60;
        // The zone's DST amount, sent whether or not DST is in effect today, e.g. 3,600,000 ms
        // gives 60; zones without DST give 0.
        int bdstOffsetMinutes = timeZone.getDSTSavings() / 1000 / 60;

        // The time zone and DST writes are issued back to back without waiting for each other;
        // each reports its own success or failure.
        device.writeTimeZone(gmtOffsetMinutes, new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer obj) {
                apiCallbacks.onDebugCallback("Updated timezone");
            }

            @Override
            public void onFailure(OperationError operationError) {
                apiCallbacks.onEncounteredError(new BareError(operationError));
            }
        });

        device.writeBareDST(bdstOffsetMinutes, new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer object) {
                apiCallbacks.onDebugCallback("Updated DST");
            }

            @Override
            public void onFailure(OperationError operationError) {
                apiCallbacks.onEncounteredError(new BareError(operationError));
            }
        });
    }

    /**
     * Error Observer
     */
    private void errorObserver() {
        if (device == null) {
            onError("No device connected");
            return;
        }
        device.observeErrorCode(new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // Zero means no error; any other code goes through breathTestError, which also
                // tells the device to leave its error state.
                if (integer == 0) return;
                breathTestError(new BareError(integer));
            }

            @Override
            public void onFailure(OperationError operationError) {
                onError(operationError);
            }
        }, new ObserveOperationCallback() {
            @Override
            public void onObserveStateChanged(boolean isObserving) {

            }
        });
    }

    /**
     * Get the currently connected device
     *
     * @return {@link Device} oject for currently connected Bare. NULL if no connected device.
     */
    public Device getCurrentDevice() {
        // A stored device that is no longer connected is reported as null.
        if (device != null && device.isConnected()) {
            return device;
        } else {
            return null;
        }
    }

    /**
     * Disconnect from currently connected device.
     *
     * @return true if a connected device was disconnected.
     */
    public boolean disconnect() {
        verifyCallbackSet();
        // The update manager is unregistered even when no device is connected.
        updateManager.unRegister();
        // Short-circuits to false with no device or a disconnected one; otherwise returns what
        // device.disconnect reports. The stored device is not cleared.
        return device != null && device.isConnected() && device.disconnect();
    }

    /**
     * Start breath act test.
     *
     * @param ledState An {@link LedState} value. The value determined how the LEDs of Bare works.
     * @param ledColor An {@link LedColor} value. The value determined the colors of the LEDs.
     */
    public void startTest(LedState ledState, LedColor ledColor) {
        verifyCallbackSet();

        // Throws NullPointerException with "device is null" if connect was never called; a known
        // but disconnected device instead reports disconnectedError.
        Device device = Objects.requireNonNull(this.device, "device is null");
        if (!device.isConnected()) {
            apiCallbacks.onEncounteredError(BareError.disconnectedError());
        } else {
            startTestInternal(ledState, ledColor);
        }
    }

    private void startTestInternal(LedState ledState, LedColor ledColor) {
        // A null LED state or color skips that write, so either can be changed alone; the two
        // writes are not ordered against each other.
        if (ledState != null) {
            device.writeLedState(ledState, new OperationCallback<LedState>() {
                @Override
                public void onSuccess(LedState object) {

                }

                @Override
                public void onFailure(OperationError operationError) {
                    // A failed LED write is handled like a device error code: the device is told
                    // to exit its error state and the error is reported.
                    breathTestError(new BareError(operationError));
                }
            });
        }

        if (ledColor != null) {
            device.writeLedColor(ledColor, new OperationCallback<LedColor>() {
                @Override
                public void onSuccess(LedColor object) {

                }

                @Override
                public void onFailure(OperationError operationError) {
                    breathTestError(new BareError(operationError));
                }
            });
        }
    }

    /**
     * Bare entered ERROR state. So wee will clear the error
     */
    private void breathTestError(BareError error) {
        Log.d(TAG, "Error Code: " + error.getErrorCode());
        // The exit-error-state write is sent before the original error is reported, and a failure
        // of this write is reported as a second, separate error.
        device.writeExitErrorState(true, new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {

            }

            @Override
            public void onFailure(OperationError operationError) {
                apiCallbacks.onEncounteredError(new BareError(operationError));
            }
        });
        // The original error is reported without waiting for the exit write to finish.
        apiCallbacks.onEncounteredError(error);
    }

    /**
     * Abort current breath act test.
     */
    public void abortTest() {
        verifyCallbackSet();

        Device device = Objects.requireNonNull(this.device, "device is null");
        if (!device.isConnected()) {
            apiCallbacks.onEncounteredError(BareError.disconnectedError());
        }
    }

    public void startFirmwareUpdate(String filePath) {
        verifyCallbackSet();

        Device device = Objects.requireNonNull(this.device, "device is null");
        if (!device.isConnected()) {
            apiCallbacks.onEncounteredError(BareError.disconnectedError());
        } else {
            // The device and the scan manager are both passed to the update manager, which
            // received the same callbacks in setCallbacks.
            updateManager.switchToBootloaderMode(this.device, filePath, scanManager);
        }
    }

    public void pauseFirmwareUpdate() {
        // Pause, resume and abort delegate straight to the update manager with no callback or
        // device checks.
        updateManager.pauseUpdate();
    }

    public void resumeFirmwareUpdate() {
        updateManager.resumeUpdate();
    }

    public void abortFirmwareUpdate() {
        updateManager.abortUpdate();
    }

    /*
     * Verify provided {@link BareAPICallbacks}.
     *
     * @throws IllegalStateException if the {@link BareAPICallbacks} is null.
     */
    private void verifyCallbackSet() {
        // Public methods call this first so they throw IllegalStateException before touching the
        // device when no callbacks are set.
        if (apiCallbacks == null) {
            throw new IllegalStateException("Set api callbacks `BareAPI.getInstance().setCallbacks(BareAPICallbacks)` before calling this method.");
        }
    }

    public void printDebugLog(String message) {
        // Messages are dropped unless the public IsPrintDebug flag is true.
        if (IsPrintDebug) {
            apiCallbacks.onDebugCallback(message);
        }
    }

}
