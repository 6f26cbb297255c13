/*
 * Decoded by ordinal in DeviceCallbacks: 0 is Ready, 1 is Succeeded and 2 is Failed.
 */
package com.draterio.bluetoothmodule.sdk.model;

// Transmission Status
public enum TxStatus {
    Ready,
    Succeeded,
    Failed,
}
