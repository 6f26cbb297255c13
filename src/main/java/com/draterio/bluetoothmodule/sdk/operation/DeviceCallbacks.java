/*
 * Holds the callbacks registered for each operation type and routes a characteristic's value to
 * the matching one when the operation succeeds. The add methods fill either a typed map keyed by
 * OperationType or, for CUSTOM types, one field per status enum. onSuccess then reads the type's
 * OperationClass, decodes the characteristic from offset 0 to that class and passes the value to
 * the registered callback. A callback has to be added before its result arrives, because a result
 * with no callback is dropped without notice.
 */
package com.draterio.bluetoothmodule.sdk.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bluetoothmodule.sdk.model.ConnectionCommand;
import com.draterio.bluetoothmodule.sdk.model.ConnectionStatus;
import com.draterio.bluetoothmodule.sdk.model.NetworkStatus;
import com.draterio.bluetoothmodule.sdk.model.RxStatus;
import com.draterio.bluetoothmodule.sdk.model.TransmissionState;
import com.draterio.bluetoothmodule.sdk.model.TxStatus;
import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;

import java.util.HashMap;

class DeviceCallbacks {
    /**
     * Each map holds one callback per OperationType. Adding again for the same type replaces the
     * earlier callback, and adding null clears it, because get then returns null and onSuccess
     * skips the call.
     */
    private final HashMap<OperationType, OperationCallback<String>> stringCallbackHashMap = new HashMap<>();
    private final HashMap<OperationType, OperationCallback<Integer>> integerCallbackHashMap = new HashMap<>();
    private final HashMap<OperationType, OperationCallback<Float>> floatCallbackHashMap = new HashMap<>();
    private final HashMap<OperationType, OperationCallback<byte[]>> rawCallbackHashMap = new HashMap<>();

    /**
     * Each of these fields serves exactly one CUSTOM operation type in onSuccess, so one slot is
     * enough. The last add replaces the previous listener.
     */
    private OperationCallback<TransmissionState> transmissionStateCallback;
    private OperationCallback<NetworkStatus> networkStatusCallback;
    private OperationCallback<ConnectionCommand> connectionCommandCallback;
    private OperationCallback<ConnectionStatus> connectionStatusCallback;
    private OperationCallback<TxStatus> txStatusCallback;
    private OperationCallback<RxStatus> rxStatusCallback;


    /**
     * In every branch the characteristic is decoded only when a callback is present, so a type
     * with no callback never reads the value.
     */
    void onSuccess(OperationType type, BluetoothGattCharacteristic characteristic) {
        switch (type.getOperationClass()) {
            case INTEGER:
                OperationCallback<Integer> integerCallback = integerCallbackHashMap.get(type);
                if (integerCallback != null) {
                    integerCallback.onSuccess(ConvertUtils.characteristicIntegerValue(characteristic, 0));
                }
                break;
            case FLOAT:
                OperationCallback<Float> floatCallback = floatCallbackHashMap.get(type);
                if (floatCallback != null) {
                    floatCallback.onSuccess(ConvertUtils.characteristicFloatValue(characteristic, 0));
                }
                break;
            case STRING:
                OperationCallback<String> stringCallback = stringCallbackHashMap.get(type);
                if (stringCallback != null) {
                    // getStringValue(0) decodes the stored value from offset 0 to its end as a
                    // string.
                    stringCallback.onSuccess(characteristic.getStringValue(0));
                }
                break;
            case RAW:
                OperationCallback<byte[]> rawCallback = rawCallbackHashMap.get(type);
                if (rawCallback != null) {
                    // RAW passes on the characteristic's stored bytes with no conversion.
                    rawCallback.onSuccess(characteristic.getValue());
                }
                break;
            case CUSTOM:
                // Each CUSTOM type needs its own case here. A CUSTOM type with no case falls
                // through this switch, and its result is ignored.
                switch (type) {
                    case WRITE_NETWORK_STATUS:
                        if (networkStatusCallback != null) {
                            // Status integers become enum constants by ordinal, so for example 1
                            // gives NetworkStatus.Connected. A negative value, or one at or above
                            // the constant count (2 for NetworkStatus), throws
                            // ArrayIndexOutOfBoundsException out of onSuccess.
                            networkStatusCallback.onSuccess(NetworkStatus.values()[ConvertUtils.characteristicIntegerValue(characteristic, 0)]);
                        }
                        break;
                    case WRITE_TX_STATUS:
                        if (txStatusCallback != null) {
                            txStatusCallback.onSuccess(TxStatus.values()[ConvertUtils.characteristicIntegerValue(characteristic, 0)]);
                        }
                        break;
                    case OBSERVE_TRANSMISSION_STATE:
                        if (transmissionStateCallback != null) {
                            // TransmissionState has six constants, so valid values run from 0 to
                            // 5; for example, 3 gives TransmittingBundles.
                            transmissionStateCallback.onSuccess(TransmissionState.values()[ConvertUtils.characteristicIntegerValue(characteristic, 0)]);
                        }
                        break;
                    case OBSERVE_RX_STATUS:
                        if (rxStatusCallback != null) {
                            rxStatusCallback.onSuccess(RxStatus.values()[ConvertUtils.characteristicIntegerValue(characteristic, 0)]);
                        }
                        break;
                    case WRITE_CONNECTION_STATUS:
                        if (connectionStatusCallback != null) {
                            connectionStatusCallback.onSuccess(ConnectionStatus.values()[ConvertUtils.characteristicIntegerValue(characteristic, 0)]);
                        }
                        break;
                    case OBSERVE_CONNECTION_COMMAND:
                        if (connectionCommandCallback != null) {
                            connectionCommandCallback.onSuccess(ConnectionCommand.values()[ConvertUtils.characteristicIntegerValue(characteristic, 0)]);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * The add method used has to match the type's OperationClass, because onSuccess looks only in
     * that class's map. For example, a STRING type registered with addIntegerCallback is never
     * called, and the generics do not catch this.
     */
    void addStringCallback(OperationType type, OperationCallback<String> onResponse) {
        stringCallbackHashMap.put(type, onResponse);
    }

    void addIntegerCallback(OperationType type, OperationCallback<Integer> onResponse) {
        integerCallbackHashMap.put(type, onResponse);
    }

    void addFloatCallback(OperationType type, OperationCallback<Float> onResponse) {
        floatCallbackHashMap.put(type, onResponse);
    }

    void addRawCallback(OperationType type, OperationCallback<byte[]> onResponse) {
        rawCallbackHashMap.put(type, onResponse);
    }

    /**
     * Replaces any earlier listener for OBSERVE_TRANSMISSION_STATE; passing null turns delivery
     * off.
     */
    void addTransmissionStateCallback(OperationCallback<TransmissionState> onResponse) {
        transmissionStateCallback = onResponse;
    }

    void addNetworkStatusCallback(OperationCallback<NetworkStatus> onResponse) {
        networkStatusCallback = onResponse;
    }

    void addConnectionCommandCallback(OperationCallback<ConnectionCommand> onResponse) {
        connectionCommandCallback = onResponse;
    }

    void addConnectionStatusCallback(OperationCallback<ConnectionStatus> onResponse) {
        connectionStatusCallback = onResponse;
    }

    void addTxStatusCallback(OperationCallback<TxStatus> onResponse) {
        txStatusCallback = onResponse;
    }

    void addRxStatusCallback(OperationCallback<RxStatus> onResponse) {
        rxStatusCallback = onResponse;
    }
}
