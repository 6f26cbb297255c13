package com.draterio.bluetoothmodule.sdk.scan;

/**
 * All possible errors that can occur when calling {@link ScanManager#startScan()}.
 */
public enum ScanError {
  /**
   * Indicates that the Bluetooth Low Energy feature is not available.
   */
  BLUETOOTH_NOT_AVAILABLE,
  /**
   * Indicates that the location permission has not been granted.
   */
  LOCATION_PERMISSION_NOT_GRANTED,
  /**
   * Indicates that the Bluetooth adapter is disabled on the device.
   */
  BLUETOOTH_ADAPTER_DISABLED,
  /**
   * Indicates that the location provider is disabled on the device.
   */
  LOCATION_PROVIDER_DISABLED
}
