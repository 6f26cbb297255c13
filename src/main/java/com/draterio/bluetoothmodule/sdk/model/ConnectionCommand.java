/*
 * Connect and disconnect commands. DeviceCallbacks maps a received integer to a constant by its
 * ordinal (0 is Disconnect, 1 is Connect), so changing the order changes the mapping.
 */
package com.draterio.bluetoothmodule.sdk.model;

public enum ConnectionCommand {
    Disconnect,
    Connect
}
