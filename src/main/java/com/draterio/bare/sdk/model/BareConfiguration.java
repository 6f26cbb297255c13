/*
 * Writes a batch of settings to a device one at a time and reports which ones were stored and
 * which failed. configureDevice turns the current timestamp, each public field that is set, the
 * time zone offset and the DST amount into queued commands, then starts the queue. Each command's
 * write callback calls runNextCommand on success or handleError on failure, so the next write
 * begins only after the previous one has answered. The command queue and the success and failure
 * lists are instance state shared by every callback, and the completion callback fires when the
 * queue is empty.
 */
package com.draterio.bare.sdk.model;

import android.text.TextUtils;

import com.draterio.bare.sdk.BareAPI;
import com.draterio.bare.sdk.operation.Device;
import com.draterio.bare.sdk.operation.OperationCallback;
import com.draterio.bare.sdk.operation.OperationError;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.draterio.bare.sdk.model.ConfigurationParameterID.*;

/**
 * Callers fill in only the public fields they want written, leaving the rest null, then call
 * configureDevice; a null field adds no command.
 */
public class BareConfiguration {

    /**
     * One queued step. run must start one write and make sure runNextCommand is later called once,
     * directly or through handleError; otherwise the chain stops and the completion callback never
     * fires.
     */
    private interface ConfigureCommand {
        void run();
    }

    /**
     * Receives the parameters the device accepted, in queue order, and those that failed, each
     * failure carrying an empty-string value; both arguments are this instance's own list fields,
     * passed as they are.
     */
    public interface BareConfigurationCallback {
        void onCompleteCallback(List<ConfigurationParameter> configurationList, List<ConfigurationParameter> failedConfigurations);
    }

    /**
     * Set by configureDevice before the first command runs and called by runNextCommand when the
     * queue runs out.
     */
    private BareConfigurationCallback configurationCompletionCallback;
    /**
     * Pending steps in run order, taken from the front. The timestamp is always first, and the
     * time zone followed by DST is always last.
     */
    private List<ConfigureCommand> commands = new ArrayList<ConfigureCommand>();
    /**
     * Filled by each onSuccess before it advances the queue. Nothing here clears it, so a second
     * configureDevice on the same instance adds to the entries from the earlier run.
     */
    private List<ConfigurationParameter> configurations = new ArrayList<ConfigurationParameter>();
    /**
     * Filled by handleError and by the unknown-device-mode path; it is not cleared here either.
     */
    private List<ConfigurationParameter> failedToWriteConfigurations = new ArrayList<ConfigurationParameter>();

    /**
     * Settings to write. accountNo, programNo and deviceMode are skipped when null or empty.
     * encryptionPassword is skipped only when null, so an empty password is still written.
     */
    public String accountNo;
    public String programNo;
    /**
     * Raw key bytes, converted to a BigInteger when the command runs; a null or zero-length array
     * adds no command.
     */
    public byte[] encryptionKey;
    public String encryptionPassword;
    public String deviceMode;
    public Boolean accelerometerStepsResetMidnight;

    /**
     * Boxed types let null mean that the setting is not written at all.
     */
    public Boolean streamUSB;
    public Boolean streamBLE;
    public Boolean loggingOn;
    public Boolean measurementOn;

    public Boolean sensorsOn;
    /**
     * Rates and counts are passed to the device exactly as given; no range check happens here, so
     * zero or negative values go through unchanged.
     */
    public Integer sensorsSampleRateSeconds;
    public Integer accelerometerRateSeconds;
    public Integer sensorsSamplesToAverage;
    public Integer HRMRateSeconds;

    public Integer logStepsCountRate;
    public Integer logBatteryInfoRate;

    // Records the failed parameter and continues with the next command
    private void handleError(ConfigurationParameterID parameterId, OperationError error) {
        // Logs the parameter id and the error's description. The failed-list entry carries an
        // empty string rather than the value that was attempted.
        BareAPI.getInstance().printDebugLog(String.format("Failed to write configuration:%s Error:%s", parameterId, error.getErrorDescription()));
        ConfigurationParameter configurationParameter = new ConfigurationParameter(parameterId, "");
        failedToWriteConfigurations.add(configurationParameter);
        // The queue advances from inside the failed write's callback, so one failure never stops
        // the writes after it.
        runNextCommand();
    }

    /**
     * Drives the chain. Every success or failure callback calls back into this method, so writes
     * run strictly one at a time, in queue order.
     */
    private void runNextCommand() {
        if (!commands.isEmpty()) {
            ConfigureCommand command = commands.get(0);
            // The head is removed before it runs. If the device answers synchronously and the
            // callback re-enters this method, it picks up the next command instead of repeating
            // this one. remove(Object) matches this exact instance, which is the head. With
            // synchronous answers, each command adds one nested call to the stack.
            commands.remove(command);
            command.run();
        } else {
            // No more command left
            configurationCompletionCallback.onCompleteCallback(configurations, failedToWriteConfigurations);
        }
    }


    /**
     * Queues commands in this order: timestamp, account, program, key, password, mode, USB and BLE
     * streaming, logging, sensors enabled, sensor rate, accelerometer rate, averaging, HRM,
     * midnight reset, measurement, battery log rate, step rate, time zone, DST. It then starts the
     * first one. Results arrive only through the callback, which may be after this method returns
     * if the device answers asynchronously.
     */
    public void configureDevice(final Device device, final BareConfigurationCallback configurationCompletionCallback) {
        // Must be stored before the queue starts, because runNextCommand calls it as soon as the
        // queue is empty.
        this.configurationCompletionCallback = configurationCompletionCallback;

        /* Timestamp */
        ConfigureCommand timestampCommand = new ConfigureCommand() {
            @Override
            public void run() {
                // Whole seconds since the epoch, computed when this command runs rather than when
                // it is queued. For example, 1,500,000,123 ms becomes 1,500,000 s, with the
                // remainder dropped by integer division.
                final int timeStamp = (int) (new Date().getTime() / 1000);
                device.writeBARETimestamp(timeStamp, new OperationCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer timestamp) {
                        // Records the locally computed seconds value, not the value the device
                        // returns in the callback.
                        ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDBARETimestamp, timeStamp);
                        configurations.add(configurationParameter);
                        runNextCommand();
                    }

                    @Override
                    public void onFailure(OperationError error) {
                        handleError(ConfigurationParameterIDBARETimestamp, error);
                    }
                });
            }
        };
        // Queued first regardless of the fields, so the clock is written before every other
        // setting.
        commands.add(timestampCommand);

        // Each field is checked here, at queue time, but the commands read it again when they run.
        // Changing a field between this call and that command's turn changes what is written.
        if (!TextUtils.isEmpty(accountNo)) {
            /* account no */
            ConfigureCommand accountNoCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeAcctNo(accountNo, new OperationCallback<String>() {
                        @Override
                        public void onSuccess(String acctNo) {
                            // Records the requested accountNo, not the acctNo reported back by the
                            // device.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDAcctNo, accountNo);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDAcctNo, error);
                        }
                    });
                }
            };
            commands.add(accountNoCommand);
        }

        if (!TextUtils.isEmpty(programNo)) {
            /* program no */
            ConfigureCommand programNoCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeBAREProgramNo(programNo, new OperationCallback<String>() {
                        @Override
                        public void onSuccess(String programNo) {
                            // The callback parameter programNo shadows the field, so the outer
                            // instance is named explicitly to record the value that was requested.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDBAREProgramNo, BareConfiguration.this.programNo);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDBAREProgramNo, error);
                        }
                    });
                }
            };
            commands.add(programNoCommand);
        }

        if (encryptionKey != null && encryptionKey.length > 0) {
            /* encryption key */
            ConfigureCommand encryptionKeyCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    // BigInteger(byte[]) reads the bytes as a big-endian two's-complement number.
                    // {0x01, 0x00} gives 256, but a leading byte with its top bit set gives a
                    // negative value: {(byte) 0x80} gives -128.
                    BigInteger encryptionKeyBigInteger = new BigInteger(encryptionKey);
                    device.writeEncryptionKey(encryptionKeyBigInteger, new OperationCallback<BigInteger>() {
                        @Override
                        public void onSuccess(BigInteger encryptionKey) {
                            // Records the original byte array, not the BigInteger that was sent or
                            // returned. The callback parameter shadows the field, hence the
                            // explicit outer reference.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDEncryptionKey, BareConfiguration.this.encryptionKey);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDEncryptionKey, error);
                        }
                    });
                }
            };
            commands.add(encryptionKeyCommand);
        }

        // Only null is checked here, so an empty password is still queued and written, unlike the
        // account, program and mode strings.
        if (encryptionPassword != null) {
            /* password */
            ConfigureCommand passwordCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeBAREPassword(encryptionPassword, new OperationCallback<String>() {
                        @Override
                        public void onSuccess(String password) {
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDBAREPassword, encryptionPassword);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDBAREPassword, error);
                        }
                    });
                }
            };
            commands.add(passwordCommand);
        }

        if (!TextUtils.isEmpty(deviceMode)) {
            /* Device Mode */
            ConfigureCommand deviceModeCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    // The string must match a DeviceMode constant name after upper-casing.
                    // Otherwise nothing is written: the mode goes into the failed list and the
                    // remaining commands still run.
                    DeviceMode mode;
                    try {
                        // Locale.ROOT makes the upper-casing independent of the default locale;
                        // under a Turkish default, for example, 'i' would otherwise not become
                        // 'I'.
                        mode = DeviceMode.valueOf(deviceMode.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        // This path bypasses handleError, so an unknown mode name produces no
                        // debug log; the entry still gets an empty value.
                        failedToWriteConfigurations.add(new ConfigurationParameter(ConfigurationParameterIDBAREDeviceMode, ""));
                        runNextCommand();
                        // Returning here stops the write below from running with no mode after the
                        // queue has already advanced.
                        return;
                    }
                    device.writeBAREDeviceMode(mode, new OperationCallback<DeviceMode>() {
                        @Override
                        public void onSuccess(DeviceMode deviceMode) {
                            // Records the ordinal of the mode the device reported back. The
                            // callback parameter shadows the String field, so this is the enum
                            // value, and its number depends on the order in which DeviceMode
                            // declares its constants.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDBAREDeviceMode, deviceMode.ordinal());
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDBAREDeviceMode, error);
                        }
                    });
                }
            };
            commands.add(deviceModeCommand);
        }


        if (streamUSB != null) {
            final ConfigureCommand streamUSBCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeStreamingModeUSB(streamUSB, new OperationCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean _streamUSB) {
                            // Unlike most commands, this records the value the device returned
                            // rather than the field.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDStreamingModeUSB, _streamUSB);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDStreamingModeUSB, error);
                        }
                    });
                }
            };
            commands.add(streamUSBCommand);
        }

        if (streamBLE != null) {
            final ConfigureCommand streamBLECommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeStreamModeBLE(streamBLE, new OperationCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean _streamBLE) {
                            // Like the USB command, this records the returned value rather than
                            // the field.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDStreamModeBLE, _streamBLE);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDStreamModeBLE, error);
                        }
                    });
                }
            };
            commands.add(streamBLECommand);
        }



        if (loggingOn != null) {
            /* logging on */
            ConfigureCommand loggingOnCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeBARELoggingOn(loggingOn, new OperationCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean _loggingOn) {
                            // Records the field loggingOn, not the _loggingOn value from the
                            // callback.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDBARELoggingOn, loggingOn);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDBARELoggingOn, error);
                        }
                    });
                }
            };
            commands.add(loggingOnCommand);
        }

        if (sensorsOn != null) {
            /* sensor enabled flag */
            ConfigureCommand sensorsEnableCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    // The write reports an Integer, but the recorded value is the Boolean field
                    // sensorsOn.
                    device.writeSensorsEnabled(sensorsOn, new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer sensorsEnabled) {
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDSensorsEnabled, sensorsOn);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDSensorsEnabled, error);
                        }
                    });
                }
            };
            commands.add(sensorsEnableCommand);
        }

        if (sensorsSampleRateSeconds != null) {
            /* sensors sample rate */
            ConfigureCommand sensorsSampleRateCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeSensorSampleRate(sensorsSampleRateSeconds, new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer rate) {
                            // Records the requested rate rather than the rate echoed back.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDSensorsSampleRate, sensorsSampleRateSeconds);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDSensorsSampleRate, error);
                        }
                    });
                }
            };
            commands.add(sensorsSampleRateCommand);
        }

        if (accelerometerRateSeconds != null) {
            /* accelerometer sample rate */
            ConfigureCommand accelerometerRateCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeAccSampleRate(accelerometerRateSeconds, new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer rate) {
                            // Records the field value; the device's answer is ignored apart from
                            // signalling success.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDAccSampleRate, accelerometerRateSeconds);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDAccSampleRate, error);
                        }
                    });
                }
            };
            commands.add(accelerometerRateCommand);
        }

        if (sensorsSamplesToAverage != null) {
            /* samples to average */
            ConfigureCommand samplesToAverageCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeSensorSamplesToAverage(sensorsSamplesToAverage, new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer averageRate) {
                            // The samples-to-average count is recorded under the
                            // NoOfSamplesAverage id.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDNoOfSamplesAverage, sensorsSamplesToAverage);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDNoOfSamplesAverage, error);
                        }
                    });
                }
            };
            commands.add(samplesToAverageCommand);
        }

        if (HRMRateSeconds != null) {
            /* HRM */
            ConfigureCommand HRMRateCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeHRMSampleRate(HRMRateSeconds, new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer HRMRate) {
                            // Records the requested HRM rate, not the HRMRate from the callback.
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDHRMSampleRate, HRMRateSeconds);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDHRMSampleRate, error);
                        }
                    });
                }
            };
            commands.add(HRMRateCommand);
        }

        // This command is queued after HRM and before measurement, although its field is declared
        // with the first group. The queue follows the order of these if blocks, not the order of
        // the fields.
        if (accelerometerStepsResetMidnight != null) {
            ConfigureCommand midnightResetCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    device.writeBareAccelMidnightReset(accelerometerStepsResetMidnight, new OperationCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDAccMidnightReset, accelerometerStepsResetMidnight);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDAccMidnightReset, error);
                        }
                    });
                }
            };
            commands.add(midnightResetCommand);
        }


        if (measurementOn != null) {
            ConfigureCommand measurementOnCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    // measurementOn is written separately from sensorsOn and loggingOn, using its
                    // own write call and parameter id.
                    device.writeMeasurementEnable(measurementOn, new OperationCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDMeasurementEnable, measurementOn);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDMeasurementEnable, error);
                        }
                    });
                }
            };
            commands.add(measurementOnCommand);
        }

        if (logBatteryInfoRate != null) {
            ConfigureCommand logBatteryInfoRateCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    // The battery log rate is recorded under the BatteryLogInfoRate id with the
                    // requested value.
                    device.writeLogBatteryInfoRate(logBatteryInfoRate, new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDBatteryLogInfoRate, logBatteryInfoRate);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDBatteryLogInfoRate, error);
                        }
                    });
                }
            };
            commands.add(logBatteryInfoRateCommand);
        }


        if (logStepsCountRate != null) {
            ConfigureCommand stepRateCommand = new ConfigureCommand() {
                @Override
                public void run() {
                    // logStepsCountRate is written through writeAccStepRate and recorded under the
                    // AccStepRate id.
                    device.writeAccStepRate(logStepsCountRate, new OperationCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDAccStepRate, logStepsCountRate);
                            configurations.add(configurationParameter);
                            runNextCommand();
                        }

                        @Override
                        public void onFailure(OperationError error) {
                            handleError(ConfigurationParameterIDAccStepRate, error);
                        }
                    });
                }
            };
            commands.add(stepRateCommand);
        }

        // Queued unconditionally, so every run writes at least the timestamp, the time zone and
        // DST. The offset is read from the default zone when this command runs.
        ConfigureCommand timezoneCommand = new ConfigureCommand() {
            @Override
            public void run() {
                // Minutes
                int rawOffset = TimeZone.getDefault().getRawOffset() / 1000 / 60;
                // The offset sent leaves out daylight saving and is in minutes: UTC+5:30 is
                // 19,800,000 ms, giving 330, and a zone five hours west gives -300.
                device.writeTimeZone(rawOffset, new OperationCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer timeZone) {
                        // Records the computed minute offset, not the value passed back to the
                        // callback.
                        ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDTimeZone, rawOffset);
                        configurations.add(configurationParameter);
                        runNextCommand();
                    }

                    @Override
                    public void onFailure(OperationError error) {
                        handleError(ConfigurationParameterIDTimeZone, error);
                    }
                });
            }
        };
        commands.add(timezoneCommand);

        ConfigureCommand dstCommand = new ConfigureCommand() {
            @Override
            public void run() {
                // getDSTSavings returns the zone's daylight-saving amount whether or not it is in
                // effect today. A zone with a one-hour shift gives 3,600,000 / 1000 / 60 = 60 all
                // year, and a zone without DST gives 0.
                int dstValue = TimeZone.getDefault().getDSTSavings() / 1000 / 60;
                device.writeBareDST(dstValue, new OperationCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        ConfigurationParameter configurationParameter = new ConfigurationParameter(ConfigurationParameterIDBAREDST, dstValue);
                        configurations.add(configurationParameter);
                        runNextCommand();
                    }

                    @Override
                    public void onFailure(OperationError error) {
                        handleError(ConfigurationParameterIDBAREDST, error);
                    }
                });
            }
        };
        // DST is the last command. When its callback advances the queue, runNextCommand finds the
        // queue empty and calls the completion callback.
        commands.add(dstCommand);

        // Run the first queued command
        runNextCommand();
    }
}
