/*
 * Routes the decoded value of a Bluetooth GATT characteristic to the callback registered for the
 * operation that produced it. Callers first register callbacks through the add methods, which
 * store them in per-type maps for plain string, integer and float operations and in single fields
 * for the custom types. onSuccess later reads the operation's OperationClass, decodes the
 * characteristic from offset 0 into that class's value and delivers it. Read and write variants of
 * a custom kind share one field, while the observe variants of LED state, LED color and FSM state
 * keep separate fields, so notifications and one-shot results can go to different listeners.
 */
package com.draterio.breathcheck.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.breathcheck.model.FSMState;
import com.draterio.breathcheck.model.FcCalData;
import com.draterio.breathcheck.model.FcCalSettings;
import com.draterio.breathcheck.model.LedColor;
import com.draterio.breathcheck.model.LedState;
import com.draterio.breathcheck.model.PressureConstants;
import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;

import java.util.Date;
import java.util.HashMap;

class BreathCheckDeviceCallbacks {

    /**
     * One callback per OperationType; registering again for the same type replaces the earlier one
     * through HashMap.put.
     */
    private final HashMap<OperationType, OperationCallback<String>> stringCallbackHashMap = new HashMap<>();
    private final HashMap<OperationType, OperationCallback<Integer>> integerCallbackHashMap = new HashMap<>();
    private final HashMap<OperationType, OperationCallback<Float>> floatCallbackHashMap = new HashMap<>();
    /**
     * Each custom-type slot holds a single callback, so the last registration wins, and the read
     * and write operations of one kind both deliver to the same slot.
     */
    private OperationCallback<FcCalSettings> fcCalSettingsCallback;
    private OperationCallback<FcCalData> fcCalDataCallback;
    private OperationCallback<PressureConstants> pressureConstantsCallback;
    private OperationCallback<LedState> ledStateOperationCallback;
    /**
     * Kept apart from ledStateOperationCallback so a standing observer of LED state changes is not
     * replaced when a read or write registers its own callback.
     */
    private OperationCallback<LedState> ledStateNotificationOperationCallback;
    private OperationCallback<LedColor> ledColorOperationCallback;
    private OperationCallback<LedColor> ledColorNotificationOperationCallback;
    private OperationCallback<FSMState> fsmStateOperationCallback;
    private OperationCallback<FSMState> fsmStateNotificationOperationCallback;
    private OperationCallback<Date> calibrationDateOperationCallback;

    /**
     * Decodes the characteristic by the operation's class and hands the result to the registered
     * callback. Only the STRING and INTEGER branches skip a missing callback, so for FLOAT and
     * CUSTOM types the matching add method must have run before a success for that type arrives.
     */
    void onSuccess(OperationType type, BluetoothGattCharacteristic characteristic) {
        switch (type.getOperationClass()) {

            case STRING:
                OperationCallback<String> stringCallback = stringCallbackHashMap.get(type);
                if (stringCallback != null) {
                    // Decodes the value from offset 0 as text.
                    stringCallback.onSuccess(characteristic.getStringValue(0));
                }
                break;

            case FLOAT:
                OperationCallback<Float> floatCallback = floatCallbackHashMap.get(type);
                floatCallback.onSuccess(
                        ConvertUtils.characteristicFloatValue(characteristic, 0)
                );
                break;

            // Every CUSTOM constant of OperationType has a case below; a CUSTOM type added later
            // without a case passes through the inner switch and its result is never delivered.
            case CUSTOM:
                switch (type) {
                    // FcCalSettings, FcCalData and PressureConstants build themselves from the
                    // characteristic, so the byte layout is parsed inside those model classes.
                    case READ_BRAC_CALIBRATION_SETTINGS:
                        fcCalSettingsCallback.onSuccess(
                                new FcCalSettings(characteristic)
                        );
                        break;

                    // Write results are decoded exactly as reads are, from the characteristic
                    // passed in for the write.
                    case WRITE_BRAC_CALIBRATION_SETTINGS:
                        fcCalSettingsCallback.onSuccess(
                                new FcCalSettings(characteristic)
                        );
                        break;

                    case READ_BRAC_CALIBRATION_DATA:
                        fcCalDataCallback.onSuccess(
                                new FcCalData(characteristic)
                        );
                        break;

                    case WRITE_BRAC_CALIBRATION_DATA:
                        fcCalDataCallback.onSuccess(
                                new FcCalData(characteristic)
                        );
                        break;

                    case READ_PRESSURE_CONSTANTS:
                        pressureConstantsCallback.onSuccess(
                                new PressureConstants(characteristic)
                        );
                        break;

                    case WRITE_PRESSURE_CONSTANTS:
                        pressureConstantsCallback.onSuccess(
                                new PressureConstants(characteristic)
                        );
                        break;

                    // The integer read from offset 0 is used as an ordinal into the enum's
                    // declared order. A value of 1 selects LedState.values()[1], the second
                    // constant, and a value at or beyond values().length throws
                    // ArrayIndexOutOfBoundsException.
                    case READ_LED_STATE:
                        ledStateOperationCallback.onSuccess(
                                LedState.values()[
                                        ConvertUtils.characteristicIntegerValue(characteristic, 0)
                                ]
                        );
                        break;

                    case WRITE_LED_STATE:
                        ledStateOperationCallback.onSuccess(
                                LedState.values()[
                                        ConvertUtils.characteristicIntegerValue(characteristic, 0)
                                ]
                        );
                        break;

                    // Notifications go to the separate observe slot, not to the read/write slot.
                    case OBSERVE_LED_STATE:
                        ledStateNotificationOperationCallback.onSuccess(
                                LedState.values()[
                                        ConvertUtils.characteristicIntegerValue(characteristic, 0)
                                ]
                        );
                        break;

                    case READ_LED_COLOR:
                        ledColorOperationCallback.onSuccess(
                                LedColor.values()[
                                        ConvertUtils.characteristicIntegerValue(characteristic, 0)
                                ]
                        );
                        break;

                    case WRITE_LED_COLOR:
                        ledColorOperationCallback.onSuccess(
                                LedColor.values()[
                                        ConvertUtils.characteristicIntegerValue(characteristic, 0)
                                ]
                        );
                        break;

                    case OBSERVE_LED_COLOR:

                        ledColorNotificationOperationCallback.onSuccess(
                                LedColor.values()[
                                        ConvertUtils.characteristicIntegerValue(characteristic, 0)
                                ]
                        );
                        break;

                    // FSM state has no write case; addFsmStateCallback fills this slot only for
                    // READ_FSM_STATE.
                    case READ_FSM_STATE:
                        fsmStateOperationCallback.onSuccess(
                                FSMState.values()[
                                        ConvertUtils.characteristicIntegerValue(characteristic, 0)
                                ]
                        );
                        break;

                    case OBSERVE_FSM_STATE:
                        fsmStateNotificationOperationCallback.onSuccess(
                                FSMState.values()[
                                        ConvertUtils.characteristicIntegerValue(characteristic, 0)
                                ]
                        );
                        break;

                    // The date arrives packed in one integer and is turned into a Date by
                    // ConvertUtils.intToDate.
                    case READ_CALIBRATION_DATE:
                        int readYMD = ConvertUtils.characteristicIntegerValue(characteristic, 0);
                        calibrationDateOperationCallback.onSuccess(
                                ConvertUtils.intToDate(readYMD)
                        );
                        break;

                    case WRITE_CALIBRATION_DATE:
                        int writeYMD = ConvertUtils.characteristicIntegerValue(characteristic, 0);
                        calibrationDateOperationCallback.onSuccess(
                                ConvertUtils.intToDate(writeYMD)
                        );
                        break;
                }
                break;

            // Unlike the float branch, a type with no registered integer callback is ignored here.
            case INTEGER:
                OperationCallback<Integer> integerCallback = integerCallbackHashMap.get(type);
                if (integerCallback != null) {
                    integerCallback.onSuccess(
                            ConvertUtils.characteristicIntegerValue(characteristic, 0)
                    );
                }
                break;

        }
    }

    void addStringCallback(OperationType type, OperationCallback<String> callback) {
        stringCallbackHashMap.put(type, callback);
    }

    void addIntegerCallback(OperationType type, OperationCallback<Integer> callback) {
        integerCallbackHashMap.put(type, callback);
    }

    void addFloatCallback(OperationType type, OperationCallback<Float> callback) {
        floatCallbackHashMap.put(type, callback);
    }

    /**
     * Replaces any earlier settings callback; both the read and write calibration-settings results
     * are delivered to it.
     */
    void addFcCalSettingsCallback(OperationCallback<FcCalSettings> callback) {
        this.fcCalSettingsCallback = callback;
    }

    void addFcCalDataCallback(OperationCallback<FcCalData> callback) {
        this.fcCalDataCallback = callback;
    }

    void addPressureConstantsCallback(OperationCallback<PressureConstants> callback){
        this.pressureConstantsCallback = callback;
    }

    /**
     * Picks the read/write slot or the observe slot by type; any other type is ignored and both
     * slots stay unchanged.
     */
    void addLedStateCallback(OperationType type, OperationCallback<LedState> callback) {
        if(type == OperationType.READ_LED_STATE || type == OperationType.WRITE_LED_STATE) {
            ledStateOperationCallback = callback;
        } else if (type == OperationType.OBSERVE_LED_STATE) {
            ledStateNotificationOperationCallback = callback;
        }
    }

    void addLedColorCallback(OperationType type, OperationCallback<LedColor> callback) {
        if(type == OperationType.READ_LED_COLOR || type == OperationType.WRITE_LED_COLOR) {
            ledColorOperationCallback = callback;
        } else if (type == OperationType.OBSERVE_LED_COLOR) {
            ledColorNotificationOperationCallback = callback;
        }
    }

    /**
     * Only READ_FSM_STATE and OBSERVE_FSM_STATE are recognised; any other type leaves both slots
     * as they were.
     */
    void addFsmStateCallback(OperationType type, OperationCallback<FSMState> callback) {
        if(type == OperationType.READ_FSM_STATE) {
            fsmStateOperationCallback = callback;
        } else if (type == OperationType.OBSERVE_FSM_STATE) {
            fsmStateNotificationOperationCallback = callback;
        }
    }

    /**
     * One slot serves both READ_CALIBRATION_DATE and WRITE_CALIBRATION_DATE.
     */
    void addCalibrationDateCallback(OperationCallback<Date> callback) {
        calibrationDateOperationCallback = callback;
    }
}
