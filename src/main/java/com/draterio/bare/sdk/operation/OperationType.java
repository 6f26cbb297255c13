/*
 * Names each device operation the SDK knows, grouped by feature, and tags each one with an
 * OperationClass giving the kind of value it carries: text, floating point, integer, boolean or a
 * custom structure. Every constant name begins with READ_, WRITE_ or OBSERVE_, and many settings
 * appear as a READ_/WRITE_ pair sharing one class. The tag is fixed per constant by the
 * constructor and read back through getOperationClass.
 */
package com.draterio.bare.sdk.operation;

/**
 * Declaration order fixes ordinal() and the order of values(), so inserting a constant inside a
 * group shifts the ordinal of every constant after it.
 */
public enum OperationType {

	// BLE related states
	READ_BATTERY_LEVEL(OperationClass.INTEGER),
	/**
	 * Shares INTEGER with READ_BATTERY_LEVEL, so the one-shot read and the observed value are the
	 * same kind.
	 */
	OBSERVE_BATTERY_LEVEL(OperationClass.INTEGER),
	/**
	 * All six device information entries here are read-only strings with no WRITE_ partner in this
	 * group.
	 */
	READ_DEVICE_MANUFACTURER(OperationClass.STRING),
	READ_MODEL_NUMBER(OperationClass.STRING),
	READ_SERIAL_NUMBER(OperationClass.STRING),
	READ_HARDWARE_REVISION(OperationClass.STRING),
	READ_FIRMWARE_REVISION(OperationClass.STRING),
	READ_SOFTWARE_REVISION(OperationClass.STRING),

	// Battery
	READ_BATTERY_TIME_TO_EMPTY(OperationClass.FLOAT),
	/**
	 * Battery values are read-only; time estimates, temperature and cycle count are FLOAT while
	 * charging status is INTEGER.
	 */
	READ_BATTERY_TIME_TO_FULL(OperationClass.FLOAT),
	READ_BATTERY_CHARGING_STATUS(OperationClass.INTEGER),
	READ_BATTERY_TEMPERATURE(OperationClass.FLOAT),
	READ_BATTERY_CYCLE_COUNT(OperationClass.FLOAT),

	// Device parts
	READ_SERIAL_NUMBER_CONFIG(OperationClass.STRING),
	/**
	 * Each WRITE_ part-number entry has the same STRING class as its READ_ partner, so a value has
	 * one kind in both directions.
	 */
	WRITE_SERIAL_NUMBER_CONFIG(OperationClass.STRING),
	READ_BOOTLOADER_PART_NUMBER(OperationClass.STRING),
	WRITE_BOOTLOADER_PART_NUMBER(OperationClass.STRING),
	READ_FIRMWARE_PART_NUMBER(OperationClass.STRING),
	WRITE_FIRMWARE_PART_NUMBER(OperationClass.STRING),
	READ_ASSEMBLY_PART_NUMBER(OperationClass.STRING),
	WRITE_ASSEMBLY_PART_NUMBER(OperationClass.STRING),

	// Brac calibration
	READ_BRAC_CALIBRATION_SETTINGS(OperationClass.CUSTOM),
	/**
	 * CUSTOM says only that the value is none of the four scalar kinds; the enum records nothing
	 * about its layout.
	 */
	WRITE_BRAC_CALIBRATION_SETTINGS(OperationClass.CUSTOM),
	READ_BRAC_CALIBRATION_DATA(OperationClass.CUSTOM),
	WRITE_BRAC_CALIBRATION_DATA(OperationClass.CUSTOM),

	// Breath configuration
	READ_MINIMUM_PRESSURE(OperationClass.INTEGER),
	/**
	 * Pressure limits are INTEGER, but the minimum breath volume below is FLOAT and the pressure
	 * constants are CUSTOM.
	 */
	WRITE_MINIMUM_PRESSURE(OperationClass.INTEGER),
	READ_MAXIMUM_PRESSURE(OperationClass.INTEGER),
	WRITE_MAXIMUM_PRESSURE(OperationClass.INTEGER),
	READ_MINIMUM_BREATH_VOLUME(OperationClass.FLOAT),
	WRITE_MINIMUM_BREATH_VOLUME(OperationClass.FLOAT),
	READ_PRESSURE_CONSTANTS(OperationClass.CUSTOM),
	WRITE_PRESSURE_CONSTANTS(OperationClass.CUSTOM),

	// DFU
	READ_INACTIVITY_TIME(OperationClass.INTEGER),
	WRITE_INACTIVITY_TIME(OperationClass.INTEGER),
	READ_INITIATE_DFU(OperationClass.INTEGER),
	/**
	 * The DFU trigger exists as both a read and a write, each carrying an integer.
	 */
	WRITE_INITIATE_DFU(OperationClass.INTEGER),

	// LED
	READ_LED_STATE(OperationClass.CUSTOM),
	/**
	 * Every LED entry, including the two OBSERVE_ variants, is CUSTOM.
	 */
	WRITE_LED_STATE(OperationClass.CUSTOM),
	READ_LED_COLOR(OperationClass.CUSTOM),
	WRITE_LED_COLOR(OperationClass.CUSTOM),
	OBSERVE_LED_STATE(OperationClass.CUSTOM),
	OBSERVE_LED_COLOR(OperationClass.CUSTOM),

	// Machine state and test
	READ_FSM_STATE(OperationClass.CUSTOM),
	OBSERVE_FSM_STATE(OperationClass.CUSTOM),
	/**
	 * WRITE_TEST_START has no READ_ partner; the test result is FLOAT for both its read and
	 * observe forms.
	 */
	WRITE_TEST_START(OperationClass.INTEGER),
	READ_TEST_RESULT(OperationClass.FLOAT),
	OBSERVE_TEST_RESULT(OperationClass.FLOAT),
	READ_ERROR_CODE(OperationClass.INTEGER),
	OBSERVE_ERROR_CODE(OperationClass.INTEGER),
	READ_COMPLETION_PERCENTAGE(OperationClass.INTEGER),
	OBSERVE_COMPLETION_PERCENTAGE(OperationClass.INTEGER),

	// Calibration related
	READ_CALIBRATION_MODE(OperationClass.INTEGER),
	WRITE_CALIBRATION_MODE(OperationClass.INTEGER),
	READ_ERROR_STATE(OperationClass.INTEGER),
	WRITE_ERROR_STATE(OperationClass.INTEGER),
	READ_CALIBRATION_DATE(OperationClass.CUSTOM),
	WRITE_CALIBRATION_DATE(OperationClass.CUSTOM),

	// UART
	WRITE_UART_DATA(OperationClass.STRING),
	/**
	 * Writing UART data takes a STRING while reading or observing it yields CUSTOM, so the kind
	 * sent differs from the kind received.
	 */
	OBSERVE_UART_DATA(OperationClass.CUSTOM),
	READ_UART_DATA(OperationClass.CUSTOM),

	// SMARTRIDE - Custom commands
	WRITE_BARE_SERIAL_NUMBER(OperationClass.STRING),
	/**
	 * From here on pairs are listed WRITE_ first, unlike the READ_-first groups above;
	 * WRITE_BARE_SERIAL_NUMBER has no READ_ partner, while WRITE_BARE_SERIAL does.
	 */
	WRITE_BARE_SERIAL(OperationClass.STRING),
	READ_BARE_SERIAL(OperationClass.STRING),
	WRITE_BARE_BL_FW_PART_NUMBER(OperationClass.STRING),
	READ_BARE_BL_FW_PART_NUMBER(OperationClass.STRING),
	WRITE_BARE_APP_FW_PART_NUMBER(OperationClass.STRING),
	READ_BARE_APP_FW_PART_NUMBER(OperationClass.STRING),
	WRITE_BARE_ASSEM_FW_PART_NUMBER(OperationClass.STRING),
	READ_BARE_ASSEM_FW_PART_NUMBER(OperationClass.STRING),
	WRITE_BARE_CALIBRATION_SETTINGS(OperationClass.CUSTOM),
	READ_BARE_CALIBRATION_SETTINGS(OperationClass.CUSTOM),
	WRITE_BARE_ALCOHOL_SENS_SERIAL_NUMBER(OperationClass.STRING),
	READ_BARE_ALCOHOL_SENS_SERIAL_NUMBER(OperationClass.STRING),
	WRITE_BARE_ACCT_NO(OperationClass.STRING),
	READ_BARE_ACCT_NO(OperationClass.STRING),
	WRITE_BARE_PROG_NO(OperationClass.STRING),
	READ_BARE_PROG_NO(OperationClass.STRING),
	/**
	 * The encryption key is CUSTOM even though the password next to it is a plain STRING.
	 */
	WRITE_BARE_ENCRYPTION_KEY(OperationClass.CUSTOM),
	READ_BARE_ENCRYPTION_KEY(OperationClass.CUSTOM),
	WRITE_BARE_PASSWORD(OperationClass.STRING),
	READ_BARE_PASSWORD(OperationClass.STRING),
	WRITE_BARE_DEVICE_MODE(OperationClass.CUSTOM),
	READ_BARE_DEVICE_MODE(OperationClass.CUSTOM),
	/**
	 * Stream and log switches are BOOLEAN in both directions.
	 */
	WRITE_BARE_STREAM_MODE_BLE(OperationClass.BOOLEAN),
	READ_BARE_STREAM_MODE_BLE(OperationClass.BOOLEAN),
	WRITE_BARE_STREAM_MODE_USB(OperationClass.BOOLEAN),
	READ_BARE_STREAM_MODE_USB(OperationClass.BOOLEAN),
	WRITE_BARE_LOG_ON(OperationClass.BOOLEAN),
	READ_BARE_LOG_ON(OperationClass.BOOLEAN),
	WRITE_BARE_TIME_ZONE(OperationClass.INTEGER),
	READ_BARE_TIME_ZONE(OperationClass.INTEGER),

	//SCU ACCELEROMETER CONFIG
	WRITE_BARE_ACCEL_SAMPLE_RATE(OperationClass.INTEGER),
	READ_BARE_ACCEL_SAMPLE_RATE(OperationClass.INTEGER),
	WRITE_BARE_ACCEL_STEP_RATE(OperationClass.INTEGER),
	READ_BARE_ACCEL_STEP_RATE(OperationClass.INTEGER),
	WRITE_BARE_ACCEL_MIDNIGHT_RESET(OperationClass.BOOLEAN),
	READ_BARE_ACCEL_MIDNIGHT_RESET(OperationClass.BOOLEAN),
	WRITE_BARE_ACCEL_TAP_THRESH(OperationClass.INTEGER),
	READ_BARE_ACCEL_TAP_THRESH(OperationClass.INTEGER),

	//SCU LED CONFIG
	WRITE_BARE_LED_BLINK_RATE(OperationClass.INTEGER),
	READ_BARE_LED_BLINK_RATE(OperationClass.INTEGER),
	WRITE_BARE_HRM_SAMPLE_RATE(OperationClass.INTEGER),
	READ_BARE_HRM_SAMPLE_RATE(OperationClass.INTEGER),

	//ALC SENS CAL CONFIG
	WRITE_BARE_ALC_SENS_CAL_TIMESTAMP(OperationClass.STRING),
	READ_BARE_ALC_SENS_CAL_TIMESTAMP(OperationClass.STRING),
	WRITE_BARE_ALC_SENS_CAL_TIME_ZONE(OperationClass.INTEGER),
	READ_BARE_ALC_SENS_CAL_TIME_ZONE(OperationClass.INTEGER),
	WRITE_BARE_ALC_SENS_CAL_DST(OperationClass.INTEGER),
	READ_BARE_ALC_SENS_CAL_DST(OperationClass.INTEGER),
	/**
	 * Calibration factor entries are BOOLEAN while the concentration and ACD limits after them are
	 * INTEGER.
	 */
	WRITE_BARE_ALC_SENS_CAL_CAL_FACTOR(OperationClass.BOOLEAN),
	READ_BARE_ALC_SENS_CAL_CAL_FACTOR(OperationClass.BOOLEAN),
	WRITE_BARE_ALC_SENS_CAL_CONC_LOW(OperationClass.INTEGER),
	READ_BARE_ALC_SENS_CAL_CONC_LOW(OperationClass.INTEGER),
	WRITE_BARE_ALC_SENS_CAL_CONC_HIGH(OperationClass.INTEGER),
	READ_BARE_ALC_SENS_CAL_CONC_HIGH(OperationClass.INTEGER),
	WRITE_BARE_ALC_SENS_CAL_ACD_LOW(OperationClass.INTEGER),
	READ_BARE_ALC_SENS_CAL_ACD_LOW(OperationClass.INTEGER),
	WRITE_BARE_ALC_SENS_CAL_ACD_HIGH(OperationClass.INTEGER),
	READ_BARE_ALC_SENS_CAL_ACD_HIGH(OperationClass.INTEGER),

	//BARE SPECIFIC
	WRITE_BARE_TIME(OperationClass.INTEGER),
	READ_BARE_TIME(OperationClass.INTEGER),
	WRITE_BARE_DST(OperationClass.INTEGER),
	READ_BARE_DST(OperationClass.INTEGER),
	WRITE_BARE_NO_OF_SAMPLE_AVG(OperationClass.INTEGER),
	READ_BARE_NO_OF_SAMPLE_AVG(OperationClass.INTEGER),
	WRITE_BARE_SENS_SAMPLE_RATE(OperationClass.INTEGER),
	READ_BARE_SENS_SAMPLE_RATE(OperationClass.INTEGER),
	WRITE_BARE_SENS_ENABLE(OperationClass.INTEGER),
	READ_BARE_SENS_ENABLE(OperationClass.INTEGER),
	WRITE_BARE_SENS_ACTION(OperationClass.BOOLEAN),
	READ_BARE_SENS_ACTION(OperationClass.BOOLEAN),
	WRITE_BARE_SLEEP_MODE(OperationClass.BOOLEAN),
	READ_BARE_SLEEP_MODE(OperationClass.BOOLEAN),
	WRITE_BARE_SLEEP_INTERVAL(OperationClass.INTEGER),
	READ_BARE_SLEEP_INTERVAL(OperationClass.INTEGER),
	WRITE_BARE_BATTERY_LOW_WARNING_LEVEL(OperationClass.INTEGER),
	READ_BARE_BATTERY_LOW_WARNING_LEVEL(OperationClass.INTEGER),
	WRITE_BARE_BATTERY_CRIT_SHUTDOWN(OperationClass.INTEGER),
	READ_BARE_BATTERY_CRIT_SHUTDOWN(OperationClass.INTEGER),
	WRITE_BARE_INFO_RATE(OperationClass.INTEGER),
	READ_BARE_INFO_RATE(OperationClass.INTEGER),
	WRITE_BARE_SENSOR_MEASURE_ON(OperationClass.BOOLEAN),
	READ_BARE_SENSOR_MEASURE_ON(OperationClass.BOOLEAN),
	WRITE_BARE_TEMP_SAMPLE_RATE(OperationClass.INTEGER),
	READ_BARE_TEMP_SAMPLE_RATE(OperationClass.INTEGER),
	WRITE_BARE_CUSTOM_CONFIG_FLAG(OperationClass.INTEGER),
	READ_BARE_CUSTOM_CONFIG_FLAG(OperationClass.INTEGER),
	/**
	 * The memory status entries and READ_LAST_CALIBRATION are read-only.
	 */
	READ_MEMORY_STATUS(OperationClass.CUSTOM),
	READ_MEMORY_STATUS_EEPROM(OperationClass.CUSTOM),
	READ_LAST_CALIBRATION(OperationClass.STRING),
	/**
	 * These four clear and reset entries are write-only BOOLEAN operations with no READ_ partner.
	 */
	WRITE_CLEAR_LOG_DATA(OperationClass.BOOLEAN),
	WRITE_CLEAR_CALIBRATION_HISTORY_STATE(OperationClass.BOOLEAN),
	WRITE_SOFTWARE_RESET_STATE(OperationClass.BOOLEAN),
	WRITE_PARAM_RESET_STATE(OperationClass.BOOLEAN),
	/**
	 * The RTC date and time is INTEGER in both directions.
	 */
	WRITE_RTC_DATE_TIME(OperationClass.INTEGER),
	READ_RTC_DATE_TIME(OperationClass.INTEGER);


	/**
	 * Declared without an access modifier, so it is package-private: code outside this package can
	 * call the public getOperationClass but cannot name the returned type.
	 */
	enum OperationClass {
		STRING, FLOAT, INTEGER, BOOLEAN, CUSTOM,
	}

	/**
	 * Final and set once per constant at class initialization, so a constant's class never changes
	 * at run time.
	 */
	private final OperationClass operationClass;

	OperationType(OperationClass operationClass) {
		this.operationClass = operationClass;
	}

	public OperationClass getOperationClass() {
		return operationClass;
	}
}
