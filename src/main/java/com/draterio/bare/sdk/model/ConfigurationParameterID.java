package com.draterio.bare.sdk.model;

/**
 * Numeric parameter IDs carried by ConfigurationParameter. Constants are not declared in numeric
 * order, and getID depends on declaration order.
 */
public enum ConfigurationParameterID
{
    ConfigurationParameterIDAlcoholSensorSerialNumber(2),           // Serial number of Alcohol Sensor
    ConfigurationParameterIDAcctNo(300),                            // Account number
    ConfigurationParameterIDBAREProgramNo(301),                     // Program number
    ConfigurationParameterIDEncryptionKey(400),                     // Encryption key for BLE communication
    ConfigurationParameterIDBAREPassword(401),                      // BARE password for BLE communication
    ConfigurationParameterIDBARESerialNumber(500),                  // BARE Serial Number
    ConfigurationParameterIDBAREDeviceMode(600),                    // BARE Device Mode
    ConfigurationParameterIDStreamingModeUSB(700),                  // USB streaming mode
    ConfigurationParameterIDStreamModeBLE(701),                     // BLE streaming mode
    ConfigurationParameterIDBARELoggingOn(900),                     // BARE Logging On
    ConfigurationParameterIDTimeZone(1000),                         // BARE Time Zone
    ConfigurationParameterIDDST(1001),                              // BARE Daylight Saving Time Parameters; not mapped to a BLE service
    ConfigurationParameterIDSensorsEnabled(1201),                   // Sensors enabled for monitoring
    ConfigurationParameterIDSensorsSampleRate(1202),                // Sample rate of sensors
    ConfigurationParameterIDNoOfSamplesAverage(1203),               // No of samples to average
    ConfigurationParameterIDHRMSampleRate(1300),                    // BARE HRM Sample Rate
    ConfigurationParameterIDAccSampleRate(1400),                    // Sample rate of accelerometer data
    ConfigurationParameterIDAccStepRate(1401),                      // BARE Accelerometer Step Rate
    ConfigurationParameterIDAccMidnightReset(1402),                 // BARE Accelerometer Midnight Reset
    ConfigurationParameterIDAccTapThresh(1403),                     // Threshold for single-tap accelerometer test
    ConfigurationParameterIDLedBlinkRate(1501),                     // BARE LED Blink Rate

    ConfigurationParameterIDLedState(4),
    ConfigurationParameterIDLedColor(5),                            // LED color
    ConfigurationParameterIDBracCalibrationDate(6),                 // BrAC calibration data
    ConfigurationParameterIDInitiateDfu(8),                         // Initiates a DFU start
    ConfigurationParameterIDExitErrorState(10),
    ConfigurationParameterIDUARTData(1907),

    ConfigurationParameterIDSleepModeEnable(800),                   // Sleep mode definitions
    ConfigurationParameterIDSleepModeInterval(801),

    ConfigurationParameterIDBLFirmwarePartNumber(2000),             // Firmware Part Numbers
    ConfigurationParameterIDAppFirmwarePartNumber(2001),
    ConfigurationParameterIDASSEMFirmwarePartNumber(2002),

    ConfigurationParameterIDBARETimestamp(3007),                    // Bare timestamp service

    ConfigurationParameterIDBAREDST(3008),                          // Bare DST

    /**
     * Sentinel that getID returns for any unknown number. It maps to no service and no
     * characteristic.
     */
    ConfigurationParameterIDNone(-1),
    ConfigurationParameterIDBatteryLowWarningLevel(1100),           // Battery Low Warning Level
    ConfigurationParameterIDBatteryCriticalShutdownLevel(1101),     // Critical Shutdown Level
    ConfigurationParameterIDBatteryLogInfoRate(1102),               // Log Info Rate
    ConfigurationParameterIDMeasurementEnable(1200),                // Enable Measurement
    ConfigurationParameterIDAccTemperatureSampleRate(1404),         // Sample rate for accelerometer temperature sampling
    ConfigurationParameterIDLEDCustomConfigFlags(1501),             // BARE LED Custom Config Flags
    ConfigurationParameterIDCalibrationData(1600);

    private final int value;

    ConfigurationParameterID(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Linear scan in declaration order, so the first constant whose value matches is returned. A
     * number with no match gives ConfigurationParameterIDNone, the same result as passing -1.
     */
    public static ConfigurationParameterID getID(int value)
    {
        // values() returns a new array on every call, so each lookup allocates and then scans it.
        for (ConfigurationParameterID id : ConfigurationParameterID.values())
        {
            if (id.getValue() == value)
            {
                return id;
            }
        }
        return ConfigurationParameterIDNone;
    }
}
