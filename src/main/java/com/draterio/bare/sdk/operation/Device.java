/*
 * Wraps one Bluetooth LE peripheral found by a scan and turns the app's calls into GATT reads,
 * writes and subscriptions, then turns the results back into typed callbacks. Each public read,
 * write or observe method first registers the caller's callback with deviceCallbacks under an
 * OperationType, or a per-type add method. It then queues the GATT request on the embedded
 * operationManager. When the manager reports a finished read, write or notification, its overrides
 * map the characteristic UUID back to an OperationType and call deviceCallbacks.onSuccess.
 * Connection changes go first to connectCallback and then to apiCallbacks. The connected report is
 * delayed on the main looper, so apiCallbacks has to be set before connecting.
 */
package com.draterio.bare.sdk.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.draterio.bare.sdk.BareAPI;
import com.draterio.bare.sdk.BareAPICallbacks;
import com.draterio.bare.sdk.ConnectCallback;
import com.draterio.bare.sdk.UUIDS;
import com.draterio.bare.sdk.model.BareError;
import com.draterio.bare.sdk.model.BatteryLevelResult;
import com.draterio.bare.sdk.model.CalibrationData;
import com.draterio.bare.sdk.model.DeviceMode;
import com.draterio.bare.sdk.model.FSMState;
import com.draterio.bare.sdk.model.LedColor;
import com.draterio.bare.sdk.model.LedState;
import com.draterio.bare.sdk.model.MemoryStatus;
import com.draterio.bare.sdk.model.SmrLog;
import com.draterio.bare.sdk.utils.ConvertUtils;
import no.nordicsemi.android.error.GattError;
import com.draterio.bare.sdk.utils.Log;

import java.math.BigInteger;
import java.util.Deque;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

/**
 * Defines an instantiated BARE Device. Operations are initiated from this class.
 */
public final class Device {

    /**
     * Log tag for connection and error messages; the read trace in notifyCharacteristicRead logs
     * under its own "DeviceREAD" tag instead.
     */
    private static final String TAG = "Device";
    /**
     * Delay in milliseconds, used twice: to hold back the connected report and to schedule the
     * disconnect after a DFU write. For example, a connection signalled at uptime 10,000 ms is
     * reported at 10,200 ms.
     */
    private static final long COMMAND_DELAY = 200;
    /**
     * One-byte payloads used by writeExitErrorState and writeInitiateDFU: true sends {0x01} and
     * false sends {0x00}. These static arrays are shared by every call, so writing into them would
     * change every later payload.
     */
    private static final byte[] ENABLE_BYTE_ARRAY = {0x01};
    private static final byte[] DISABLE_BYTE_ARRAY = {0x00};

    /**
     * Bound to the main looper, so the delayed connected report and the delayed DFU disconnect
     * always run on the main thread, whatever thread the Bluetooth stack calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the peripheral's hardware address from the scan result. The name in deviceName can be
     * null, because BluetoothDevice.getName returns null when the name is not known.
     */
    private final String deviceId;
    private final String deviceName;
    /**
     * Its address is the identity used by equals and hashCode, and connect opens the GATT
     * connection through it.
     */
    private final BluetoothDevice bluetoothDevice;
    private final Context context;
    /**
     * Registry where the public methods park result callbacks keyed by OperationType;
     * notifyCharacteristicRead, notifyCharacteristicWrite and the notification override look them
     * up through onSuccess.
     */
    private final DeviceCallbacks deviceCallbacks;
    /**
     * Holds one observe-state callback per characteristic UUID. A later put for the same UUID
     * replaces the earlier one. Nothing in this class removes entries, so the last callback given
     * for a UUID keeps receiving enable and disable reports.
     */
    private HashMap<UUID, ObserveOperationCallback> observeOperationCallbackList = new HashMap<>();

    /**
     * Set by setApiCallbacks or connect. The manager overrides call it directly on connect,
     * disconnect, disconnect errors and GATT errors, so it must be non-null before any connection
     * attempt.
     */
    private BareAPICallbacks apiCallbacks;
    /**
     * Default no-op implementation so the connection overrides can call connectCallback
     * unconditionally when the caller never supplied one. connect with a non-null argument or
     * setConnectCallback replaces it.
     */
    private ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void bareDeviceConnected(Device device) {

        }

        @Override
        public void bareDeviceDisconnected(Device device) {

        }

        @Override
        public void bareDeviceFailConned(Device device) {

        }
    };

    /**
     * Anonymous OperationManager bound to this Device. connect passes it to connectGatt as the
     * GATT callback, so these overrides are the only inbound path: every connection, read, write
     * and notification event for this peripheral arrives here and is converted into Device
     * callbacks.
     */
    private final OperationManager operationManager = new OperationManager(this) {

        @Override
        protected Deque<Request> initGatt(BluetoothGatt gatt) {
            // Returns null rather than a deque of setup requests; this Device supplies no initial
            // request queue.
            return null;
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // Reports every gatt as supported without inspecting its services.
            return true;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a success status combined with the connected state logs a connection. A
            // connected state with an error status matches neither branch and goes straight to the
            // super call without a log.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to " + gatt.getDevice().getAddress());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect with a non-success status is treated as a link failure: the hex
                // status is logged and BareError.disconnectedError goes to apiCallbacks. For
                // example, status 133 logs "0x85". A disconnect with a success status is only
                // logged.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, "Error: (0x" + Integer.toHexString(status) + "): " + "GattError");
                    apiCallbacks.onEncounteredError(BareError.disconnectedError());
                }
                Log.i(TAG, "Disconnected from " + gatt.getDevice().getAddress());
            }
            // Called last in every case, so the log and the error report above always come before
            // the manager's own handling of the state change.
            super.onConnectionStateChange(gatt, status, newState);
        }


        // The connected report is posted 200 ms after the manager signals connection, and
        // connectCallback is told before apiCallbacks. A disconnect inside that window cancels it.
        @Override
        void onDeviceConnected() {
            /*
            should add a little bit delay to notify connection process finished.
             */
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // The token passed to postAtTime is this OperationManager instance, not the
                    // Device. It must stay the same object that onDeviceDisconnected passes to
                    // removeCallbacksAndMessages, or pending reports would no longer be cancelled.
                    // The target time uses SystemClock.uptimeMillis because postAtTime measures on
                    // that clock.
                    connectCallback.bareDeviceConnected(Device.this);
                    apiCallbacks.onConnectedToDevice(Device.this);
                }
            }, this, SystemClock.uptimeMillis() + COMMAND_DELAY);
        }

        @Override
        void onDeviceDisconnected() {
            // This runs right away on the calling thread, unlike the delayed connected report,
            // which it cancels if still pending.
            handler.removeCallbacksAndMessages(this);
            // Same order as the connected report: connectCallback first, then apiCallbacks. Both
            // fields are read when this runs, so any replacement made after connect applies here.
            connectCallback.bareDeviceDisconnected(Device.this);
            apiCallbacks.onDisconnectedFromDevice(Device.this);
        }

        @Override
        void onError(String message, int errorCode) {
            // GattError.parse, from the Nordic error library, turns the code into a readable name
            // for the log only; the BareError below keeps the raw code and the manager's message.
            Log.e(TAG, "Error (0x" + Integer.toHexString(errorCode) + "): " + GattError.parse(errorCode));

            /*
                should notify no matter how errors occurred
             */
            final BareError error = new BareError(errorCode, message, BareError.GATT_ERROR);
            // Every error is forwarded, whatever its code, tagged with the BareError.GATT_ERROR
            // kind; filtering is left to the receiver of apiCallbacks.
            apiCallbacks.onEncounteredError(error);
        }

        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Completed reads are dispatched by characteristic UUID through
            // notifyCharacteristicRead, which selects the READ_ operation type.
            notifyCharacteristicRead(characteristic);
        }

        @Override
        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The Device's success dispatch runs before the super call, so registered write
            // callbacks hear about the write before the manager's own post-write handling.
            notifyCharacteristicWrite(characteristic);
            super.onCharacteristicWrite(gatt, characteristic);
        }

        @Override
        void onCharacteristicNotificationsEnabled(boolean enabled, BluetoothGattCharacteristic characteristic) {
            // Looks up the callback that an observe or unObserve method stored for this UUID. A
            // characteristic with nothing stored gets no report, but the super call still runs.
            final ObserveOperationCallback callback = observeOperationCallbackList.get(characteristic.getUuid());
            if (callback != null) callback.onObserveStateChanged(enabled);
            super.onCharacteristicNotificationsEnabled(enabled, characteristic);
        }

        @Override
        void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Six notifiable UUIDs map to OBSERVE_ types here, while the same characteristics map
            // to READ_ types in notifyCharacteristicRead. The callback a value reaches therefore
            // depends on whether it came as a notification or as a read response. Other UUIDs
            // produce no Device callback but still reach super.
            if (characteristic.getUuid().equals(UUIDS.BATTERY_LEVEL_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_BATTERY_LEVEL, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.LED_STATE_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_LED_STATE, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.LED_COLOR_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_LED_COLOR, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.FSM_STATE_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_FSM_STATE, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.ERROR_CODE_CHARACTERISTIC)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_ERROR_CODE, characteristic);
            } else if (characteristic.getUuid().equals(UUIDS.UART_TX_CHARACTERISTIC_UUID)) {
                deviceCallbacks.onSuccess(OperationType.OBSERVE_UART_DATA, characteristic);
            }
            super.onCharacteristicNotified(gatt, characteristic);
        }
    };

    /**
     * Instantiates a new device. A new Device should be instantiated on the scan callback.
     *
     * @param result  Scan result
     * @param context Application context
     */
    public Device(ScanResult result, Context context) {
        // Keeps the application context, so a Device held long-term does not keep an Activity
        // alive. connect passes this context to connectGatt.
        this.context = context.getApplicationContext();
        // Name and address are copied once at construction, so a rename seen in a later scan does
        // not change this object.
        deviceName = result.getDevice().getName();
        deviceId = result.getDevice().getAddress();
        bluetoothDevice = result.getDevice();
        // Each Device gets its own DeviceCallbacks, so callbacks registered on one peripheral are
        // never dispatched for another.
        deviceCallbacks = new DeviceCallbacks();
    }

    /**
     * Overrides the equals method so those instantiated Devices can be compared
     */
    @Override
    public boolean equals(Object obj) {
        // Two Device objects built from separate scan results for the same peripheral compare
        // equal, because only the address strings are compared.
        if (obj instanceof Device) {
            Device compareDevice = (Device) obj;
            return this.bluetoothDevice.getAddress().equals(compareDevice.bluetoothDevice.getAddress());
        } else {
            // A non-Device argument, including null, falls to Object.equals, which compares
            // identity and so returns false here, since this is a Device and the argument is not.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Built from the same address string that equals compares, so equal Devices hash alike and
        // Device can key a HashMap or fill a HashSet without duplicates per peripheral.
        return bluetoothDevice.getAddress().hashCode();
    }

    private void notifyCharacteristicRead(final BluetoothGattCharacteristic characteristic) {
        // Traces every completed read's UUID before dispatch, including UUIDs that match no branch
        // below.
        Log.d("DeviceREAD", characteristic.getUuid().toString());
        // The first branch whose UUID matches selects the operation type, and an unlisted UUID
        // produces no callback at all. A new readable characteristic needs both a branch here and
        // a read method that registers its callback under the same type.
        if (characteristic.getUuid().equals(UUIDS.BATTERY_LEVEL_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_BATTERY_LEVEL, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.MANUFACTURER_NAME_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_DEVICE_MANUFACTURER, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.MODEL_NUMBER_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_MODEL_NUMBER, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.SERIAL_NUMBER_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_SERIAL_NUMBER, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.HARDWARE_REVISION_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_HARDWARE_REVISION, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.FIRMWARE_REVISION_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_FIRMWARE_REVISION, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.SOFTWARE_REVISION_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_SOFTWARE_REVISION, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.TIME_TO_EMPTY_CHARACTERISTIC)) {
            // Time-to-empty, time-to-full, temperature and cycle count are registered by their
            // read methods through addFloatCallback. Charging status is registered as an Integer.
            deviceCallbacks.onSuccess(OperationType.READ_BATTERY_TIME_TO_EMPTY, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.TIME_TO_FULL_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_BATTERY_TIME_TO_FULL, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.CHARGING_STATUS_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_BATTERY_CHARGING_STATUS, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.TEMPERATURE_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_BATTERY_TEMPERATURE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.CHARGE_CYCLE_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_BATTERY_CYCLE_COUNT, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.LED_STATE_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_LED_STATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.LED_COLOR_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_LED_COLOR, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.FSM_STATE_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_FSM_STATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.ERROR_CODE_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_ERROR_CODE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC)) {
            // The exit-error-state characteristic maps to READ_ERROR_STATE, the type
            // readExitErrorState registers under. The error code itself maps to READ_ERROR_CODE.
            deviceCallbacks.onSuccess(OperationType.READ_ERROR_STATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_SERIAL_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_SERIAL, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_BL_FW_PART_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_BL_FW_PART_NUMBER, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_APP_FW_PART_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_APP_FW_PART_NUMBER, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ASSEM_FW_PART_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_ASSEM_FW_PART_NUMBER, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_CALIBRATION_SETTINGS)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_CALIBRATION_SETTINGS, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ALCOHOL_SENS_SERIAL_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_ALCOHOL_SENS_SERIAL_NUMBER, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCT_NO)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_ACCT_NO, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_PROG_NO)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_PROG_NO, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ENCRYPTION_KEY)) {
            // The key and password reads follow the same path as the other config fields;
            // readEncryptionKey registers through addEncryptionKeyOperationCallback, which takes
            // no type argument.
            deviceCallbacks.onSuccess(OperationType.READ_BARE_ENCRYPTION_KEY, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_PASSWORD)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_PASSWORD, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE)) {
            // readBAREDeviceMode registers through addDeviceModeCallback without a type, so the
            // type chosen here must match what that method uses internally.
            deviceCallbacks.onSuccess(OperationType.READ_BARE_DEVICE_MODE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_BLE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_STREAM_MODE_BLE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_USB)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_STREAM_MODE_USB, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_LOG_ON)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_LOG_ON, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_TIME_ZONE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_TIME_ZONE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_SAMPLE_RATE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_ACCEL_SAMPLE_RATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_STEP_RATE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_ACCEL_STEP_RATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_MIDNIGHT_RESET)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_ACCEL_MIDNIGHT_RESET, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_TAP_THRESH)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_ACCEL_TAP_THRESH, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_LED_BLINK_RATE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_LED_BLINK_RATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_HRM_SAMPLE_RATE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_HRM_SAMPLE_RATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_DST)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_DST, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.UART_TX_CHARACTERISTIC_UUID)) {
            // A read of the UART TX characteristic maps to READ_UART_DATA; readUARTData registers
            // through addUartReadCallback, which takes no type argument.
            deviceCallbacks.onSuccess(OperationType.READ_UART_DATA, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_SLEEP_MODE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_SLEEP_MODE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_SLEEP_INTERVAL)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_SLEEP_INTERVAL, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_BATTERY_LOW_WARNING_LEVEL)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_BATTERY_LOW_WARNING_LEVEL, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CRITICAL_SHUTDOWN_LEVEL)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_BATTERY_CRIT_SHUTDOWN, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_LOG_INFO_RATE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_INFO_RATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_SENSOR_MEASURE_ON)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_SENSOR_MEASURE_ON, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_ACC_TEMPERATURE_SAMPLE_RATE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_TEMP_SAMPLE_RATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_LED_CUSTOM_CONFIG_FLAG)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_CUSTOM_CONFIG_FLAG, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BRAC_CALIBRATION_DATA_CHARACTERISTIC)) {
            // Calibration data reads map to READ_BRAC_CALIBRATION_DATA; both
            // readBracCalibrationData and writeBracCalibrationData register through
            // addCalDataCallback without a type.
            deviceCallbacks.onSuccess(OperationType.READ_BRAC_CALIBRATION_DATA, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.MEMORY_STATUS_FLASH)) {
            // FLASH and EEPROM memory status come back under two distinct types, matching the two
            // registration methods used by the two memory-status readers.
            deviceCallbacks.onSuccess(OperationType.READ_MEMORY_STATUS, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.MEMORY_STATUS_EEPROM)) {
            deviceCallbacks.onSuccess(OperationType.READ_MEMORY_STATUS_EEPROM, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.LAST_CALIBRATION_INFO)) {
            deviceCallbacks.onSuccess(OperationType.READ_LAST_CALIBRATION, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.RTC_DATE_AND_TIME)) {
            // The RTC characteristic is read under READ_RTC_DATE_TIME, the type readBARETimestamp
            // registers under.
            deviceCallbacks.onSuccess(OperationType.READ_RTC_DATE_TIME, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.INITIATE_DFU_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.READ_INITIATE_DFU, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_SAMPLE_RATE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_SENS_SAMPLE_RATE, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_NO_OF_SAMPLES_AVERAGE)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_NO_OF_SAMPLE_AVG, characteristic);
        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ENABLED)) {
            deviceCallbacks.onSuccess(OperationType.READ_BARE_SENS_ENABLE, characteristic);
        }
    }

    private void notifyCharacteristicWrite(final BluetoothGattCharacteristic characteristic) {

        // Works like notifyCharacteristicRead for completed writes: the first matching UUID picks
        // the WRITE_ type, and a write to any unlisted UUID, such as one sent through writeData,
        // produces no callback from here.
        if (characteristic.getUuid().equals(UUIDS.INITIATE_DFU_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_INITIATE_DFU, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.LED_STATE_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_LED_STATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.LED_COLOR_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_LED_COLOR, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC)) {
            // Maps to WRITE_ERROR_STATE, the type writeExitErrorState registers under.
            deviceCallbacks.onSuccess(OperationType.WRITE_ERROR_STATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.UART_RX_CHARACTERISTIC_UUID)) {
            // UART data is written to the RX characteristic, while reads and notifications use TX,
            // so only RX appears in this chain.
            deviceCallbacks.onSuccess(OperationType.WRITE_UART_DATA, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_SERIAL_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_SERIAL_NUMBER, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_BL_FW_PART_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_BL_FW_PART_NUMBER, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_APP_FW_PART_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_APP_FW_PART_NUMBER, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ASSEM_FW_PART_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_ASSEM_FW_PART_NUMBER, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_CALIBRATION_SETTINGS)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_CALIBRATION_SETTINGS, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ALCOHOL_SENS_SERIAL_NUMBER)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_ALCOHOL_SENS_SERIAL_NUMBER, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCT_NO)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_ACCT_NO, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_PROG_NO)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_PROG_NO, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ENCRYPTION_KEY)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_ENCRYPTION_KEY, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_PASSWORD)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_PASSWORD, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_DEVICE_MODE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_BLE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_STREAM_MODE_BLE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_USB)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_STREAM_MODE_USB, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_LOG_ON)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_LOG_ON, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_TIME_ZONE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_TIME_ZONE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_SAMPLE_RATE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_ACCEL_SAMPLE_RATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_STEP_RATE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_ACCEL_STEP_RATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_MIDNIGHT_RESET)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_ACCEL_MIDNIGHT_RESET, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_TAP_THRESH)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_ACCEL_TAP_THRESH, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_LED_BLINK_RATE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_LED_BLINK_RATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_HRM_SAMPLE_RATE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_HRM_SAMPLE_RATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_BARE_DST)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_DST, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_NO_OF_SAMPLES_AVERAGE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_NO_OF_SAMPLE_AVG, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_SAMPLE_RATE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_SENS_SAMPLE_RATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ENABLED)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_SENS_ENABLE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ACTION)) {
            // The sensors-action characteristic appears only in this write chain; no read branch
            // or read method exists for it in this class.
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_SENS_ACTION, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_SLEEP_MODE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_SLEEP_MODE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_SLEEP_INTERVAL)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_SLEEP_INTERVAL, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_BATTERY_LOW_WARNING_LEVEL)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_BATTERY_LOW_WARNING_LEVEL, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_CRITICAL_SHUTDOWN_LEVEL)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_BATTERY_CRIT_SHUTDOWN, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_LOG_INFO_RATE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_INFO_RATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_SENSOR_MEASURE_ON)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_SENSOR_MEASURE_ON, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_ACC_TEMPERATURE_SAMPLE_RATE)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_TEMP_SAMPLE_RATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BLE_UUID_LED_CUSTOM_CONFIG_FLAG)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BARE_CUSTOM_CONFIG_FLAG, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.BRAC_CALIBRATION_DATA_CHARACTERISTIC)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_BRAC_CALIBRATION_DATA, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.CLEAR_DATA_LOG)) {
            // Clear and reset commands (data log, calibration history, software reset, parameter
            // reset) appear only here and are write-only in this class.
            deviceCallbacks.onSuccess(OperationType.WRITE_CLEAR_LOG_DATA, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.CLEAR_CALIBRATION_HISTORY)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_CLEAR_CALIBRATION_HISTORY_STATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.SOFTWARE_RESET)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_SOFTWARE_RESET_STATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.PARAMETER_RESET)) {
            deviceCallbacks.onSuccess(OperationType.WRITE_PARAM_RESET_STATE, characteristic);

        } else if (characteristic.getUuid().equals(UUIDS.RTC_DATE_AND_TIME)) {
            // writeBARETimestamp and writeRTCDateAndTimeResetState both write this characteristic
            // and register under WRITE_RTC_DATE_TIME, so this one branch completes both.
            deviceCallbacks.onSuccess(OperationType.WRITE_RTC_DATE_TIME, characteristic);
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        // Returns the peripheral's hardware address, the same value equals and hashCode compare.
        return deviceId;
    }

    public boolean isConnected() {
        // Returns the same connected flag that connect checks before opening a new GATT
        // connection.
        Objects.requireNonNull(operationManager);
        return operationManager.connected;
    }

    public void setApiCallbacks(BareAPICallbacks callbacks) {
        // The overrides read this field at the moment they run, so replacing it while a delayed
        // connected report is pending redirects that report to the new object.
        apiCallbacks = callbacks;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        // Stores the argument as is, including null, whereas connect skips a null ConnectCallback.
        this.connectCallback = connectCallback;
    }

    /**
     * Initiates a connection to that Device.
     *
     * @param callbacks BareAPI Callbacks for the Device to use
     */
    public void connect(BareAPICallbacks callbacks, ConnectCallback connectCallback) {
        // The callbacks are replaced before the connected check, so calling connect on an already
        // connected Device only swaps the listeners and returns.
        setApiCallbacks(callbacks);
        if (connectCallback != null) setConnectCallback(connectCallback);
        if (operationManager.connected) return;
        // autoConnect false makes a direct connection attempt. operationManager is passed as the
        // GATT callback, so all events land in its overrides. The BluetoothGatt handle returned by
        // connectGatt is not kept here.
        bluetoothDevice.connectGatt(context, false, operationManager);
    }

    public void connect(BareAPICallbacks callbacks) {
        // This overload leaves the current connectCallback in place: the no-op default, or
        // whatever an earlier call set.
        setApiCallbacks(callbacks);
        if (operationManager.connected) return;
        bluetoothDevice.connectGatt(context, false, operationManager);
    }

    /**
     * Disconnects a device from connection.
     *
     * @return <b>true</b> if the disconnection was initiated successfully. <b>False</b> if not.
     */
    public boolean disconnect() {
        // Delegates to the manager; the returned boolean is the manager's own result, and the
        // disconnected report arrives later through onDeviceDisconnected.
        return operationManager.disconnect();
    }

    /**
     * Reads BARE's battery level.
     *
     * @param callback Success and failure callbacks.
     */
    public void readDeviceBatteryLevel(OperationCallback<Integer> callback) {
        //Adds a local callback class that can be used in case other operations are interested in this info
        final Device.WrappedBatteryLevelCallback wrappedBatteryLevelCallback = new Device.WrappedBatteryLevelCallback(callback);
        // The same wrapper instance is registered with deviceCallbacks and handed to the manager,
        // so values from either path pass through the BatteryLevelResult check before reaching the
        // caller.
        deviceCallbacks.addIntegerCallback(OperationType.READ_BATTERY_LEVEL, wrappedBatteryLevelCallback);
        operationManager.readCharacteristic(UUIDS.BATTERY_SERVICE, UUIDS.BATTERY_LEVEL_CHARACTERISTIC, wrappedBatteryLevelCallback);
    }

    public void observeDeviceBatteryLevel(OperationCallback<Integer> callback, ObserveOperationCallback observeOperationCallback) {
        //Adds a local callback class that can be used in case other operations are interested in this info
        final Device.WrappedBatteryLevelCallback wrappedBatteryLevelCallback = new Device.WrappedBatteryLevelCallback(callback);
        deviceCallbacks.addIntegerCallback(OperationType.OBSERVE_BATTERY_LEVEL, wrappedBatteryLevelCallback);
        // The observe-state callback is stored before the subscription is queued, because
        // onCharacteristicNotificationsEnabled looks it up by UUID when the manager reports the
        // change.
        observeOperationCallbackList.put(UUIDS.BATTERY_LEVEL_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(UUIDS.BATTERY_SERVICE, UUIDS.BATTERY_LEVEL_CHARACTERISTIC, wrappedBatteryLevelCallback);
    }

    public void unObserveDeviceBatteryLevel(OperationCallback<Integer> callback, ObserveOperationCallback observeOperationCallback) {
        // Unlike observeDeviceBatteryLevel, this registers and passes the caller's callback
        // without the wrapper, so battery values delivered to it skip the BatteryLevelResult
        // check.
        deviceCallbacks.addIntegerCallback(OperationType.OBSERVE_BATTERY_LEVEL, callback);
        // Storing the observe callback again lets the same map lookup report the change in
        // notification state after the unsubscribe.
        observeOperationCallbackList.put(UUIDS.BATTERY_LEVEL_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(UUIDS.BATTERY_SERVICE, UUIDS.BATTERY_LEVEL_CHARACTERISTIC, callback);
    }

    /**
     * Reads the manufacturer name.
     *
     * @param callback Success and failure callbacks.
     */
    public void readManufacturerName(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_DEVICE_MANUFACTURER, callback);
        // Device-information reads all follow one shape: register under the READ_ type that
        // notifyCharacteristicRead selects for this UUID, then queue the read on
        // DEVICE_INFORMATION_SERVICE. The type and the UUID must stay paired.
        operationManager.readCharacteristic(UUIDS.DEVICE_INFORMATION_SERVICE, UUIDS.MANUFACTURER_NAME_CHARACTERISTIC, callback);
    }

    /**
     * Reads the model number.
     *
     * @param callback Success and failure callbacks.
     */
    public void readModelNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_MODEL_NUMBER, callback);
        operationManager.readCharacteristic(UUIDS.DEVICE_INFORMATION_SERVICE, UUIDS.MODEL_NUMBER_CHARACTERISTIC, callback);
    }

    /**
     * Reads the device serial number.
     *
     * @param callback Success and failure callbacks.
     */
    public void readDeviceSerialNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_SERIAL_NUMBER, callback);
        operationManager.readCharacteristic(UUIDS.DEVICE_INFORMATION_SERVICE, UUIDS.SERIAL_NUMBER_CHARACTERISTIC, callback);
    }

    /**
     * Reads the device hardware revision.
     *
     * @param callback Success and failure callbacks.
     */
    public void readHardwareRevision(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_HARDWARE_REVISION, callback);
        operationManager.readCharacteristic(UUIDS.DEVICE_INFORMATION_SERVICE, UUIDS.HARDWARE_REVISION_CHARACTERISTIC, callback);
    }

    /**
     * Reads the device firmware revision.
     *
     * @param callback Success and failure callbacks.
     */
    public void readFirmwareRevision(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_FIRMWARE_REVISION, callback);
        operationManager.readCharacteristic(UUIDS.DEVICE_INFORMATION_SERVICE, UUIDS.FIRMWARE_REVISION_CHARACTERISTIC, callback);
    }

    /**
     * Reads the device software revision.
     *
     * @param callback Success and failure callbacks.
     */
    public void readSoftwareRevision(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_SOFTWARE_REVISION, callback);
        operationManager.readCharacteristic(UUIDS.DEVICE_INFORMATION_SERVICE, UUIDS.SOFTWARE_REVISION_CHARACTERISTIC, callback);
    }

    /**
     * Reads the device Finite State Machine state.
     *
     * @param callback Success and failure callbacks.
     */
    public void readFsmState(OperationCallback<FSMState> callback) {
        deviceCallbacks.addFsmStateCallback(OperationType.READ_FSM_STATE, callback);
        // FSM state, error code, LED and DFU reads go to BARE_STATUS_SERVICE, while configuration
        // values use BARE_CONFIG_SERVICE.
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.FSM_STATE_CHARACTERISTIC, callback);
    }

    public void observeFsmState(OperationCallback<FSMState> callback, ObserveOperationCallback observeOperationCallback) {
        deviceCallbacks.addFsmStateCallback(OperationType.OBSERVE_FSM_STATE, callback);
        // Stored before observeCharacteristic for the same reason as in observeDeviceBatteryLevel:
        // the enabled report needs the map entry.
        observeOperationCallbackList.put(UUIDS.FSM_STATE_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.FSM_STATE_CHARACTERISTIC, callback);
    }

    public void unObserveFsmState(OperationCallback<FSMState> callback, ObserveOperationCallback observeOperationCallback) {
        // Unsubscribing registers the callback under OBSERVE_FSM_STATE again, the same type
        // notifications for this UUID are dispatched under.
        deviceCallbacks.addFsmStateCallback(OperationType.OBSERVE_FSM_STATE, callback);
        observeOperationCallbackList.put(UUIDS.FSM_STATE_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.FSM_STATE_CHARACTERISTIC, callback);
    }

    /**
     * Reads the current device error code.
     *
     * @param callback Success and failure callbacks.
     */
    public void readErrorCode(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_ERROR_CODE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.ERROR_CODE_CHARACTERISTIC, callback);
    }

    public void observeErrorCode(OperationCallback<Integer> callback, ObserveOperationCallback observeOperationCallback) {
        deviceCallbacks.addIntegerCallback(OperationType.OBSERVE_ERROR_CODE, callback);
        // The error-code observer is stored under the UUID that
        // onCharacteristicNotificationsEnabled receives for this characteristic.
        observeOperationCallbackList.put(UUIDS.ERROR_CODE_CHARACTERISTIC, observeOperationCallback);
        operationManager.observeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.ERROR_CODE_CHARACTERISTIC, callback);
    }

    public void unObserveErrorCode(OperationCallback<Integer> callback, ObserveOperationCallback observeOperationCallback) {
        deviceCallbacks.addIntegerCallback(OperationType.OBSERVE_ERROR_CODE, callback);
        observeOperationCallbackList.put(UUIDS.ERROR_CODE_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.ERROR_CODE_CHARACTERISTIC, callback);
    }

    /**
     * Reads the current device error state.
     *
     * @param callback Success and failure callbacks.
     */
    public void readExitErrorState(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_ERROR_STATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC, callback);
    }

    /**
     * Attempts to write the device error state.
     *
     * @param enabled  True or false depending on the desired error state
     * @param callback Success and failure callbacks.
     */
    public void writeExitErrorState(boolean enabled, OperationCallback<Integer> callback) {
        // Registered under WRITE_ERROR_STATE, the type notifyCharacteristicWrite selects for the
        // exit-error-state UUID.
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_ERROR_STATE, callback);
        byte[] byteArray;
        if (enabled) {
            byteArray = ENABLE_BYTE_ARRAY;
        } else {
            byteArray = DISABLE_BYTE_ARRAY;
        }
        // Whichever array was chosen, the write always carries exactly one byte: 0x01 for true,
        // 0x00 for false.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC, byteArray, callback);
    }

    /**
     * Reads the device time to empty the battery.
     *
     * @param callback Success and failure callbacks.
     */
    public void readBatteryTimeToEmpty(OperationCallback<Float> callback) {
        deviceCallbacks.addFloatCallback(OperationType.READ_BATTERY_TIME_TO_EMPTY, callback);
        // Time-to-empty is delivered as a Float through addFloatCallback, like time-to-full,
        // temperature and cycle count.
        operationManager.readCharacteristic(UUIDS.BARE_BATTERY_SERVICE, UUIDS.TIME_TO_EMPTY_CHARACTERISTIC, callback);
    }

    /**
     * Reads the device time to full charge the battery.
     *
     * @param callback Success and failure callbacks.
     */
    public void readBatteryTimeToFull(OperationCallback<Float> callback) {
        deviceCallbacks.addFloatCallback(OperationType.READ_BATTERY_TIME_TO_FULL, callback);
        operationManager.readCharacteristic(UUIDS.BARE_BATTERY_SERVICE, UUIDS.TIME_TO_FULL_CHARACTERISTIC, callback);
    }

    /**
     * Reads if the device is currently charging the battery or not.
     *
     * @param callback Success and failure callbacks.
     */
    public void readBatteryChargingStatus(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BATTERY_CHARGING_STATUS, callback);
        operationManager.readCharacteristic(UUIDS.BARE_BATTERY_SERVICE, UUIDS.CHARGING_STATUS_CHARACTERISTIC, callback);
    }

    /**
     * Reads the device battery temperature.
     *
     * @param callback Success and failure callbacks.
     */
    public void readBatteryTemperature(OperationCallback<Float> callback) {
        deviceCallbacks.addFloatCallback(OperationType.READ_BATTERY_TEMPERATURE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_BATTERY_SERVICE, UUIDS.TEMPERATURE_CHARACTERISTIC, callback);
    }

    /**
     * Reads the number of battery recharges the device has gone through
     *
     * @param callback Success and failure callbacks.
     */
    public void readBatteryCycleCount(OperationCallback<Float> callback) {
        deviceCallbacks.addFloatCallback(OperationType.READ_BATTERY_CYCLE_COUNT, callback);
        operationManager.readCharacteristic(UUIDS.BARE_BATTERY_SERVICE, UUIDS.CHARGE_CYCLE_CHARACTERISTIC, callback);
    }

    public void readBracCalibrationData(OperationCallback<CalibrationData> callback) {
        // Read and write both register through addCalDataCallback, which takes no operation type.
        deviceCallbacks.addCalDataCallback(callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BRAC_CALIBRATION_DATA_CHARACTERISTIC, callback);
    }

    public void writeBracCalibrationData(CalibrationData value, OperationCallback<CalibrationData> callback) {
        deviceCallbacks.addCalDataCallback(callback);
        // value must be non-null; its own toByteArray produces the payload written to the
        // calibration characteristic.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BRAC_CALIBRATION_DATA_CHARACTERISTIC, value.toByteArray(), callback);
    }

    /**
     * Attempts to initiate a Device Firmware Update (DFU) process for the BARE.
     *
     * @param enabled  True or false depending on the desired DFU state
     * @param callback Success and failure callbacks.
     */
    public void writeInitiateDFU(boolean enabled, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_INITIATE_DFU, callback);
        byte[] byteArray;
        if (enabled) {
            byteArray = ENABLE_BYTE_ARRAY;
        } else {
            byteArray = DISABLE_BYTE_ARRAY;
        }
        // The write is only queued here; the disconnect below is scheduled right away, whether the
        // write succeeds or not.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.INITIATE_DFU_CHARACTERISTIC, byteArray, callback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Disconnects through the BareAPI singleton rather than this Device's disconnect.
                // Because postDelayed is called without a token, removeCallbacksAndMessages in
                // onDeviceDisconnected does not cancel it.
                BareAPI.getInstance().disconnect();
            }
        }, COMMAND_DELAY);
    }

    /**
     * Reads the DFU state.
     *
     * @param callback Success and failure callbacks.
     */
    public void readInitiateDFU(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_INITIATE_DFU, callback);
        // Reads the same DFU characteristic that writeInitiateDFU writes, under READ_INITIATE_DFU.
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.INITIATE_DFU_CHARACTERISTIC, callback);
    }

    /**
     * Reads the current device LED State
     *
     * @param callback Success and failure callbacks.
     */
    public void readLedState(OperationCallback<LedState> callback) {
        deviceCallbacks.addLedStateCallback(OperationType.READ_LED_STATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LED_STATE_CHARACTERISTIC, callback);
    }

    /**
     * Attempts to write the device LED State.
     *
     * @param newValue New LED state
     * @param callback Success and failure callbacks.
     */
    public void writeLedState(LedState newValue, OperationCallback<LedState> callback) {
        deviceCallbacks.addLedStateCallback(OperationType.WRITE_LED_STATE, callback);
        // The state goes out as its enum ordinal in one byte. For example, the third LedState
        // constant has ordinal 2 and writes 2, so reordering the LedState constants changes what
        // the device receives.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LED_STATE_CHARACTERISTIC,
                ConvertUtils.integerToByteArray(newValue.ordinal(), 1), callback);

    }

    public void observeLedState(OperationCallback<LedState> callback, ObserveOperationCallback observeOperationCallback) {
        deviceCallbacks.addLedStateCallback(OperationType.OBSERVE_LED_STATE, callback);
        observeOperationCallbackList.put(UUIDS.LED_STATE_CHARACTERISTIC, observeOperationCallback);
        // LED state can be read, written and observed. Notifications arrive as OBSERVE_LED_STATE,
        // separate from the READ_ and WRITE_ registrations.
        operationManager.observeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LED_STATE_CHARACTERISTIC, callback);
    }

    public void unObserveLedState(OperationCallback<LedState> callback, ObserveOperationCallback observeOperationCallback) {
        deviceCallbacks.addLedStateCallback(OperationType.OBSERVE_LED_STATE, callback);
        observeOperationCallbackList.put(UUIDS.LED_STATE_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LED_STATE_CHARACTERISTIC, callback);
    }

    /**
     * Reads the device LED color.
     *
     * @param callback Success and failure callbacks.
     */
    public void readLedColor(OperationCallback<LedColor> callback) {
        deviceCallbacks.addLedColorCallback(OperationType.READ_LED_COLOR, callback);
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LED_COLOR_CHARACTERISTIC, callback);
    }

    /**
     * Attempts to write a new device LED color.
     *
     * @param newValue The new LED color desired
     * @param callback Success and failure callbacks.
     */
    public void writeLedColor(LedColor newValue, OperationCallback<LedColor> callback) {
        deviceCallbacks.addLedColorCallback(OperationType.WRITE_LED_COLOR, callback);
        // Encoded the same way as LED state, one byte holding the ordinal, so LedColor declaration
        // order defines the values sent.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LED_COLOR_CHARACTERISTIC,
                ConvertUtils.integerToByteArray(newValue.ordinal(), 1), callback);

    }

    public void observeLedColor(OperationCallback<LedColor> callback, ObserveOperationCallback observeOperationCallback) {
        deviceCallbacks.addLedColorCallback(OperationType.OBSERVE_LED_COLOR, callback);
        observeOperationCallbackList.put(UUIDS.LED_COLOR_CHARACTERISTIC, observeOperationCallback);
        // Stored under LED_COLOR_CHARACTERISTIC first, so the enabled report for this subscription
        // finds its callback.
        operationManager.observeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LED_COLOR_CHARACTERISTIC, callback);
    }

    public void unObserveLedColor(OperationCallback<LedColor> callback, ObserveOperationCallback observeOperationCallback) {
        deviceCallbacks.addLedColorCallback(OperationType.OBSERVE_LED_COLOR, callback);
        observeOperationCallbackList.put(UUIDS.LED_COLOR_CHARACTERISTIC, observeOperationCallback);
        operationManager.unObserveCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LED_COLOR_CHARACTERISTIC, callback);
    }

    public void observeUARTData(OperationCallback<SmrLog> callback, ObserveOperationCallback observeOperationCallback) {
        // UART observation uses the manager's dedicated method, which takes no service or
        // characteristic UUIDs, and registers an SmrLog callback through addUartObserverCallback.
        deviceCallbacks.addUartObserverCallback(callback);
        observeOperationCallbackList.put(UUIDS.UART_TX_CHARACTERISTIC_UUID, observeOperationCallback);
        operationManager.observeUARTDataCharacteristic(callback);
    }

    public void unObserveUARTData(OperationCallback<String> callback, ObserveOperationCallback observeOperationCallback) {
        // Unsubscribing registers a String callback under OBSERVE_UART_DATA rather than through
        // addUartObserverCallback, so the two methods register different callback types.
        deviceCallbacks.addStringCallback(OperationType.OBSERVE_UART_DATA, callback);
        observeOperationCallbackList.put(UUIDS.UART_TX_CHARACTERISTIC_UUID, observeOperationCallback);
        operationManager.unobserveUARTDataCharacteristic(callback);
    }

    public void readUARTData(OperationCallback<String> callback) {
        deviceCallbacks.addUartReadCallback(callback);
        // Reads the TX characteristic, the same one observeUARTData subscribes to, so UART data
        // can be polled as well as streamed.
        operationManager.readCharacteristic(UUIDS.BARE_UART_SERVICE, UUIDS.UART_TX_CHARACTERISTIC_UUID, callback);
    }

    public void writeUARTData(String data, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_UART_DATA, callback);
        // data.getBytes uses the platform default charset, which is UTF-8 on Android. For example,
        // "AB" becomes two bytes. No length prefix or terminator is added.
        operationManager.writeCharacteristic(UUIDS.BARE_UART_SERVICE, UUIDS.UART_RX_CHARACTERISTIC_UUID, data.getBytes(), callback);
    }

    public void writeBARESerialNumber(String value, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_BARE_SERIAL_NUMBER, callback);
        // String configuration fields are written as their raw getBytes output with no padding or
        // terminator; the write length equals the encoded string length.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_SERIAL_NUMBER, value.getBytes(), callback);
    }

    public void readBARESerialNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BARE_SERIAL, callback);
        // Reads back the same config characteristic under READ_BARE_SERIAL, the type
        // notifyCharacteristicRead selects for it.
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_SERIAL_NUMBER, callback);
    }

    public void writeBLFirmwarePartNumber(String value, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_BARE_BL_FW_PART_NUMBER, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_BL_FW_PART_NUMBER, value.getBytes(), callback);
    }

    public void readBLFirmwarePartNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BARE_BL_FW_PART_NUMBER, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_BL_FW_PART_NUMBER, callback);
    }

    public void writeAppFirmwarePartNumber(String value, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_BARE_APP_FW_PART_NUMBER, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_APP_FW_PART_NUMBER, value.getBytes(), callback);
    }

    public void readAppFirmwarePartNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BARE_APP_FW_PART_NUMBER, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_APP_FW_PART_NUMBER, callback);
    }

    public void writeASSEMFirmwarePartNumber(String value, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_BARE_ASSEM_FW_PART_NUMBER, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ASSEM_FW_PART_NUMBER, value.getBytes(), callback);
    }

    public void readASSEMFirmwarePartNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BARE_ASSEM_FW_PART_NUMBER, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ASSEM_FW_PART_NUMBER, callback);
    }

    public void writeAlcoholSensorSerialNumber(String value, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_BARE_ALCOHOL_SENS_SERIAL_NUMBER, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ALCOHOL_SENS_SERIAL_NUMBER, value.getBytes(), callback);
    }

    public void readAlcoholSensorSerialNumber(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BARE_ALCOHOL_SENS_SERIAL_NUMBER, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ALCOHOL_SENS_SERIAL_NUMBER, callback);
    }

    public void writeAcctNo(String value, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_BARE_ACCT_NO, callback);
        // Account and program numbers travel as plain strings in both directions, registered
        // through addStringCallback.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCT_NO, value.getBytes(), callback);
    }

    public void readAcctNo(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BARE_ACCT_NO, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCT_NO, callback);
    }

    public void writeBAREProgramNo(String value, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_BARE_PROG_NO, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_PROG_NO, value.getBytes(), callback);
    }

    public void readBAREProgramNo(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BARE_PROG_NO, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_PROG_NO, callback);
    }

    public void writeEncryptionKey(BigInteger value, OperationCallback<BigInteger> callback) {
        deviceCallbacks.addEncryptionKeyOperationCallback(callback);
        // BigInteger.toByteArray gives the minimal big-endian two's-complement form, so the
        // payload length varies with the value. For example, 255 becomes {0x00, 0xFF} because of
        // the sign bit, and 256 becomes {0x01, 0x00}.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ENCRYPTION_KEY, value.toByteArray(), callback);
    }

    public void readEncryptionKey(OperationCallback<BigInteger> callback) {
        deviceCallbacks.addEncryptionKeyOperationCallback(callback);
        // The read shares addEncryptionKeyOperationCallback with the write; the value arrives
        // through the BigInteger-typed callback.
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ENCRYPTION_KEY, callback);
    }

    public void writeBAREPassword(String value, OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.WRITE_BARE_PASSWORD, callback);
        // Sent like the other string fields, as raw getBytes output.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_PASSWORD, value.getBytes(), callback);
    }

    public void readBAREPassword(OperationCallback<String> callback) {
        deviceCallbacks.addStringCallback(OperationType.READ_BARE_PASSWORD, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_PASSWORD, callback);
    }

    public void writeBAREDeviceMode(DeviceMode value, OperationCallback<DeviceMode> callback) {
        deviceCallbacks.addDeviceModeCallback(callback);
        // Device mode goes out as its ordinal in one byte, so the declaration order of DeviceMode
        // constants fixes the values the peripheral receives.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE,
                ConvertUtils.integerToByteArray(value.ordinal(), 1), callback);
    }

    public void readBAREDeviceMode(OperationCallback<DeviceMode> callback) {
        deviceCallbacks.addDeviceModeCallback(callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE, callback);
    }

    public void writeStreamModeBLE(Boolean enabled, OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_BARE_STREAM_MODE_BLE, callback);
        // Booleans go out as 1 or 0 at width 1. The parameter is a boxed Boolean, so passing null
        // throws a NullPointerException when it is unboxed.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_BLE,
                ConvertUtils.integerToByteArray(enabled ? 1 : 0, 1), callback);
    }

    public void readStreamModeBLE(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.READ_BARE_STREAM_MODE_BLE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_BLE, callback);
    }

    public void writeStreamingModeUSB(Boolean enabled, OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_BARE_STREAM_MODE_USB, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_USB,
                ConvertUtils.integerToByteArray(enabled ? 1 : 0, 1), callback);
    }

    public void readStreamingModeUSB(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.READ_BARE_STREAM_MODE_USB, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_USB, callback);
    }

    public void writeBARELoggingOn(Boolean enabled, OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_BARE_LOG_ON, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_LOG_ON,
                ConvertUtils.integerToByteArray(enabled ? 1 : 0, 1), callback);
    }

    public void readBARELoggingOn(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.READ_BARE_LOG_ON, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_LOG_ON, callback);
    }

    public void writeTimeZone(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_TIME_ZONE, callback);
        // Time zone is converted at width 2, while accelerometer rates use 4 and DST uses 1. The
        // width passed must match what the characteristic expects.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_TIME_ZONE, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readTimeZone(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_TIME_ZONE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_TIME_ZONE, callback);
    }

    public void writeSensorSampleRate(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_SENS_SAMPLE_RATE, callback);
        // The sensor sample rate and sample-count-to-average are both sent at width 2 to
        // BARE_CONFIG_SERVICE.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_SENSORS_SAMPLE_RATE, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readSensorSampleRate(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_SENS_SAMPLE_RATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_SENSORS_SAMPLE_RATE, callback);
    }

    public void writeSensorSamplesToAverage(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_NO_OF_SAMPLE_AVG, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_NO_OF_SAMPLES_AVERAGE, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readSensorSamplesToAverage(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_NO_OF_SAMPLE_AVG, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_NO_OF_SAMPLES_AVERAGE, callback);
    }

    public void writeAccSampleRate(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_ACCEL_SAMPLE_RATE, callback);
        // Accelerometer sample and step rates are sent at width 4, unlike the width-2 sensor
        // rates.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_SAMPLE_RATE, ConvertUtils.integerToByteArray(value, 4), callback);
    }

    public void readAccSampleRate(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_ACCEL_SAMPLE_RATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_SAMPLE_RATE, callback);
    }

    public void writeAccStepRate(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_ACCEL_STEP_RATE, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_STEP_RATE, ConvertUtils.integerToByteArray(value, 4), callback);
    }

    public void readAccStepRate(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_ACCEL_STEP_RATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_STEP_RATE, callback);
    }

    public void writeBareAccelMidnightReset(Boolean enabled, OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_BARE_ACCEL_MIDNIGHT_RESET, callback);
        // The midnight-reset flag is one byte, 1 or 0, like the stream-mode and logging flags.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_MIDNIGHT_RESET,
                ConvertUtils.integerToByteArray(enabled ? 1 : 0, 1), callback);
    }

    public void readAccMidnightReset(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.READ_BARE_ACCEL_MIDNIGHT_RESET, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_MIDNIGHT_RESET, callback);
    }

    public void writeAccTapThresh(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_ACCEL_TAP_THRESH, callback);
        // Tap threshold, LED blink rate and HRM sample rate all use width 2.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_TAP_THRESH, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readAccTapThresh(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_ACCEL_TAP_THRESH, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_TAP_THRESH, callback);
    }

    public void writeLedBlinkRate(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_LED_BLINK_RATE, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_LED_BLINK_RATE, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readLedBlinkRate(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_LED_BLINK_RATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_LED_BLINK_RATE, callback);
    }

    public void writeHRMSampleRate(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_HRM_SAMPLE_RATE, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_HRM_SAMPLE_RATE, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readHRMSampleRate(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_HRM_SAMPLE_RATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_HRM_SAMPLE_RATE, callback);
    }

    public void writeBARETimestamp(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_RTC_DATE_TIME, callback);
        // Writes the RTC characteristic on BARE_STATUS_SERVICE at width 4, the same write as
        // writeRTCDateAndTimeResetState; both complete under WRITE_RTC_DATE_TIME.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.RTC_DATE_AND_TIME, ConvertUtils.integerToByteArray(value, 4), callback);
    }

    public void readBARETimestamp(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_RTC_DATE_TIME, callback);
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.RTC_DATE_AND_TIME, callback);
    }

    public void writeBareDST(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_DST, callback);
        // DST goes out at width 1.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_DST, ConvertUtils.integerToByteArray(value, 1), callback);
    }

    public void readBareDST(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_DST, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_BARE_DST, callback);
    }

    public void writeData(OperationType operationType, byte[] value, UUID serviceUUID, UUID characteristicUUID, OperationCallback<byte[]> callback) {
        // Success is dispatched under the type notifyCharacteristicWrite picks from
        // characteristicUUID, so operationType should be that same type. A UUID missing from that
        // chain gets no success dispatch from deviceCallbacks.
        deviceCallbacks.addByteCallback(operationType, callback);
        operationManager.writeCharacteristic(serviceUUID, characteristicUUID, value, callback);
    }

    public void writeSensorAction(Boolean enabled, OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_BARE_SENS_ACTION, callback);
        // The sensor-action flag is sent at width 2, unlike the one-byte stream and logging flags,
        // even though it is also 1 or 0.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ACTION,
                ConvertUtils.integerToByteArray(enabled ? 1 : 0, 2), callback);
    }

    public void writeSleepModeEnable(Boolean enabled, OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_BARE_SLEEP_MODE, callback);
        // Sleep mode is also a boolean sent at width 2, while the one-byte flags use width 1.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_SLEEP_MODE,
                ConvertUtils.integerToByteArray(enabled ? 1 : 0, 2), callback);
    }

    public void readSleepModeEnable(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.READ_BARE_SLEEP_MODE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_SLEEP_MODE, callback);
    }

    public void writeSleepInterval(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_SLEEP_INTERVAL, callback);
        // The sleep interval and both battery thresholds below use width 2.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_SLEEP_INTERVAL, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readSleepInterval(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_SLEEP_INTERVAL, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_SLEEP_INTERVAL, callback);
    }

    public void writeBatteryLowLevelWarning(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_BATTERY_LOW_WARNING_LEVEL, callback);
        // The low-warning level shares width 2 with the critical shutdown level, each on its own
        // characteristic.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_BATTERY_LOW_WARNING_LEVEL, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readBatteryLowLevelWarning(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_BATTERY_LOW_WARNING_LEVEL, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_BATTERY_LOW_WARNING_LEVEL, callback);
    }

    public void writeBatteryCriticalShutdownLevel(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_BATTERY_CRIT_SHUTDOWN, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CRITICAL_SHUTDOWN_LEVEL, ConvertUtils.integerToByteArray(value, 2), callback);
    }

    public void readBatteryCriticalShutdownLevel(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_BATTERY_CRIT_SHUTDOWN, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CRITICAL_SHUTDOWN_LEVEL, callback);
    }

    public void writeLogBatteryInfoRate(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_INFO_RATE, callback);
        // The battery-info logging rate is sent at width 4.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_LOG_INFO_RATE, ConvertUtils.integerToByteArray(value, 4), callback);
    }

    public void readLogBatteryInfoRate(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_INFO_RATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_LOG_INFO_RATE, callback);
    }

    public void writeMeasurementEnable(Boolean enabled, OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_BARE_SENSOR_MEASURE_ON, callback);
        // The measurement-enable flag is one byte, 1 or 0.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_SENSOR_MEASURE_ON,
                ConvertUtils.integerToByteArray(enabled ? 1 : 0, 1), callback);
    }

    public void readMeasurementEnable(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.READ_BARE_SENSOR_MEASURE_ON, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_SENSOR_MEASURE_ON, callback);
    }

    public void writeAccelerometerTemperatureSampleRate(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_TEMP_SAMPLE_RATE, callback);
        // The accelerometer temperature sample rate and the LED custom config flags use width 4.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_ACC_TEMPERATURE_SAMPLE_RATE, ConvertUtils.integerToByteArray(value, 4), callback);
    }

    public void readAccelerometerTemperatureSampleRate(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_TEMP_SAMPLE_RATE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_ACC_TEMPERATURE_SAMPLE_RATE, callback);
    }

    public void writeLEDCustomConfigFlags(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_CUSTOM_CONFIG_FLAG, callback);
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_LED_CUSTOM_CONFIG_FLAG, ConvertUtils.integerToByteArray(value, 4), callback);
    }

    public void readLEDCustomConfigFlags(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_CUSTOM_CONFIG_FLAG, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_LED_CUSTOM_CONFIG_FLAG, callback);
    }

    public void readMemoryStatusFLASHState(OperationCallback<MemoryStatus> callback) {
        // FLASH and EEPROM status use separate registration methods, matching the separate READ_
        // types notifyCharacteristicRead picks for the two UUIDs.
        deviceCallbacks.addMemoryStatusOperationCallback(callback);
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.MEMORY_STATUS_FLASH, callback);
    }

    public void readMemoryStatusEEPROMState(OperationCallback<MemoryStatus> callback) {
        deviceCallbacks.addMemoryStatusEEPROMOperationCallback(callback);
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.MEMORY_STATUS_EEPROM, callback);
    }

    public void readLastCalibrationInfo(OperationCallback<String> callback) {
        // Last calibration info is read-only here and arrives as a String under
        // READ_LAST_CALIBRATION.
        deviceCallbacks.addStringCallback(OperationType.READ_LAST_CALIBRATION, callback);
        operationManager.readCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.LAST_CALIBRATION_INFO, callback);
    }

    public void writeClearDataLogsState(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_CLEAR_LOG_DATA, callback);
        // Takes no value: it always writes the constant 1 at width 2. The callback is
        // Boolean-typed and registered under WRITE_CLEAR_LOG_DATA.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.CLEAR_DATA_LOG,
                ConvertUtils.integerToByteArray(1, 2), callback);
    }

    public void writeClearCalibrationHistoryState(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_CLEAR_CALIBRATION_HISTORY_STATE, callback);
        // Same fixed payload, 1 at width 2, as the other clear and reset commands.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.CLEAR_CALIBRATION_HISTORY,
                ConvertUtils.integerToByteArray(1, 2), callback);
    }

    public void writeSoftwareResetState(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_SOFTWARE_RESET_STATE, callback);
        // The software reset is sent the same way as the other commands, with the constant 1 at
        // width 2.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.SOFTWARE_RESET,
                ConvertUtils.integerToByteArray(1, 2), callback);
    }

    public void writeParameterResetState(OperationCallback<Boolean> callback) {
        deviceCallbacks.addBooleanCallback(OperationType.WRITE_PARAM_RESET_STATE, callback);
        // The parameter reset uses the same fixed width-2 payload of 1.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.PARAMETER_RESET,
                ConvertUtils.integerToByteArray(1, 2), callback);
    }

    public void writeRTCDateAndTimeResetState(Integer value, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_RTC_DATE_TIME, callback);
        // Identical payload and type to writeBARETimestamp: value at width 4 on the RTC
        // characteristic, completing under WRITE_RTC_DATE_TIME.
        operationManager.writeCharacteristic(UUIDS.BARE_STATUS_SERVICE, UUIDS.RTC_DATE_AND_TIME, ConvertUtils.integerToByteArray(value, 4), callback);
    }

    public void writeSensorsEnabled(Boolean enabled, OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.WRITE_BARE_SENS_ENABLE, callback);
        // True writes 0x0F and false writes 0x00, one byte either way. readSensorsEnabled returns
        // the stored value as a plain Integer.
        operationManager.writeCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ENABLED,
                ConvertUtils.integerToByteArray(enabled ? 0x0F : 0x00, 1), callback);
    }

    public void readSensorsEnabled(OperationCallback<Integer> callback) {
        deviceCallbacks.addIntegerCallback(OperationType.READ_BARE_SENS_ENABLE, callback);
        operationManager.readCharacteristic(UUIDS.BARE_CONFIG_SERVICE, UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ENABLED, callback);
    }


    /**
     * This class can be used when other operations are interested in this info.
     */
    public static class WrappedBatteryLevelCallback implements OperationCallback<Integer> {
        /**
         * The caller's callback; every result that passes the check, and every failure, is
         * forwarded to it.
         */
        private OperationCallback<Integer> callback;

        public WrappedBatteryLevelCallback(OperationCallback<Integer> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Integer value) {
            // A value that fails BatteryLevelResult.isValid is dropped: the caller gets neither
            // onSuccess nor onFailure for that reading.
            final BatteryLevelResult result = new BatteryLevelResult(value);
            if (result.isValid()) callback.onSuccess(value);
        }

        @Override
        public void onFailure(OperationError e) {
            // Failures bypass the validity check and are forwarded unchanged.
            callback.onFailure(e);
        }
    }
}
