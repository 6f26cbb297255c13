/*
 * Connection status that DeviceCallbacks decodes by ordinal: 0 is Disconnected and 1 is Connected,
 * so the constant order fixes the mapping.
 */
package com.draterio.bluetoothmodule.sdk.model;

public enum ConnectionStatus {
    Disconnected,
    Connected,
}
