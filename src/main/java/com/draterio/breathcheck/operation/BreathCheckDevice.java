/*
 * Wraps one scanned Bluetooth LE peripheral and exposes its GATT characteristics as typed read,
 * write and observe calls. Each public call first registers its callback with
 * breathCheckDeviceCallbacks under an OperationType, then asks the OperationManager subclass to
 * issue the GATT request. When the matching read, write or notification event comes back, that
 * subclass maps the characteristic UUID to the same OperationType and hands the raw characteristic
 * to breathCheckDeviceCallbacks. Connection and error events go to the BreathCheckAPICallback
 * installed by connect. Shortly after connecting, the device subscribes itself to battery level,
 * error code and state-machine notifications, and any reported error code triggers an automatic
 * exit-error-state write.
 */
package com.draterio.breathcheck.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draterio.breathcheck.BreathCheckAPI;
import com.draterio.breathcheck.BreathCheckAPICallback;
import com.draterio.breathcheck.UUIDS;
import com.draterio.breathcheck.logging.LogLevel;
import com.draterio.breathcheck.model.BatteryLevelResult;
import com.draterio.breathcheck.model.BrACError;
import com.draterio.breathcheck.model.FSMState;
import com.draterio.breathcheck.model.FcCalData;
import com.draterio.breathcheck.model.FcCalSettings;
import com.draterio.breathcheck.model.LedColor;
import com.draterio.breathcheck.model.LedState;
import com.draterio.breathcheck.model.PressureConstants;
import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;
import no.nordicsemi.android.error.GattError;
import com.draterio.bare.sdk.utils.Log;

import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.UUID;

import static com.draterio.breathcheck.UUIDS.*;

/**
 * Identity is the Bluetooth address (see equals and hashCode), so two instances built from
 * separate scan results of the same peripheral compare equal and collide in hash-based
 * collections. Each instance still keeps its own OperationManager, callback registry and observe
 * map.
 */
public final class BreathCheckDevice {
    private static final String TAG = "BreathCheckDevice";
    /**
     * Single-byte payload 1, sent by every boolean-style write that turns something on: test
     * start, and calibration mode, exit error state, inactivity timer reset and initiate DFU when
     * their flag is true.
     */
    private static final byte[] ENABLE_BYTE_ARRAY = new byte[]{1};
    /**
     * Single-byte payload 0, the counterpart of ENABLE_BYTE_ARRAY. writeBracAbortTest sends it to
     * the test-start characteristic, and the flag-taking writers send it when their flag is false.
     */
    private static final byte[] DISABLE_BYTE_ARRAY = new byte[]{0};
    /**
     * Bound to the main looper, so every delayed step posted here runs on the main thread,
     * whichever thread delivered the GATT event. That covers post-connect setup, error recovery
     * and the disconnect after initiating DFU.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Callbacks for observe state changes, keyed by characteristic.
    private HashMap<UUID, ObserveOperationCallback> observeOperationCallbackList = new HashMap<>();
    /**
     * Delay in milliseconds for every handler.postDelayed call in this class. For example, a
     * connection reported at time t gets onConnectedToDevice and the notification subscriptions at
     * t + 200 ms, and an error code notified at time e triggers the exit-error-state write at e +
     * 200 ms.
     */
    private static final long COMMAND_DELAY = 200;
    /**
     * Receiver for connection, state and error events. The handlers below dereference it without a
     * null check, so it must be assigned, normally by connect, before any GATT event or delayed
     * runnable fires. Replacing it redirects all later events.
     */
    private BreathCheckAPICallback breathCheckAPICallback;

    /**
     * Name and address are captured once from the scan result and never refreshed. The name can be
     * null when the peripheral's name is not available to Android.
     */
    private final String deviceName;
    private final String deviceId;
    /**
     * Holds the application context rather than the caller's, so this long-lived object does not
     * keep an Activity alive. Only connectGatt uses it.
     */
    private final Context context;
    private final BluetoothDevice bluetoothDevice;
    /**
     * Registry of result callbacks keyed by OperationType. The public methods add to it before
     * issuing a request, and the GATT event handlers reach it through onSuccess. This class only
     * ever passes it the raw characteristic, so turning bytes into Integer, String, FSMState and
     * the other types is left to it.
     */
    private final BreathCheckDeviceCallbacks breathCheckDeviceCallbacks;

    /**
     * Anonymous OperationManager that also serves as the BluetoothGattCallback handed to
     * connectGatt. Its overrides translate low-level GATT events into BreathCheckAPICallback calls
     * and breathCheckDeviceCallbacks dispatches, and defer to the base class wherever they call
     * super.
     */
    private final OperationManager operationManager = new OperationManager(this) {
        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            // Supplies no initialization requests to the base class. The notification
            // subscriptions are issued instead from onDeviceConnected after COMMAND_DELAY.
            return null;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // Accepts any peripheral without inspecting the services found on gatt.
            return true;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful transition to connected is logged here. A non-success status that
            // still reports STATE_CONNECTED matches neither branch and is left to the base class.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                Log.i(TAG, "Connected to " + gatt.getDevice().getAddress());
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // A disconnect with GATT_SUCCESS status is only logged. Any other status counts as
                // a link failure and is reported as BrACError.disconnectedError() before the base
                // class sees the event.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, "Error: (0x" + Integer.toHexString(status) + "): GattError");
                    breathCheckAPICallback.onEncounteredError(BrACError.disconnectedError());
                }
                Log.i(TAG, "Disconnected from " + gatt.getDevice().getAddress());
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        void onDeviceDisconnected() {
            // Passes this wrapper, not the BluetoothDevice, so listeners can match it with equals
            // against the BreathCheckDevice instances they hold.
            breathCheckAPICallback.onLogMessageReceived("onDeviceDisconnected: " + deviceName, LogLevel.INFO);
            breathCheckAPICallback.onDisconnectedFromDevice(BreathCheckDevice.this);
        }

        @Override
        void onDeviceConnected() {
            // The connected callback and the subscriptions are posted to the main thread with a
            // COMMAND_DELAY wait instead of running inside the GATT callback. Listeners therefore
            // learn of the connection 200 ms after this method runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    breathCheckAPICallback.onLogMessageReceived("onDeviceConnected: " + deviceName, LogLevel.INFO);
                    breathCheckAPICallback.onConnectedToDevice(BreathCheckDevice.this);
                    // Subscribes only after the listener has been told the device is connected.
                    // Because onDeviceReady and the other state callbacks come from these
                    // subscriptions, they can only follow onConnectedToDevice.
                    enableTestNotifications();
                }
            }, COMMAND_DELAY);
        }

        @Override
        void onError(String reason, int status) {
            // GattError.parse turns the numeric status into a readable name for the log, with the
            // hex form kept alongside it; for example, status 133 prints as 0x85.
            Log.e(TAG, "Error" + " (0x" + Integer.toHexString(status) + "): " + GattError.parse(status));
            breathCheckAPICallback.onLogMessageReceived("onError: Error Code: " + GattError.parse(status),
                    LogLevel.INFO);
            // Forwards the base class's reason text together with the raw status, tagged with
            // BrACError.GATT_ERROR. Device-reported codes reach listeners differently, as new
            // BrACError(data) through breathTestError.
            breathCheckAPICallback.onEncounteredError(new BrACError(status, reason, BrACError.GATT_ERROR));
        }

        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            breathCheckAPICallback.onLogMessageReceived("onCharacteristicRead: " +
                    UUIDS.CharacteristicNamefromUUIDString(characteristic.getUuid().toString()), LogLevel.INFO);
            // Dispatches under a READ_ operation type, never an OBSERVE_ one, so a one-shot read
            // of a characteristic that is also being observed does not reach the observe callback.
            notifyCharacteristicRead(characteristic);
        }

        @Override
        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The write result is dispatched before logging and before the base class handles the
            // event. notifyCharacteristicWrite picks the WRITE_ type from the UUID alone, not from
            // the value that was written.
            notifyCharacteristicWrite(characteristic);
            breathCheckAPICallback.onLogMessageReceived("onCharacteristicWrite: " +
                    UUIDS.CharacteristicNamefromUUIDString(characteristic.getUuid().toString()), LogLevel.INFO);
            super.onCharacteristicWrite(gatt, characteristic);
        }

        @Override
        void onCharacteristicNotificationsEnabled(boolean enabled, BluetoothGattCharacteristic characteristic) {
            breathCheckAPICallback.onLogMessageReceived("onCharacteristicNotificationsEnabled: " +
                    UUIDS.CharacteristicNamefromUUIDString(characteristic.getUuid().toString()), LogLevel.INFO);
            // Looks up the observer stored for this UUID by the most recent observe or unObserve
            // call for that characteristic. With no entry, the enable or disable is only logged.
            ObserveOperationCallback observeCallBack = observeOperationCallbackList.get(characteristic.getUuid());
            if (observeCallBack != null)
                observeCallBack.onObserveStateChanged(enabled);
            super.onCharacteristicNotificationsEnabled(enabled, characteristic);
        }

        @Override
        void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            breathCheckAPICallback.onLogMessageReceived("onCharacteristicNotified: " +
                    UUIDS.CharacteristicNamefromUUIDString(characteristic.getUuid().toString()), LogLevel.INFO);
            // Only seven characteristics map to OBSERVE_ types. A notification from any other UUID
            // is logged and passed to the base class without reaching breathCheckDeviceCallbacks.
            if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC)) {
                breathCheckDeviceCallbacks.onSuccess(OperationType.OBSERVE_BATTERY_LEVEL, characteristic);
            } else if (characteristic.getUuid().equals(LED_STATE_CHARACTERISTIC)) {
                breathCheckDeviceCallbacks.onSuccess(OperationType.OBSERVE_LED_STATE, characteristic);
            } else if (characteristic.getUuid().equals(LED_COLOR_CHARACTERISTIC)) {
                breathCheckDeviceCallbacks.onSuccess(OperationType.OBSERVE_LED_COLOR, characteristic);
            } else if (characteristic.getUuid().equals(FSM_STATE_CHARACTERISTIC)) {
                breathCheckDeviceCallbacks.onSuccess(OperationType.OBSERVE_FSM_STATE, characteristic);
            } else if (characteristic.getUuid().equals(BRAC_RESULT_CHARACTERISTIC)) {
                breathCheckDeviceCallbacks.onSuccess(OperationType.OBSERVE_TEST_RESULT, characteristic);
            } else if (characteristic.getUuid().equals(ERROR_CODE_CHARACTERISTIC)) {
                breathCheckDeviceCallbacks.onSuccess(OperationType.OBSERVE_ERROR_CODE, characteristic);
            } else if (characteristic.getUuid().equals(BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC)) {
                breathCheckDeviceCallbacks.onSuccess(OperationType.OBSERVE_COMPLETION_PERCENTAGE, characteristic);
            }
            super.onCharacteristicNotified(gatt, characteristic);
        }
    };

    /**
     * Takes everything it needs from the scan result up front and creates a fresh callback
     * registry. No connection is attempted until connect is called.
     */
    public BreathCheckDevice(ScanResult scanResult, Context context) {
        this.context = context.getApplicationContext();
        this.deviceName = scanResult.getDevice().getName();
        this.deviceId = scanResult.getDevice().getAddress();
        // The device handle is kept for connectGatt and for equals and hashCode, which read its
        // address again rather than using deviceId.
        this.bluetoothDevice = scanResult.getDevice();
        breathCheckDeviceCallbacks = new BreathCheckDeviceCallbacks();
    }

    /**
     * Runs from the delayed runnable in onDeviceConnected and subscribes to three characteristics,
     * with listeners that forward into breathCheckAPICallback. Its observe-state callbacks are
     * empty, so nobody is told whether each subscription took effect. Each call also replaces the
     * stored observe callbacks for battery level, error code and FSM state.
     */
    private void enableTestNotifications() {
        observeDeviceBatteryLevel(new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // Battery updates pass through WrappedBatteryLevelCallback inside
                // observeDeviceBatteryLevel, so only readings that BatteryLevelResult accepts
                // arrive here.
                breathCheckAPICallback.onBatteryLevelUpdated(data);
            }

            @Override
            public void onFailure(OperationError error) {
                // A battery observe failure is reported directly. Unlike the error-code and FSM
                // failures, it does not trigger the exit-error-state write.
                breathCheckAPICallback.onEncounteredError(new BrACError(error));
            }
        }, new ObserveOperationCallback() {
            @Override
            public void onObserveStateChanged(boolean isEnabled) {

            }
        });

        //Error code notifications
        observeErrorCode(new OperationCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // Every notified error code goes through breathTestError, whatever its value,
                // which both reports it and asks the device to leave its error state.
                breathTestError(new BrACError(data));
            }

            @Override
            public void onFailure(OperationError error) {
                // An OperationError from the error-code observation is handled like a device
                // error, so it too triggers the exit-error-state write.
                breathTestError(new BrACError(error));
            }
        }, new ObserveOperationCallback() {
            @Override
            public void onObserveStateChanged(boolean isEnabled) {
            }
        });

        //FSM State notifications
        observeFsmState(new OperationCallback<FSMState>() {
            @Override
            public void onSuccess(FSMState data) {
                Log.d(TAG, "FSM State: " + data.name());
                // Only five FSM states produce a listener call; any other value is logged above
                // and otherwise ignored. For example, a notification that yields
                // FSM_STATE_BAC_ANALYZING calls onTestSampleCollected, while the test result
                // itself lives on a separate characteristic.
                switch (data) {
                    case FSM_STATE_CONNECTED:
                        breathCheckAPICallback.onDeviceReady();
                        break;
                    case FSM_STATE_BAC_TEST_PREPARING:
                        breathCheckAPICallback.onTestPreparing();
                        break;
                    case FSM_STATE_BAC_TEST_READY:
                        breathCheckAPICallback.onTestReady();
                        break;
                    case FSM_STATE_BAC_TEST_RECEIVING_SAMPLE:
                        breathCheckAPICallback.onTestSampleDetected();
                        break;
                    case FSM_STATE_BAC_ANALYZING:
                        breathCheckAPICallback.onTestSampleCollected();
                        break;
                }
            }

            @Override
            public void onFailure(OperationError error) {
                // FSM observation failures share the error path of device error codes, including
                // the exit-error-state write.
                breathTestError(new BrACError(error));
            }
        }, new ObserveOperationCallback() {
            @Override
            public void onObserveStateChanged(boolean isEnabled) {

            }
        });
    }

    /**
     * Reports a device or observation error after COMMAND_DELAY. It first issues a write of 1 to
     * the exit-error-state characteristic, then passes the original error to the listener. The
     * listener call does not wait for the write's outcome, and a failing write adds a second
     * onEncounteredError carrying the write's OperationError.
     */
    private void breathTestError(final BrACError brACError) {
        Log.d(TAG, "Error Code: " + brACError.getErrorCode());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Success of this write is not reported to anyone; only its failure reaches the
                // listener.
                writeExitErrorState(true, new OperationCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                    }

                    @Override
                    public void onFailure(OperationError error) {
                        breathCheckAPICallback.onEncounteredError(new BrACError(error));
                    }
                });
                // Runs right after writeExitErrorState returns, not after the write completes, so
                // listeners hear of the error while the device may still be in its error state.
                breathCheckAPICallback.onEncounteredError(brACError);
            }
        }, COMMAND_DELAY);
    }

    /**
     * Two instances are equal when their peripherals report the same address string. Any other
     * object, including null, falls through to Object's identity check, which returns false for
     * it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BreathCheckDevice) {
            BreathCheckDevice other = (BreathCheckDevice) o;
            return this.bluetoothDevice.getAddress().equals(other.bluetoothDevice.getAddress());
        }

        return super.equals(o);
    }

    /**
     * Hashes the Bluetooth address, as equals compares it.
     */
    @Override
    public int hashCode() {
        return bluetoothDevice.getAddress().hashCode();
    }

    /**
     * Maps a characteristic that has just been read to its READ_ operation type by comparing UUIDs
     * in turn. The first match wins, and an unmatched UUID dispatches nothing.
     */
    private void notifyCharacteristicRead(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // A battery level read lands on READ_BATTERY_LEVEL, where readDeviceBatteryLevel
        // registered its wrapped callback.
        if (bluetoothGattCharacteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BATTERY_LEVEL, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(MANUFACTURER_NAME_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_DEVICE_MANUFACTURER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(MODEL_NUMBER_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_MODEL_NUMBER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(SERIAL_NUMBER_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_SERIAL_NUMBER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(HARDWARE_REVISION_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_HARDWARE_REVISION, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(FIRMWARE_REVISION_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_FIRMWARE_REVISION, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(SOFTWARE_REVISION_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_SOFTWARE_REVISION, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(TIME_TO_EMPTY_CHARACTERISTIC)) {
            // The time-to-empty, time-to-full, charging status, temperature and cycle count
            // characteristics appear only in this read map; notifyCharacteristicWrite has no
            // branches for them.
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BATTERY_TIME_TO_EMPTY, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(TIME_TO_FULL_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BATTERY_TIME_TO_FULL, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(CHARGING_STATUS_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BATTERY_CHARGING_STATUS, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(TEMPERATURE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BATTERY_TEMPERATURE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(CHARGE_CYCLE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BATTERY_CYCLE_COUNT, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(SERIAL_NUMBER_CONFIG_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_SERIAL_NUMBER_CONFIG, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BOOTLOADER_PART_NUMBER_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BOOTLOADER_PART_NUMBER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(FIRMWARE_PART_NUMBER_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_FIRMWARE_PART_NUMBER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(ASSEMBLY_PART_NUMBER_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_ASSEMBLY_PART_NUMBER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BRAC_CALIBRATION_SETTINGS, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_CALIBRATION_DATA_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_BRAC_CALIBRATION_DATA, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(MINIMUM_PRESSURE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_MINIMUM_PRESSURE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(MAXIMUM_PRESSURE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_MAXIMUM_PRESSURE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(MINIMUM_BREATH_VOLUME_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_MINIMUM_BREATH_VOLUME, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(PRESSURE_CONSTANTS_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_PRESSURE_CONSTANTS, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(INACTIVITY_TIME_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_INACTIVITY_TIME, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(LED_STATE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_LED_STATE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(LED_COLOR_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_LED_COLOR, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(FSM_STATE_CHARACTERISTIC)) {
            // A read of the FSM state maps to READ_FSM_STATE even while the same characteristic is
            // observed; its notifications take OBSERVE_FSM_STATE in onCharacteristicNotified
            // instead.
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_FSM_STATE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_RESULT_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_TEST_RESULT, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(ERROR_CODE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_ERROR_CODE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_CALIBRATION_MODE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_CALIBRATION_MODE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(EXIT_ERROR_STATE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_ERROR_STATE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_CALIBRATION_DATE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_CALIBRATION_DATE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_COMPLETION_PERCENTAGE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(INITIATE_DFU_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.READ_INITIATE_DFU, bluetoothGattCharacteristic);
        }
    }

    /**
     * Write counterpart of notifyCharacteristicRead. Only characteristics this class writes have
     * branches, each mapped to its WRITE_ type, and an unmatched UUID dispatches nothing.
     */
    private void notifyCharacteristicWrite(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (bluetoothGattCharacteristic.getUuid().equals(INITIATE_DFU_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_INITIATE_DFU, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(SERIAL_NUMBER_CONFIG_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_SERIAL_NUMBER_CONFIG, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BOOTLOADER_PART_NUMBER_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_BOOTLOADER_PART_NUMBER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(FIRMWARE_PART_NUMBER_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_FIRMWARE_PART_NUMBER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(ASSEMBLY_PART_NUMBER_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_ASSEMBLY_PART_NUMBER, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(MINIMUM_PRESSURE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_MINIMUM_PRESSURE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(MAXIMUM_PRESSURE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_MAXIMUM_PRESSURE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(MINIMUM_BREATH_VOLUME_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_MINIMUM_BREATH_VOLUME, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(INACTIVITY_TIME_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_INACTIVITY_TIME, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_BRAC_CALIBRATION_SETTINGS, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_CALIBRATION_DATA_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_BRAC_CALIBRATION_DATA, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(PRESSURE_CONSTANTS_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_PRESSURE_CONSTANTS, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(LED_STATE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_LED_STATE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(LED_COLOR_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_LED_COLOR, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_TEST_START_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_TEST_START, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_CALIBRATION_MODE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_CALIBRATION_MODE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(EXIT_ERROR_STATE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_ERROR_STATE, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(INACTIVITY_TIMER_RESET_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_INACTIVITY_TIMER_RESET, bluetoothGattCharacteristic);
        } else if (bluetoothGattCharacteristic.getUuid().equals(BRAC_CALIBRATION_DATE_CHARACTERISTIC)) {
            breathCheckDeviceCallbacks.onSuccess(OperationType.WRITE_CALIBRATION_DATE, bluetoothGattCharacteristic);
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Reads the connected flag kept by the OperationManager base class; this class keeps no
     * connection state of its own.
     */
    public boolean isConnected() {
        return operationManager.connected;
    }

    public void setBreathCheckAPICallback(BreathCheckAPICallback breathCheckAPICallback) {
        this.breathCheckAPICallback = breathCheckAPICallback;
    }

    /**
     * Always installs the given listener, even when already connected, so calling connect again
     * only swaps the listener. A new GATT connection starts only when the base class reports it is
     * not connected. autoConnect is false, which asks Android for a direct connection attempt
     * rather than a background wait for the device.
     */
    public void connect(final BreathCheckAPICallback breathCheckAPICallback) {
        setBreathCheckAPICallback(breathCheckAPICallback);
        if (!operationManager.connected) {
            bluetoothDevice.connectGatt(context, false, operationManager);
        }
    }

    /**
     * Delegates entirely to the OperationManager base class and returns its result.
     * breathCheckAPICallback stays set, so the disconnect events still reach the same listener.
     */
    public boolean disconnect() {
        return operationManager.disconnect();
    }

    /**
     * Wraps the caller's callback so that readings rejected by BatteryLevelResult never reach it.
     * The same wrapper is registered under READ_BATTERY_LEVEL and handed to the read request, and
     * failures pass through it unchanged.
     */
    public void readDeviceBatteryLevel(final OperationCallback<Integer> operationCallback) {
        WrappedBatteryLevelCallback wrappedBatteryLevelCallback = new WrappedBatteryLevelCallback(operationCallback);
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_BATTERY_LEVEL, wrappedBatteryLevelCallback);
        operationManager.readCharacteristic(BATTERY_SERVICE, BATTERY_LEVEL_CHARACTERISTIC, wrappedBatteryLevelCallback);
    }

    /**
     * Registering under OBSERVE_BATTERY_LEVEL rather than READ_BATTERY_LEVEL keeps notified values
     * apart from one-shot reads. The observe callback replaces any earlier one for this
     * characteristic and later gets the outcome reported through
     * onCharacteristicNotificationsEnabled.
     */
    public void observeDeviceBatteryLevel(final OperationCallback<Integer> operationCallback,
                                          final ObserveOperationCallback observeOperationCallback) {
        WrappedBatteryLevelCallback wrappedBatteryLevelCallback = new WrappedBatteryLevelCallback(operationCallback);
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.OBSERVE_BATTERY_LEVEL, wrappedBatteryLevelCallback);
        observeOperationCallbackList.put(BATTERY_LEVEL_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(BATTERY_SERVICE, BATTERY_LEVEL_CHARACTERISTIC, wrappedBatteryLevelCallback);
    }

    /**
     * Unlike observeDeviceBatteryLevel, this registers the caller's callback unwrapped, so its
     * values are not filtered by BatteryLevelResult. The observe callback passed here replaces the
     * stored one, so it is the one told the outcome reported through
     * onCharacteristicNotificationsEnabled.
     */
    public void unObserveDeviceBatteryLevel(final OperationCallback<Integer> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.OBSERVE_BATTERY_LEVEL, operationCallback);
        observeOperationCallbackList.put(BATTERY_LEVEL_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(BATTERY_SERVICE, BATTERY_LEVEL_CHARACTERISTIC, operationCallback);
    }

    /**
     * Device-information reads share one pattern: register the String callback under the
     * characteristic's READ_ type, then issue the read on DEVICE_INFORMATION_SERVICE. The
     * registered type has to match the one notifyCharacteristicRead picks for the UUID, since that
     * is the type the result is dispatched under.
     */
    public void readManufacturerName(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_DEVICE_MANUFACTURER, operationCallback);
        operationManager.readCharacteristic(DEVICE_INFORMATION_SERVICE, MANUFACTURER_NAME_CHARACTERISTIC, operationCallback);
    }

    public void readModelNumber(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_MODEL_NUMBER, operationCallback);
        operationManager.readCharacteristic(DEVICE_INFORMATION_SERVICE, MODEL_NUMBER_CHARACTERISTIC, operationCallback);
    }

    public void readDeviceSerialNumber(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_SERIAL_NUMBER, operationCallback);
        operationManager.readCharacteristic(DEVICE_INFORMATION_SERVICE, SERIAL_NUMBER_CHARACTERISTIC, operationCallback);
    }

    public void readHardwareRevision(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_HARDWARE_REVISION, operationCallback);
        operationManager.readCharacteristic(DEVICE_INFORMATION_SERVICE, HARDWARE_REVISION_CHARACTERISTIC, operationCallback);
    }

    public void readFirmwareRevision(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_FIRMWARE_REVISION, operationCallback);
        operationManager.readCharacteristic(DEVICE_INFORMATION_SERVICE, FIRMWARE_REVISION_CHARACTERISTIC, operationCallback);
    }

    public void readSoftwareRevision(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_SOFTWARE_REVISION, operationCallback);
        operationManager.readCharacteristic(DEVICE_INFORMATION_SERVICE, SOFTWARE_REVISION_CHARACTERISTIC, operationCallback);
    }

    /**
     * The FSM state can be read once under READ_FSM_STATE or observed under OBSERVE_FSM_STATE;
     * both use BREATH_CHECK_STATUS_SERVICE.
     */
    public void readFsmState(final OperationCallback<FSMState> operationCallback) {
        breathCheckDeviceCallbacks.addFsmStateCallback(OperationType.READ_FSM_STATE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, FSM_STATE_CHARACTERISTIC, operationCallback);
    }

    /**
     * enableTestNotifications already calls this on connect, so a caller's own observe replaces
     * the observe callback stored for FSM_STATE_CHARACTERISTIC.
     */
    public void observeFsmState(final OperationCallback<FSMState> operationCallback,
                                final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addFsmStateCallback(OperationType.OBSERVE_FSM_STATE, operationCallback);
        observeOperationCallbackList.put(FSM_STATE_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(BREATH_CHECK_STATUS_SERVICE, FSM_STATE_CHARACTERISTIC, operationCallback);
    }

    /**
     * Registers under OBSERVE_FSM_STATE as observe does, and replaces the stored observe callback
     * before asking the base class to stop notifications.
     */
    public void unObserveFsmState(final OperationCallback<FSMState> operationCallback,
                                  final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addFsmStateCallback(OperationType.OBSERVE_FSM_STATE, operationCallback);
        observeOperationCallbackList.put(FSM_STATE_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(BREATH_CHECK_STATUS_SERVICE, FSM_STATE_CHARACTERISTIC, operationCallback);
    }

    /**
     * Starting and aborting a test differ only in the payload byte: 1 here and 0 in
     * writeBracAbortTest. Both use the same characteristic and the same WRITE_TEST_START type.
     */
    public void writeBracStartTest(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_TEST_START, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_TEST_START_CHARACTERISTIC, ENABLE_BYTE_ARRAY, operationCallback);
    }

    /**
     * Sends 0 to the test-start characteristic. Its completion is dispatched as WRITE_TEST_START,
     * the same type a start uses, because notifyCharacteristicWrite tells writes apart only by
     * UUID.
     */
    public void writeBracAbortTest(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_TEST_START, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_TEST_START_CHARACTERISTIC, DISABLE_BYTE_ARRAY, operationCallback);
    }

    /**
     * Delivers the result to a Float callback; observeBracTestResult delivers later values under
     * OBSERVE_TEST_RESULT instead.
     */
    public void readBracResult(final OperationCallback<Float> operationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.READ_TEST_RESULT, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_RESULT_CHARACTERISTIC, operationCallback);
    }

    /**
     * Not subscribed automatically on connect: enableTestNotifications covers only battery level,
     * error code and FSM state, so callers who want results pushed must call this.
     */
    public void observeBracTestResult(final OperationCallback<Float> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.OBSERVE_TEST_RESULT, operationCallback);
        observeOperationCallbackList.put(BRAC_RESULT_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_RESULT_CHARACTERISTIC, operationCallback);
    }

    public void unObserveBracTestResult(final OperationCallback<Float> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.OBSERVE_TEST_RESULT, operationCallback);
        observeOperationCallbackList.put(BRAC_RESULT_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_RESULT_CHARACTERISTIC, operationCallback);
    }

    /**
     * One-shot read. Error codes are also observed automatically after connecting, and those
     * notifications go through breathTestError rather than to this callback.
     */
    public void readErrorCode(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_ERROR_CODE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, ERROR_CODE_CHARACTERISTIC, operationCallback);
    }

    /**
     * Also called by enableTestNotifications after each connection, which replaces whatever
     * observe callback a caller stored earlier for ERROR_CODE_CHARACTERISTIC.
     */
    public void observeErrorCode(final OperationCallback<Integer> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.OBSERVE_ERROR_CODE, operationCallback);
        observeOperationCallbackList.put(ERROR_CODE_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(BREATH_CHECK_STATUS_SERVICE, ERROR_CODE_CHARACTERISTIC, operationCallback);
    }

    public void unObserveErrorCode(final OperationCallback<Integer> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.OBSERVE_ERROR_CODE, operationCallback);
        observeOperationCallbackList.put(ERROR_CODE_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(BREATH_CHECK_STATUS_SERVICE, ERROR_CODE_CHARACTERISTIC, operationCallback);
    }

    public void readBracTestCompletionPercentage(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_COMPLETION_PERCENTAGE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC, operationCallback);
    }

    /**
     * Completion percentage arrives as an Integer under OBSERVE_COMPLETION_PERCENTAGE and, like
     * the test result, is not subscribed automatically on connect.
     */
    public void observeBracTestCompletionPercentage(final OperationCallback<Integer> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.OBSERVE_COMPLETION_PERCENTAGE, operationCallback);
        observeOperationCallbackList.put(BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC, operationCallback);
    }

    public void unObserveBracTestCompletionPercentage(final OperationCallback<Integer> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.OBSERVE_COMPLETION_PERCENTAGE, operationCallback);
        observeOperationCallbackList.put(BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC, operationCallback);
    }

    public void readBracCalibrationMode(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_CALIBRATION_MODE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_CALIBRATION_MODE_CHARACTERISTIC, operationCallback);
    }

    /**
     * true writes 1 and false writes 0 to the calibration-mode characteristic;
     * readBracCalibrationMode reads it back under READ_CALIBRATION_MODE.
     */
    public void writeBracCalibrationMode(final boolean isEnabled, final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_CALIBRATION_MODE, operationCallback);
        byte[] value = isEnabled ? ENABLE_BYTE_ARRAY : DISABLE_BYTE_ARRAY;
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_CALIBRATION_MODE_CHARACTERISTIC, value, operationCallback);
    }

    /**
     * Reads the characteristic that breathTestError writes to when a device error arrives.
     */
    public void readExitErrorState(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_ERROR_STATE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, EXIT_ERROR_STATE_CHARACTERISTIC, operationCallback);
    }

    /**
     * breathTestError calls this with true 200 ms after each reported error; passing false writes
     * 0 instead.
     */
    public void writeExitErrorState(final boolean isEnabled, final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_ERROR_STATE, operationCallback);
        byte[] value = isEnabled ? ENABLE_BYTE_ARRAY : DISABLE_BYTE_ARRAY;
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, EXIT_ERROR_STATE_CHARACTERISTIC, value, operationCallback);
    }

    /**
     * Write-only in this class: it has no read method, and notifyCharacteristicRead has no branch
     * for this UUID.
     */
    public void writeInactivityTimerReset(final boolean isEnabled, final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_INACTIVITY_TIMER_RESET, operationCallback);
        byte[] value = isEnabled ? ENABLE_BYTE_ARRAY : DISABLE_BYTE_ARRAY;
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, INACTIVITY_TIMER_RESET_CHARACTERISTIC, value, operationCallback);
    }

    /**
     * Battery detail reads use BREATH_CHECK_BATTERY_SERVICE rather than the BATTERY_SERVICE that
     * readDeviceBatteryLevel uses, and none of them goes through the BatteryLevelResult check.
     */
    public void readBatteryTimeToEmpty(final OperationCallback<Float> operationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.READ_BATTERY_TIME_TO_EMPTY, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_BATTERY_SERVICE, TIME_TO_EMPTY_CHARACTERISTIC, operationCallback);
    }

    public void readBatteryTimeToFull(final OperationCallback<Float> operationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.READ_BATTERY_TIME_TO_FULL, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_BATTERY_SERVICE, TIME_TO_FULL_CHARACTERISTIC, operationCallback);
    }

    public void readBatteryChargingStatus(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_BATTERY_CHARGING_STATUS, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_BATTERY_SERVICE, CHARGING_STATUS_CHARACTERISTIC, operationCallback);
    }

    public void readBatteryTemperature(final OperationCallback<Float> operationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.READ_BATTERY_TEMPERATURE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_BATTERY_SERVICE, TEMPERATURE_CHARACTERISTIC, operationCallback);
    }

    /**
     * Registered as a Float callback, like time-to-empty, time-to-full and temperature; charging
     * status is the only battery detail read as an Integer.
     */
    public void readBatteryCycleCount(final OperationCallback<Float> operationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.READ_BATTERY_CYCLE_COUNT, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_BATTERY_SERVICE, CHARGE_CYCLE_CHARACTERISTIC, operationCallback);
    }

    /**
     * This configuration serial number is separate from the DEVICE_INFORMATION_SERVICE serial
     * number that readDeviceSerialNumber reads, and only this one has a write method.
     */
    public void readBreathCheckSerialNumber(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_SERIAL_NUMBER_CONFIG, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, SERIAL_NUMBER_CONFIG_CHARACTERISTIC, operationCallback);
    }

    /**
     * The string is encoded with String.getBytes(), the platform default charset (UTF-8 on
     * Android), and exactly those bytes are passed to the write; for example, "AB12" becomes four
     * bytes. A null serialNumber throws NullPointerException after the callback is registered but
     * before any write is issued.
     */
    public void writeBreathCheckSerialNumber(final String serialNumber, final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.WRITE_SERIAL_NUMBER_CONFIG, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, SERIAL_NUMBER_CONFIG_CHARACTERISTIC, serialNumber.getBytes(), operationCallback);
    }

    public void readBootLoaderPartNumber(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_BOOTLOADER_PART_NUMBER, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, BOOTLOADER_PART_NUMBER_CHARACTERISTIC, operationCallback);
    }

    /**
     * Uses the same encoding as writeBreathCheckSerialNumber; the three part-number writes differ
     * only in characteristic and WRITE_ type.
     */
    public void writeBootloaderPartNumber(final String partNumber, final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.WRITE_BOOTLOADER_PART_NUMBER, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, BOOTLOADER_PART_NUMBER_CHARACTERISTIC, partNumber.getBytes(), operationCallback);
    }

    public void readFirmwarePartNumber(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_FIRMWARE_PART_NUMBER, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, FIRMWARE_PART_NUMBER_CHARACTERISTIC, operationCallback);
    }

    public void writeFirmwarePartNumber(final String partNumber, final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.WRITE_FIRMWARE_PART_NUMBER, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, FIRMWARE_PART_NUMBER_CHARACTERISTIC, partNumber.getBytes(), operationCallback);
    }

    public void readAssemblyPartNumber(final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.READ_ASSEMBLY_PART_NUMBER, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, ASSEMBLY_PART_NUMBER_CHARACTERISTIC, operationCallback);
    }

    public void writeAssemblyPartNumber(final String partNumber, final OperationCallback<String> operationCallback) {
        breathCheckDeviceCallbacks.addStringCallback(OperationType.WRITE_ASSEMBLY_PART_NUMBER, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, ASSEMBLY_PART_NUMBER_CHARACTERISTIC, partNumber.getBytes(), operationCallback);
    }

    /**
     * Calibration settings, calibration data, pressure constants and calibration date register
     * through dedicated methods that take no OperationType, and each read and write pair uses the
     * same method. Which READ_ or WRITE_ type each resolves to is decided by
     * breathCheckDeviceCallbacks.
     */
    public void readBracCalibrationSettings(final OperationCallback<FcCalSettings> fcCalSettingsOperationCallback) {
        breathCheckDeviceCallbacks.addFcCalSettingsCallback(fcCalSettingsOperationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC, fcCalSettingsOperationCallback);
    }

    /**
     * The payload comes from fcCalSettings.toByteArray(), so FcCalSettings defines the byte layout
     * that is sent.
     */
    public void writeBracCalibrationSettings(final FcCalSettings fcCalSettings, final OperationCallback<FcCalSettings> fcCalSettingsOperationCallback) {
        breathCheckDeviceCallbacks.addFcCalSettingsCallback(fcCalSettingsOperationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC, fcCalSettings.toByteArray(), fcCalSettingsOperationCallback);
    }

    public void readBracCalibrationData(final OperationCallback<FcCalData> fcCalDataOperationCallback) {
        breathCheckDeviceCallbacks.addFcCalDataCallback(fcCalDataOperationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, BRAC_CALIBRATION_DATA_CHARACTERISTIC, fcCalDataOperationCallback);
    }

    /**
     * fcCalData.toByteArray() supplies the payload, and the callback is typed FcCalData for both
     * the read and the write.
     */
    public void writeBracCalibrationData(final FcCalData fcCalData, final OperationCallback<FcCalData> fcCalDataOperationCallback) {
        breathCheckDeviceCallbacks.addFcCalDataCallback(fcCalDataOperationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, BRAC_CALIBRATION_DATA_CHARACTERISTIC, fcCalData.toByteArray(), fcCalDataOperationCallback);
    }

    public void readMinimumPressure(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_MINIMUM_PRESSURE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, MINIMUM_PRESSURE_CHARACTERISTIC, operationCallback);
    }

    /**
     * The value is encoded into a two-byte array by ConvertUtils.integerToByteArray(value, 2), the
     * same width used for maximum pressure; inactivity time uses four bytes.
     */
    public void writeMinimumPressure(final Integer value, final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_MINIMUM_PRESSURE, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, MINIMUM_PRESSURE_CHARACTERISTIC, ConvertUtils.integerToByteArray(value, 2), operationCallback);
    }

    public void readMaximumPressure(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_MAXIMUM_PRESSURE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, MAXIMUM_PRESSURE_CHARACTERISTIC, operationCallback);
    }

    public void writeMaximumPressure(final Integer value, final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_MAXIMUM_PRESSURE, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, MAXIMUM_PRESSURE_CHARACTERISTIC, ConvertUtils.integerToByteArray(value, 2), operationCallback);
    }

    public void readMinimumBreathVolume(final OperationCallback<Float> operationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.READ_MINIMUM_BREATH_VOLUME, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, MINIMUM_BREATH_VOLUME_CHARACTERISTIC, operationCallback);
    }

    /**
     * ConvertUtils.floatToByteArray alone decides how the float is laid out; this method sets no
     * width.
     */
    public void writeMinimumBreathVolume(final Float value, final OperationCallback<Float> operationCallback) {
        breathCheckDeviceCallbacks.addFloatCallback(OperationType.WRITE_MINIMUM_BREATH_VOLUME, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, MINIMUM_BREATH_VOLUME_CHARACTERISTIC, ConvertUtils.floatToByteArray(value), operationCallback);
    }

    public void readPressureConstants(final OperationCallback<PressureConstants> operationCallback) {
        breathCheckDeviceCallbacks.addPressureConstantsCallback(operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, PRESSURE_CONSTANTS_CHARACTERISTIC, operationCallback);
    }

    /**
     * pressureConstants.toByteArray() supplies the payload, so PressureConstants defines the
     * layout.
     */
    public void writePressureConstants(final PressureConstants pressureConstants, final OperationCallback<PressureConstants> operationCallback) {
        breathCheckDeviceCallbacks.addPressureConstantsCallback(operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, PRESSURE_CONSTANTS_CHARACTERISTIC, pressureConstants.toByteArray(), operationCallback);
    }

    public void readInactivityTime(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_INACTIVITY_TIME, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_CONFIG_SERVICE, INACTIVITY_TIME_CHARACTERISTIC, operationCallback);
    }

    /**
     * Uses a four-byte encoding, twice the width used for the pressure limits.
     */
    public void writeInactivityTime(final Integer value, final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_INACTIVITY_TIME, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_CONFIG_SERVICE, INACTIVITY_TIME_CHARACTERISTIC, ConvertUtils.integerToByteArray(value, 4), operationCallback);
    }

    /**
     * The calibration date lives on BREATH_CHECK_STATUS_SERVICE, not the config service that holds
     * the other calibration characteristics.
     */
    public void readBracCalibrationDate(final OperationCallback<Date> operationCallback) {
        breathCheckDeviceCallbacks.addCalibrationDateCallback(operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_CALIBRATION_DATE_CHARACTERISTIC, operationCallback);
    }

    /**
     * ConvertUtils.dateToByteArray defines how the Date is encoded for the write.
     */
    public void writeBracCalibrationDate(final Date value, final OperationCallback<Date> operationCallback) {
        breathCheckDeviceCallbacks.addCalibrationDateCallback(operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, BRAC_CALIBRATION_DATE_CHARACTERISTIC, ConvertUtils.dateToByteArray(value), operationCallback);
    }

    /**
     * Writes the flag, then 200 ms later asks the BreathCheckAPI singleton to disconnect without
     * waiting for the write result, so the write callback may fire before or after that disconnect
     * is requested. The disconnect is scheduled whether isEnabled is true or false.
     */
    public void writeInitiateDFU(final boolean isEnabled, final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.WRITE_INITIATE_DFU, operationCallback);
        byte[] value = isEnabled ? ENABLE_BYTE_ARRAY : DISABLE_BYTE_ARRAY;
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, INITIATE_DFU_CHARACTERISTIC, value, operationCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Disconnects through the API singleton rather than this instance's own disconnect
                // method.
                BreathCheckAPI.getInstance().disconnect();
            }
        }, COMMAND_DELAY);
    }

    public void readInitiateDFU(final OperationCallback<Integer> operationCallback) {
        breathCheckDeviceCallbacks.addIntegerCallback(OperationType.READ_INITIATE_DFU, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, INITIATE_DFU_CHARACTERISTIC, operationCallback);
    }

    /**
     * Reading and observing the LED state use separate registry types, READ_LED_STATE and
     * OBSERVE_LED_STATE, on the same characteristic.
     */
    public void readLedState(final OperationCallback<LedState> operationCallback) {
        breathCheckDeviceCallbacks.addLedStateCallback(OperationType.READ_LED_STATE, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, LED_STATE_CHARACTERISTIC, operationCallback);
    }

    /**
     * Sends the enum's ordinal as a single byte, so the order of the LedState constants is the
     * wire encoding. For example, the third constant, ordinal 2, is encoded into a one-byte array
     * from 2, so reordering or inserting constants changes what the device receives.
     */
    public void writeLedState(final LedState value, final OperationCallback<LedState> operationCallback) {
        breathCheckDeviceCallbacks.addLedStateCallback(OperationType.WRITE_LED_STATE, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, LED_STATE_CHARACTERISTIC,
                ConvertUtils.integerToByteArray(value.ordinal(), 1), operationCallback);
    }

    public void observeLedState(final OperationCallback<LedState> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addLedStateCallback(OperationType.OBSERVE_LED_STATE, operationCallback);
        observeOperationCallbackList.put(LED_STATE_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(BREATH_CHECK_STATUS_SERVICE, LED_STATE_CHARACTERISTIC, operationCallback);
    }

    public void unObserveLedState(final OperationCallback<LedState> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addLedStateCallback(OperationType.OBSERVE_LED_STATE, operationCallback);
        observeOperationCallbackList.put(LED_STATE_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(BREATH_CHECK_STATUS_SERVICE, LED_STATE_CHARACTERISTIC, operationCallback);
    }

    public void readLedColor(final OperationCallback<LedColor> operationCallback) {
        breathCheckDeviceCallbacks.addLedColorCallback(OperationType.READ_LED_COLOR, operationCallback);
        operationManager.readCharacteristic(BREATH_CHECK_STATUS_SERVICE, LED_COLOR_CHARACTERISTIC, operationCallback);
    }

    /**
     * Uses the same ordinal-as-one-byte encoding as writeLedState, so the order of LedColor's
     * constants also fixes the values sent.
     */
    public void writeLedColor(final LedColor value, final OperationCallback<LedColor> operationCallback) {
        breathCheckDeviceCallbacks.addLedColorCallback(OperationType.WRITE_LED_COLOR, operationCallback);
        operationManager.writeCharacteristic(BREATH_CHECK_STATUS_SERVICE, LED_COLOR_CHARACTERISTIC,
                ConvertUtils.integerToByteArray(value.ordinal(), 1), operationCallback);
    }

    /**
     * Not subscribed automatically on connect; a caller's observe callback replaces any earlier
     * one stored for LED_COLOR_CHARACTERISTIC.
     */
    public void observeLedColor(final OperationCallback<LedColor> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addLedColorCallback(OperationType.OBSERVE_LED_COLOR, operationCallback);
        observeOperationCallbackList.put(LED_COLOR_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(BREATH_CHECK_STATUS_SERVICE, LED_COLOR_CHARACTERISTIC, operationCallback);
    }

    public void unObserveLedColor(final OperationCallback<LedColor> operationCallback, final ObserveOperationCallback observeOperationCallback) {
        breathCheckDeviceCallbacks.addLedColorCallback(OperationType.OBSERVE_LED_COLOR, operationCallback);
        observeOperationCallbackList.put(LED_COLOR_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(BREATH_CHECK_STATUS_SERVICE, LED_COLOR_CHARACTERISTIC, operationCallback);
    }

    /**
     * Decorator used for battery level reads and observations: it filters values on success and
     * forwards failures untouched. Being a static nested class, it holds no reference to any
     * BreathCheckDevice.
     */
    public static class WrappedBatteryLevelCallback implements OperationCallback<Integer> {
        private OperationCallback<Integer> callback;

        /**
         * Stores the target without a null check, so a null callback fails only when a result
         * arrives.
         */
        public WrappedBatteryLevelCallback(OperationCallback<Integer> callback) {
            this.callback = callback;
        }

        /**
         * BatteryLevelResult decides validity. A rejected value produces neither onSuccess nor
         * onFailure, so the caller gets no call at all for that reading.
         */
        @Override
        public void onSuccess(Integer data) {
            // Validate battery reading; invalid readings are dropped
            if (new BatteryLevelResult(data).isValid())
                callback.onSuccess(data);
        }

        @Override
        public void onFailure(OperationError error) {
            callback.onFailure(error);
        }
    }
}
