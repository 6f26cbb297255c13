/*
 * Routes each completed GATT result to the callback registered for its OperationType. onSuccess
 * switches on the type's operation class. String, integer, float and boolean results are looked up
 * in per-class maps and decoded from offset 0, while custom results go to single-slot fields and
 * are parsed into model objects or enum constants. After that typed dispatch, any raw-byte
 * callback for the same type also receives the unparsed value. String and byte callbacks are
 * removed after one delivery, whereas the others stay until a later registration replaces them.
 */
package com.draterio.bare.sdk.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bare.sdk.model.CalibrationData;
import com.draterio.bare.sdk.model.CalibrationSettings;
import com.draterio.bare.sdk.model.DeviceMode;
import com.draterio.bare.sdk.model.FSMState;
import com.draterio.bare.sdk.model.FcCalSettings;
import com.draterio.bare.sdk.model.LedColor;
import com.draterio.bare.sdk.model.LedState;
import com.draterio.bare.sdk.model.MemoryStatus;
import com.draterio.bare.sdk.model.PressureConstants;
import com.draterio.bare.sdk.model.SmrLog;
import com.draterio.bare.sdk.utils.ConvertUtils;
import com.draterio.bare.sdk.utils.Log;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;

class DeviceCallbacks {
    /**
     * Keyed by OperationType, so each map holds at most one callback per type, and adding a second
     * one for a type replaces the first.
     */
    private final HashMap<OperationType, OperationCallback<String>> stringCallbackHashMap = new HashMap<>();
    private final HashMap<OperationType, OperationCallback<Integer>> integerCallbackHashMap = new HashMap<>();
    private final HashMap<OperationType, OperationCallback<Float>> floatCallbackHashMap = new HashMap<>();
    private final HashMap<OperationType, OperationCallback<Boolean>> booleanCallbackHashMap = new HashMap<>();
    /**
     * Raw-byte callbacks are checked after the typed switch for every operation class.
     */
    private final HashMap<OperationType, OperationCallback<byte[]>> byteCallbackHashmap = new HashMap<>();
    /**
     * Single-slot callbacks: read and write types of the same value share one field. Each add call
     * overwrites the field, and this class never clears it.
     */
    private OperationCallback<CalibrationData> calDataCallback;
    private OperationCallback<PressureConstants> pressureConstantsCallback;
    private OperationCallback<LedState> ledStateOperationCallback;
    /**
     * Notification slots are kept apart from the read/write slots, so registering a one-off read
     * does not displace an ongoing observer.
     */
    private OperationCallback<LedState> ledStateNotificationOperationCallback;
    private OperationCallback<LedColor> ledColorOperationCallback;
    private OperationCallback<LedColor> ledColorNotificationOperationCallback;
    private OperationCallback<FSMState> fsmStateOperationCallback;
    private OperationCallback<FSMState> fsmStateNotificationOperationCallback;
    private OperationCallback<String> uartReadCallback;
    /**
     * Created with the object. addUartObserverCallback swaps the SmrLog callback inside this
     * object rather than replacing it.
     */
    private OperationUARTCallback uartObserverCallback = new OperationUARTCallback();
    private OperationCallback<Date> calibrationDateOperationCallback;
    private OperationCallback<DeviceMode> deviceModeOperationCallback;
    private OperationCallback<BigInteger> encryptionKeyOperationCallback;
    private OperationCallback<CalibrationSettings> calibrationSettingsOperationCallback;
    private OperationCallback<FcCalSettings> fcCalSettingsCallback;
    private OperationCallback<MemoryStatus> memoryStatusOperationCallback;
    private OperationCallback<MemoryStatus> memoryStatusEEPROMOperationCallback;


    /**
     * Decodes the characteristic according to the type's class and hands the value to the matching
     * callback. When no callback is registered, the value is simply dropped, apart from the string
     * log line.
     */
    void onSuccess(OperationType ot, BluetoothGattCharacteristic c) {
        switch (ot.getOperationClass()) {
            case STRING:
                OperationCallback<String> stringCallback =
                        stringCallbackHashMap.get(ot);
                // Logs the raw string and whether a callback was waiting (1 or 0), even when none
                // is.
                Log.d("Devices callback", ot.name() + " " + c.getUuid().toString() +"\n value:" + c.getStringValue(0) + "\n stringCallback:"+ ((stringCallback != null)? "1" : "0"));
                if (stringCallback != null) {
                    stringCallback.onSuccess(c.getStringValue(0));
                    // String callbacks are one-shot: once removed, a later result of this type is
                    // only logged until a new callback is added.
                    stringCallbackHashMap.remove(ot);
                }
                break;
            case INTEGER:
                OperationCallback<Integer> integerCallback = integerCallbackHashMap.get(ot);
                if (integerCallback != null) {
                    // Not removed: this callback also receives later results of the same type.
                    // The time zone is signed minutes, as writeTimeZone writes it; the rest are unsigned.
                    integerCallback.onSuccess(ot == OperationType.READ_BARE_TIME_ZONE || ot == OperationType.WRITE_BARE_TIME_ZONE
                            ? c.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 0) : ConvertUtils.characteristicIntegerValue(c, 0));
                }
                break;
            case FLOAT:
                OperationCallback<Float> floatCallback = floatCallbackHashMap.get(ot);
                if (floatCallback != null) {
                    // Like integer callbacks, float callbacks stay registered after delivery.
                    floatCallback.onSuccess(ConvertUtils.characteristicFloatValue(c, 0));
                }
                break;
            case BOOLEAN:
                OperationCallback<Boolean> booleanCallback = booleanCallbackHashMap.get(ot);
                if (booleanCallback != null) {
                    booleanCallback.onSuccess(ConvertUtils.characteristicBooleanValue(c, 0));
                }
            case CUSTOM:
                switch (ot) {
                    // Read and write results are parsed the same way, so a write result reaches
                    // the same callback as a read.
                    case READ_BRAC_CALIBRATION_DATA:
                    case WRITE_BRAC_CALIBRATION_DATA:
                        if (calDataCallback != null)
                            calDataCallback.onSuccess(new CalibrationData(c.getValue()));
                        break;
                    case READ_PRESSURE_CONSTANTS:
                    case WRITE_PRESSURE_CONSTANTS:
                        // PressureConstants reads up to offset 27. A shorter value makes it throw
                        // here, before the raw-byte callback below can run.
                        if (pressureConstantsCallback != null)
                            pressureConstantsCallback.onSuccess(new PressureConstants(c));
                        break;
                    case READ_LED_STATE:
                    case WRITE_LED_STATE:
                    case OBSERVE_LED_STATE:
                        // OBSERVE goes to the notification slot, while READ and WRITE share the
                        // operation slot.
                        OperationCallback<LedState> ledStateCallback = ot == OperationType.OBSERVE_LED_STATE ? ledStateNotificationOperationCallback : ledStateOperationCallback;
                        // The device integer is used as an ordinal: 2 yields LED_STATE_FAST_BLINK,
                        // and any value at or beyond the number of constants throws
                        // ArrayIndexOutOfBoundsException.
                        if (ledStateCallback != null)
                            ledStateCallback.onSuccess(LedState.values()[ConvertUtils.characteristicIntegerValue(c, 0)]);
                        break;
                    case READ_LED_COLOR:
                    case WRITE_LED_COLOR:
                    case OBSERVE_LED_COLOR:
                        OperationCallback<LedColor> ledColorCallback = ot == OperationType.OBSERVE_LED_COLOR ? ledColorNotificationOperationCallback : ledColorOperationCallback;
                        // This is the same ordinal lookup, so a reading of 3 gives
                        // LED_COLOR_YELLOW; the number is not compared with getColor values.
                        if (ledColorCallback != null)
                            ledColorCallback.onSuccess(LedColor.values()[ConvertUtils.characteristicIntegerValue(c, 0)]);
                        break;
                    case READ_FSM_STATE :
                    case OBSERVE_FSM_STATE:
                        // Only READ_FSM_STATE picks the operation slot. The other type routed here
                        // is OBSERVE_FSM_STATE, which uses the notification slot.
                        OperationCallback<FSMState> fsmStateCallback = ot == OperationType.READ_FSM_STATE ? fsmStateOperationCallback : fsmStateNotificationOperationCallback;
                        if (fsmStateCallback != null)
                            fsmStateCallback.onSuccess(FSMState.values()[ConvertUtils.characteristicIntegerValue(c, 0)]);
                        break;
                    case READ_CALIBRATION_DATE:
                    case WRITE_CALIBRATION_DATE:
                        if(calibrationDateOperationCallback != null){
                            // The raw integer is turned into a Date by ConvertUtils.intToDate,
                            // whose encoding is defined there.
                            int intDate = ConvertUtils.characteristicIntegerValue(c,0);
                            calibrationDateOperationCallback.onSuccess(ConvertUtils.intToDate(intDate));
                        }
                        break;
                    case READ_BARE_DEVICE_MODE:
                    case WRITE_BARE_DEVICE_MODE:
                        if(deviceModeOperationCallback != null){
                            // This is the same ordinal lookup as for the LED enums, so an
                            // out-of-range value throws.
                            deviceModeOperationCallback.onSuccess(DeviceMode.values()[ConvertUtils.characteristicIntegerValue(c,0)]);
                        }
                        break;
                    case READ_BARE_ENCRYPTION_KEY:
                    case WRITE_BARE_ENCRYPTION_KEY:
                        if(encryptionKeyOperationCallback != null){
                            encryptionKeyOperationCallback.onSuccess(ConvertUtils.characteristicBigIntegerValue(c));
                        }
                        break;
                    case READ_BARE_CALIBRATION_SETTINGS:
                    case WRITE_BARE_CALIBRATION_SETTINGS:
                        if(calibrationSettingsOperationCallback != null){
                            calibrationSettingsOperationCallback.onSuccess(ConvertUtils.characteristiceCalidrationSettingValue(c));
                        }
                        break;
                    case READ_BRAC_CALIBRATION_SETTINGS:
                    case WRITE_BRAC_CALIBRATION_SETTINGS:
                        if (fcCalSettingsCallback != null){
                            fcCalSettingsCallback.onSuccess(new FcCalSettings(c));
                        }
                        break;
                    // A read delivers decoded text. UART notifications in the next case instead
                    // pass raw bytes to the OperationUARTCallback, whose registered callback takes
                    // SmrLog values.
                    case READ_UART_DATA:
                        if(uartReadCallback != null){
                            uartReadCallback.onSuccess(ConvertUtils.characteristicUARTValue(c));
                        }
                        break;
                    case OBSERVE_UART_DATA:
                        if(uartObserverCallback != null){
                            uartObserverCallback.onUpdate(c.getValue());
                        }
                        break;
                    // Both memory-status types decode the same way but keep separate slots, so
                    // registering one read does not overwrite the other's callback.
                    case READ_MEMORY_STATUS:
                        if(memoryStatusOperationCallback != null){
                            memoryStatusOperationCallback.onSuccess(ConvertUtils.characteristicMemoryStatusValue(c));
                        }
                        break;
                    case READ_MEMORY_STATUS_EEPROM:
                        if(memoryStatusEEPROMOperationCallback != null){
                            memoryStatusEEPROMOperationCallback.onSuccess(ConvertUtils.characteristicMemoryStatusValue(c));
                        }
                        break;
                }

        }
        // Because this runs after the typed switch, one type can have both a typed callback and a
        // raw-byte callback. The raw one fires second and is removed after that single delivery.
        OperationCallback byteCallback = byteCallbackHashmap.get(ot);
        if(byteCallback != null){
            byteCallback.onSuccess(c.getValue());
            byteCallbackHashmap.remove(ot);
        }
    }

    /**
     * Replaces any pending byte callback for the type. The new one is dropped after its first
     * delivery in onSuccess.
     */
    void addByteCallback(OperationType type ,OperationCallback<byte[]> byteCallback){
        this.byteCallbackHashmap.put(type,byteCallback);
    }

    /**
     * Only one callback can be pending per type. Adding another before the result arrives replaces
     * the first, which then never receives a value.
     */
    void addStringCallback(OperationType ot, OperationCallback<String> callback) {
        stringCallbackHashMap.put(ot, callback);
    }

    /**
     * Stays registered across results, unlike string and byte callbacks, and receives every later
     * result of the type.
     */
    void addIntegerCallback(OperationType ot, OperationCallback<Integer> callback) {
        integerCallbackHashMap.put(ot, callback);
    }

    void addFloatCallback(OperationType ot, OperationCallback<Float> callback) {
        floatCallbackHashMap.put(ot, callback);
    }

    void addCalDataCallback(OperationCallback<CalibrationData> callback) {
        calDataCallback = callback;
    }

    /**
     * Any type other than the three LED-state ones is ignored, so the callback is not stored.
     */
    void addLedStateCallback(OperationType ot, OperationCallback<LedState> callback) {
        if (ot == OperationType.READ_LED_STATE || ot == OperationType.WRITE_LED_STATE)
            this.ledStateOperationCallback = callback;
        else if (ot == OperationType.OBSERVE_LED_STATE)
            this.ledStateNotificationOperationCallback = callback;
    }

    void addLedColorCallback(OperationType ot, OperationCallback<LedColor> callback) {
        if (ot == OperationType.READ_LED_COLOR || ot == OperationType.WRITE_LED_COLOR)
            this.ledColorOperationCallback = callback;
        else if (ot == OperationType.OBSERVE_LED_COLOR)
            this.ledColorNotificationOperationCallback = callback;
    }

    /**
     * Only READ_FSM_STATE and OBSERVE_FSM_STATE are accepted; any other type leaves both slots
     * unchanged.
     */
    void addFsmStateCallback(OperationType ot, OperationCallback<FSMState> callback) {
        if (ot == OperationType.READ_FSM_STATE)
            this.fsmStateOperationCallback = callback;
        else if (ot == OperationType.OBSERVE_FSM_STATE)
            this.fsmStateNotificationOperationCallback = callback;
    }

    void addUartReadCallback(OperationCallback<String> callback){
        this.uartReadCallback = callback;
    }
    /**
     * Stores the callback inside the existing UART observer rather than in a field of this class.
     */
    void addUartObserverCallback(OperationCallback<SmrLog> callback){
        this.uartObserverCallback.setCallback(callback);
    }

    void addBooleanCallback(OperationType ot, OperationCallback<Boolean> callback) {
        booleanCallbackHashMap.put(ot, callback);
    }

    void addDeviceModeCallback(OperationCallback<DeviceMode> callback){
        this.deviceModeOperationCallback = callback;
    }
    void addEncryptionKeyOperationCallback(OperationCallback<BigInteger> callback){
        this.encryptionKeyOperationCallback = callback;
    }
    void addMemoryStatusOperationCallback(OperationCallback<MemoryStatus> callback){
        this.memoryStatusOperationCallback = callback;
    }
    void addMemoryStatusEEPROMOperationCallback(OperationCallback<MemoryStatus> callback){
        this.memoryStatusEEPROMOperationCallback = callback;
    }
}
