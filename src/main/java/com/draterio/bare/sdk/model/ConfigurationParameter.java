/*
 * Pairs a ConfigurationParameterID with the raw bytes to send for it, and finds which BLE service
 * and characteristic that ID maps to. The typed constructors encode a String, int, float or
 * boolean into bytes. The int-keyed constructor resolves a numeric ID through
 * ConfigurationParameterID.getID. getServiceId and getCharacteristicId each switch on the stored
 * type and return the string form of a UUIDS constant, or an empty string when the type has no
 * mapping. The byte array is held by reference and returned as is, so it is shared with whoever
 * supplied it or reads it.
 */
package com.draterio.bare.sdk.model;

import static com.draterio.bare.sdk.UUIDS.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ConfigurationParameter
{
    /**
     * Set only by the constructors. If a caller passes null, both switch methods throw
     * NullPointerException, since switching on a null enum does.
     */
    private ConfigurationParameterID type;
    /**
     * The payload as it is written to the device. It is never copied, so the caller's array and
     * this field are one object.
     */
    private byte[] data;

    /**
     * Stores data exactly as given, with no length or null check.
     */
    public ConfigurationParameter(ConfigurationParameterID type, byte[] data)
    {
        this.type = type;
        this.data = data;
    }

    public ConfigurationParameter(ConfigurationParameterID type, String strData)
    {
        this.type = type;
        // Uses the platform default charset of String.getBytes(), so non-ASCII text may encode to
        // different bytes on different platforms.
        this.data = strData.getBytes();
    }

    public ConfigurationParameter(ConfigurationParameterID type, int intData)
    {
        this.type = type;
        // Four bytes, least significant first: for example, 300 becomes 2C 01 00 00.
        this.data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(intData).array();
    }

    public ConfigurationParameter(ConfigurationParameterID type, float floatData)
    {
        this.type = type;
        // The IEEE 754 bits in little-endian order: 1.0f, whose bits are 0x3F800000, becomes 00 00
        // 80 3F.
        this.data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatData).array();
    }

    public ConfigurationParameter(ConfigurationParameterID type, boolean boolData)
    {
        this.type = type;
        // A single byte, 1 for true and 0 for false.
        this.data = new byte[] { (byte)(boolData? 1 : 0) };
    }

    public ConfigurationParameter(int type, byte[] data)
    {
        // getID returns the first constant, in declaration order, whose number matches, or
        // ConfigurationParameterIDNone when none does. For example, 1501 resolves to
        // ConfigurationParameterIDLedBlinkRate, which is declared before
        // ConfigurationParameterIDLEDCustomConfigFlags.
        this.type = ConfigurationParameterID.getID(type);
        this.data = data;
    }

    public ConfigurationParameterID getType()
    {
        return type;
    }

    public byte[] getData()
    {
        // Returns the stored array itself, so changing it changes this parameter.
        return data;
    }

    /**
     * Routes each mapped ID to one of three services: configuration, status or UART. The result is
     * used together with getCharacteristicId to address a single characteristic.
     */
    public String getServiceId()
    {
        switch (type)
        {
            case ConfigurationParameterIDSensorsEnabled:
            case ConfigurationParameterIDSensorsSampleRate:
            case ConfigurationParameterIDBatteryCriticalShutdownLevel:
            case ConfigurationParameterIDBatteryLogInfoRate:
            case ConfigurationParameterIDBatteryLowWarningLevel:
            case ConfigurationParameterIDMeasurementEnable:
            case ConfigurationParameterIDAccTemperatureSampleRate:
            case ConfigurationParameterIDSleepModeEnable:
            case ConfigurationParameterIDSleepModeInterval:
            case ConfigurationParameterIDNoOfSamplesAverage:
            case ConfigurationParameterIDHRMSampleRate:
            case ConfigurationParameterIDAccStepRate:
            case ConfigurationParameterIDAccSampleRate:
            case ConfigurationParameterIDStreamingModeUSB:
            case ConfigurationParameterIDLEDCustomConfigFlags:
            case ConfigurationParameterIDLedBlinkRate:
            case ConfigurationParameterIDAccMidnightReset:
            case ConfigurationParameterIDAccTapThresh:
            case ConfigurationParameterIDTimeZone:
            case ConfigurationParameterIDBLFirmwarePartNumber:
            case ConfigurationParameterIDAlcoholSensorSerialNumber:
            case ConfigurationParameterIDAcctNo:
            case ConfigurationParameterIDAppFirmwarePartNumber:
            case ConfigurationParameterIDASSEMFirmwarePartNumber:
            case ConfigurationParameterIDEncryptionKey:
            case ConfigurationParameterIDStreamModeBLE:
            case ConfigurationParameterIDBAREDeviceMode:
            case ConfigurationParameterIDBARESerialNumber:
            case ConfigurationParameterIDBAREPassword:
            case ConfigurationParameterIDBAREProgramNo:
            case ConfigurationParameterIDCalibrationData:
            case ConfigurationParameterIDBARELoggingOn:
            case ConfigurationParameterIDBAREDST:
                // The largest group: all of these IDs share the configuration service.
                return BARE_CONFIG_SERVICE.toString();

            case ConfigurationParameterIDLedState:
            case ConfigurationParameterIDLedColor:
            case ConfigurationParameterIDBracCalibrationDate:
            case ConfigurationParameterIDInitiateDfu:
            case ConfigurationParameterIDExitErrorState:
            case ConfigurationParameterIDBARETimestamp:
                return BARE_STATUS_SERVICE.toString();

            case ConfigurationParameterIDUARTData:
                // UART data is the only ID routed to the UART service.
                return BARE_UART_SERVICE.toString();

            // ConfigurationParameterIDDST, ConfigurationParameterIDNone and any unlisted ID yield
            // an empty string rather than null, so a null check alone does not detect an unmapped
            // ID.
            case ConfigurationParameterIDDST:
            case ConfigurationParameterIDNone:
            default:
                return "";
        }
    }

    /**
     * Gives each ID its own characteristic string. Its case list covers exactly the IDs that
     * getServiceId maps, so both methods return empty for the same IDs.
     */
    public String getCharacteristicId()
    {
        switch (type)
        {
            case ConfigurationParameterIDSensorsEnabled:
                return BLE_UUID_CHAR_UUID_SENSORS_ENABLED.toString();
            case ConfigurationParameterIDSensorsSampleRate:
                return BLE_UUID_CHAR_UUID_SENSORS_SAMPLE_RATE.toString();
            case ConfigurationParameterIDBatteryCriticalShutdownLevel:
                return BLE_UUID_CRITICAL_SHUTDOWN_LEVEL.toString();
            case ConfigurationParameterIDBatteryLogInfoRate:
                return BLE_UUID_LOG_INFO_RATE.toString();
            case ConfigurationParameterIDBatteryLowWarningLevel:
                return BLE_UUID_BATTERY_LOW_WARNING_LEVEL.toString();
            case ConfigurationParameterIDMeasurementEnable:
                return BLE_UUID_SENSOR_MEASURE_ON.toString();
            case ConfigurationParameterIDAccTemperatureSampleRate:
                return BLE_UUID_ACC_TEMPERATURE_SAMPLE_RATE.toString();
            case ConfigurationParameterIDSleepModeEnable:
                return BLE_UUID_SLEEP_MODE.toString();
            case ConfigurationParameterIDSleepModeInterval:
                return BLE_UUID_SLEEP_INTERVAL.toString();
            case ConfigurationParameterIDNoOfSamplesAverage:
                return BLE_UUID_CHAR_UUID_NO_OF_SAMPLES_AVERAGE.toString();
            case ConfigurationParameterIDHRMSampleRate:
                return BLE_UUID_CHAR_UUID_BARE_HRM_SAMPLE_RATE.toString();
            case ConfigurationParameterIDLedColor:
                return LED_COLOR_CHARACTERISTIC.toString();
            case ConfigurationParameterIDLedState:
                return LED_STATE_CHARACTERISTIC.toString();
            case ConfigurationParameterIDBracCalibrationDate:
                return BRAC_CALIBRATION_DATA_CHARACTERISTIC.toString();
            case ConfigurationParameterIDAccStepRate:
                return BLE_UUID_CHAR_UUID_BARE_ACCEL_STEP_RATE.toString();
            case ConfigurationParameterIDAccSampleRate:
                return BLE_UUID_CHAR_UUID_BARE_ACCEL_SAMPLE_RATE.toString();
            case ConfigurationParameterIDLEDCustomConfigFlags:
                return BLE_UUID_LED_CUSTOM_CONFIG_FLAG.toString();
            case ConfigurationParameterIDLedBlinkRate:
                return BLE_UUID_CHAR_UUID_BARE_LED_BLINK_RATE.toString();
            case ConfigurationParameterIDAccMidnightReset:
                return BLE_UUID_CHAR_UUID_BARE_ACCEL_MIDNIGHT_RESET.toString();
            case ConfigurationParameterIDAccTapThresh:
                return BLE_UUID_CHAR_UUID_BARE_ACCEL_TAP_THRESH.toString();
            case ConfigurationParameterIDBLFirmwarePartNumber:
                return BLE_UUID_CHAR_UUID_BARE_BL_FW_PART_NUMBER.toString();
            case ConfigurationParameterIDAlcoholSensorSerialNumber:
                return BLE_UUID_CHAR_UUID_BARE_ALCOHOL_SENS_SERIAL_NUMBER.toString();
            case ConfigurationParameterIDAcctNo:
                return BLE_UUID_CHAR_UUID_BARE_ACCT_NO.toString();
            case ConfigurationParameterIDAppFirmwarePartNumber:
                return BLE_UUID_CHAR_UUID_BARE_APP_FW_PART_NUMBER.toString();
            case ConfigurationParameterIDASSEMFirmwarePartNumber:
                return BLE_UUID_CHAR_UUID_BARE_ASSEM_FW_PART_NUMBER.toString();
            case ConfigurationParameterIDEncryptionKey:
                return BLE_UUID_CHAR_UUID_BARE_ENCRYPTION_KEY.toString();
            case ConfigurationParameterIDTimeZone:
                return BLE_UUID_CHAR_UUID_BARE_TIME_ZONE.toString();
            case ConfigurationParameterIDStreamModeBLE:
                return BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_BLE.toString();
            case ConfigurationParameterIDStreamingModeUSB:
                return BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_USB.toString();
            case ConfigurationParameterIDBAREDeviceMode:
                return BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE.toString();
            case ConfigurationParameterIDBARESerialNumber:
                return BLE_UUID_CHAR_UUID_BARE_SERIAL_NUMBER.toString();
            case ConfigurationParameterIDBAREPassword:
                return BLE_UUID_CHAR_UUID_BARE_PASSWORD.toString();
            case ConfigurationParameterIDBAREProgramNo:
                return BLE_UUID_CHAR_UUID_BARE_PROG_NO.toString();
            case ConfigurationParameterIDInitiateDfu:
                return INITIATE_DFU_CHARACTERISTIC.toString();
            case ConfigurationParameterIDUARTData:
                return UART_TX_CHARACTERISTIC_UUID.toString();
            case ConfigurationParameterIDBARELoggingOn:
                return BLE_UUID_CHAR_UUID_BARE_LOG_ON.toString();
            case ConfigurationParameterIDCalibrationData:
                return BLE_UUID_CHAR_UUID_BARE_CALIBRATION_SETTINGS.toString();
            case ConfigurationParameterIDExitErrorState:
                return EXIT_ERROR_STATE_CHARACTERISTIC.toString();
            case ConfigurationParameterIDBARETimestamp:
                // The timestamp ID pairs with BARE_STATUS_SERVICE from getServiceId.
                return RTC_DATE_AND_TIME.toString();
            case ConfigurationParameterIDBAREDST:
                // ConfigurationParameterIDBAREDST has a characteristic, whereas
                // ConfigurationParameterIDDST below falls to the empty default.
                return BLE_UUID_CHAR_UUID_BARE_DST.toString();
            case ConfigurationParameterIDDST:
            case ConfigurationParameterIDNone:
            default:
                // Empty for the same IDs for which getServiceId returns empty.
                return "";
        }
    }
}
