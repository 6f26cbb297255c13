/*
 * Source tag for Error: Device for bare device codes, and Bluetooth for operation, disconnect and
 * scan failures.
 */
package com.draterio.bluetoothmodule.sdk.model;

public enum ErrorType {
    Device, Bluetooth
}
