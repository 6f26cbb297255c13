package com.draterio.breathcheck.operation;

/**
 * Notified when observing a characteristic is switched on or off.
 */
public interface ObserveOperationCallback {

    /**
     * Informs observe state change
     * @param isEnabled True if observing
     */
    void onObserveStateChanged(boolean isEnabled);

}
