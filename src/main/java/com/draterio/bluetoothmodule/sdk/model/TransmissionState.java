/*
 * Transmission state decoded by ordinal in DeviceCallbacks, from 0 for Finished to 5 for
 * ReceivingConfiguration, so the constant order fixes the mapping.
 */
package com.draterio.bluetoothmodule.sdk.model;

public enum  TransmissionState {
    Finished,
    Failed,
    Connecting,
    TransmittingBundles,
    AdvancingLockout,
    ReceivingConfiguration
}
