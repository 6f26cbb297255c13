package com.draterio.breathcheck.scan;

/**
 * The enumeration of error codes
 */
public enum ScanError {
    /**
     * Bluetooth is not available or not supported on the device.
     */
    BLUETOOTH_NOT_AVAILABLE,
    /**
     * Location permission is not granted.
     */
    LOCATION_PERMISSION_NOT_GRANTED,
    /**
     * Bluetooth is available but disabled.
     */
    BLUETOOTH_ADAPTER_DISABLED,
    /**
     * Location services are disabled.
     */
    LOCATION_PROVIDER_DISABLED
}
