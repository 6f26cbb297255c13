package com.draterio.bare.sdk.operation;

/**
 * {@link ObserveOperationCallback} receives changes of the observation state.
 */
public interface ObserveOperationCallback {
    /**
     * called when observation state changed.
     * @param state state of observation of device.
     */
    void onObserveStateChanged(boolean state);

}
