/*
 * Package-internal list of device operations. Each one is tagged with an OperationClass, which
 * DeviceCallbacks.onSuccess uses to choose the callback store and how to decode the characteristic
 * value.
 */
package com.draterio.bluetoothmodule.sdk.operation;

enum OperationType {

    READ_SERIAL_NUMBER_CONFIG(OperationClass.STRING),
    READ_BOOTLOADER_PART_NUMBER(OperationClass.STRING),
    READ_FIRMWARE_PART_NUMBER(OperationClass.STRING),
    READ_ASSEMBLY_PART_NUMBER(OperationClass.STRING),
    /**
     * A CUSTOM constant is decoded to an enum by ordinal and needs its own case in the nested
     * switch of DeviceCallbacks.onSuccess; without one, its results are dropped without notice.
     */
    OBSERVE_TRANSMISSION_STATE(OperationClass.CUSTOM),
    WRITE_NETWORK_STATUS(OperationClass.CUSTOM),
    OBSERVE_CONNECTION_COMMAND(OperationClass.CUSTOM),
    WRITE_CONNECTION_STATUS(OperationClass.CUSTOM),
    READ_CONNECTION_HOST(OperationClass.STRING),
    READ_CONNECTION_PORT(OperationClass.INTEGER),
    OBSERVE_TX_TOTAL_SIZE(OperationClass.INTEGER),
    OBSERVE_TX_SIZE(OperationClass.INTEGER),
    OBSERVE_TX(OperationClass.RAW),
    WRITE_TX_STATUS(OperationClass.CUSTOM),
    WRITE_RX_SIZE(OperationClass.INTEGER),
    OBSERVE_RX_STATUS(OperationClass.CUSTOM),
    WRITE_RX(OperationClass.RAW),
    ;

    /**
     * STRING, FLOAT, INTEGER and RAW each choose a typed callback map, while CUSTOM uses one
     * listener field per operation.
     */
    enum OperationClass {
        STRING,
        FLOAT,
        INTEGER,
        CUSTOM,
        RAW
    }

    private final OperationClass operationClass;

    OperationType(OperationClass type) {
        this.operationClass = type;
    }

    public OperationClass getOperationClass() {
        return operationClass;
    }
}
