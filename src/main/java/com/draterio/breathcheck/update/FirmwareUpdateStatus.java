/*
 * Lists the firmware update stages that UpdateManager reports to its callback as DFU events
 * arrive.
 */
package com.draterio.breathcheck.update;

public enum FirmwareUpdateStatus {
    FIRMWARE_CONNECTING,
    FIRMWARE_STARTING,
    FIRMWARE_ENABLING_DFU_MODE,
    FIRMWARE_VALIDATING,
    FIRMWARE_DISCONNECTED,
    FIRMWARE_COMPLETED,
    FIRMWARE_ABORTED;
}
