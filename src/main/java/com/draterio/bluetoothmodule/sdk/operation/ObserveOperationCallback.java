/*
 * Single-method listener that receives an observe state as a boolean.
 */
package com.draterio.bluetoothmodule.sdk.operation;

public interface ObserveOperationCallback {
    void onObserveStateChanged(boolean state);
}
