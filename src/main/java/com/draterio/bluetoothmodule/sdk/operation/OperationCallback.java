/*
 * Generic result listener: onSuccess receives a decoded value of type T and onFailure an
 * OperationError. DeviceCallbacks delivers values through onSuccess.
 */
package com.draterio.bluetoothmodule.sdk.operation;

public interface OperationCallback<T> {
    void onSuccess(T value);
    void onFailure(OperationError error);
}
