/*
 * Lists each device operation and tags it with the OperationClass that
 * BreathCheckDeviceCallbacks.onSuccess switches on to decode the characteristic value. STRING,
 * FLOAT and INTEGER types are decoded generically and looked up in per-type callback maps. CUSTOM
 * types each need their own case in that switch and their own add method. The tag is fixed at
 * declaration and read back through getOperationClass.
 */
package com.draterio.breathcheck.operation;

enum OperationType {
    /**
     * The READ_, WRITE_ and OBSERVE_ variants of one quantity share the same class, so a write
     * result goes through the same decoding as the read.
     */
    READ_BATTERY_LEVEL(OperationClass.INTEGER),
    OBSERVE_BATTERY_LEVEL(OperationClass.INTEGER),
    READ_DEVICE_MANUFACTURER(OperationClass.STRING),
    READ_MODEL_NUMBER(OperationClass.STRING),
    READ_SERIAL_NUMBER(OperationClass.STRING),
    READ_HARDWARE_REVISION(OperationClass.STRING),
    READ_FIRMWARE_REVISION(OperationClass.STRING),
    READ_SOFTWARE_REVISION(OperationClass.STRING),
    READ_BATTERY_TIME_TO_EMPTY(OperationClass.FLOAT),
    READ_BATTERY_TIME_TO_FULL(OperationClass.FLOAT),
    READ_BATTERY_CHARGING_STATUS(OperationClass.INTEGER),
    READ_BATTERY_TEMPERATURE(OperationClass.FLOAT),
    READ_BATTERY_CYCLE_COUNT(OperationClass.FLOAT),
    READ_SERIAL_NUMBER_CONFIG(OperationClass.STRING),
    WRITE_SERIAL_NUMBER_CONFIG(OperationClass.STRING),
    READ_BOOTLOADER_PART_NUMBER(OperationClass.STRING),
    WRITE_BOOTLOADER_PART_NUMBER(OperationClass.STRING),
    READ_FIRMWARE_PART_NUMBER(OperationClass.STRING),
    WRITE_FIRMWARE_PART_NUMBER(OperationClass.STRING),
    READ_ASSEMBLY_PART_NUMBER(OperationClass.STRING),
    WRITE_ASSEMBLY_PART_NUMBER(OperationClass.STRING),
    /**
     * Each CUSTOM constant must have a matching case in BreathCheckDeviceCallbacks.onSuccess;
     * otherwise no branch decodes its result and it is never delivered.
     */
    READ_BRAC_CALIBRATION_SETTINGS(OperationClass.CUSTOM),
    WRITE_BRAC_CALIBRATION_SETTINGS(OperationClass.CUSTOM),
    READ_BRAC_CALIBRATION_DATA(OperationClass.CUSTOM),
    WRITE_BRAC_CALIBRATION_DATA(OperationClass.CUSTOM),
    READ_MINIMUM_PRESSURE(OperationClass.INTEGER),
    WRITE_MINIMUM_PRESSURE(OperationClass.INTEGER),
    READ_MAXIMUM_PRESSURE(OperationClass.INTEGER),
    WRITE_MAXIMUM_PRESSURE(OperationClass.INTEGER),
    READ_MINIMUM_BREATH_VOLUME(OperationClass.FLOAT),
    WRITE_MINIMUM_BREATH_VOLUME(OperationClass.FLOAT),
    READ_PRESSURE_CONSTANTS(OperationClass.CUSTOM),
    WRITE_PRESSURE_CONSTANTS(OperationClass.CUSTOM),
    READ_INACTIVITY_TIME(OperationClass.INTEGER),
    WRITE_INACTIVITY_TIME(OperationClass.INTEGER),
    READ_INITIATE_DFU(OperationClass.INTEGER),
    WRITE_INITIATE_DFU(OperationClass.INTEGER),
    READ_LED_STATE(OperationClass.CUSTOM),
    WRITE_LED_STATE(OperationClass.CUSTOM),
    READ_LED_COLOR(OperationClass.CUSTOM),
    WRITE_LED_COLOR(OperationClass.CUSTOM),
    OBSERVE_LED_STATE(OperationClass.CUSTOM),
    OBSERVE_LED_COLOR(OperationClass.CUSTOM),
    READ_FSM_STATE(OperationClass.CUSTOM),
    OBSERVE_FSM_STATE(OperationClass.CUSTOM),
    WRITE_TEST_START(OperationClass.INTEGER),
    READ_TEST_RESULT(OperationClass.FLOAT),
    OBSERVE_TEST_RESULT(OperationClass.FLOAT),
    READ_ERROR_CODE(OperationClass.INTEGER),
    OBSERVE_ERROR_CODE(OperationClass.INTEGER),
    READ_COMPLETION_PERCENTAGE(OperationClass.INTEGER),
    OBSERVE_COMPLETION_PERCENTAGE(OperationClass.INTEGER),
    READ_CALIBRATION_MODE(OperationClass.INTEGER),
    WRITE_CALIBRATION_MODE(OperationClass.INTEGER),
    READ_ERROR_STATE(OperationClass.INTEGER),
    WRITE_ERROR_STATE(OperationClass.INTEGER),
    WRITE_INACTIVITY_TIMER_RESET(OperationClass.INTEGER),
    READ_CALIBRATION_DATE(OperationClass.CUSTOM),
    WRITE_CALIBRATION_DATE(OperationClass.CUSTOM);


    /**
     * Chooses how a characteristic value is decoded: as text, a float, an integer, or by a
     * type-specific parser.
     */
    enum OperationClass {
        STRING, FLOAT, INTEGER, CUSTOM
    }

    private final OperationClass operationClass;

    /**
     * Each constant passes its class once at declaration and the field is final, so a type's class
     * never changes at run time.
     */
    OperationType(OperationClass operationClass) {
        this.operationClass = operationClass;
    }

    public OperationClass getOperationClass() {
        return operationClass;
    }
}
