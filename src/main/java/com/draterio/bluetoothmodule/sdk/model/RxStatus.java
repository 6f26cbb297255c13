/*
 * Receive status decoded by ordinal in DeviceCallbacks: 0 is Ready, 1 is Succeeded and 2 is
 * Failed, so reordering changes the mapping.
 */
package com.draterio.bluetoothmodule.sdk.model;

public enum RxStatus {
    Ready,
    Succeeded,
    Failed,
}
