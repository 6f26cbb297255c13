/*
 * Runs a firmware update on a BreathCheck device through the Nordic DFU library, in two phases
 * joined by ScanManager. switchToBootloaderMode checks storage permission, stores the file path,
 * writes the DFU initiation to the device and starts a scan for the device's name. When the scan
 * finds it, ScanManager calls executeUpdate, which starts DfuService with the stored file and
 * registers the progress listener. The listener turns each DFU event into a FirmwareUpdateStatus
 * for the callback. After completion or abort it cancels the DFU notification and reconnects by
 * the saved name ten seconds later.
 */
package com.draterio.breathcheck.update;

import static com.draterio.breathcheck.update.FirmwareUpdateStatus.FIRMWARE_ABORTED;
import static com.draterio.breathcheck.update.FirmwareUpdateStatus.FIRMWARE_COMPLETED;
import static com.draterio.breathcheck.update.FirmwareUpdateStatus.FIRMWARE_CONNECTING;
import static com.draterio.breathcheck.update.FirmwareUpdateStatus.FIRMWARE_DISCONNECTED;
import static com.draterio.breathcheck.update.FirmwareUpdateStatus.FIRMWARE_ENABLING_DFU_MODE;
import static com.draterio.breathcheck.update.FirmwareUpdateStatus.FIRMWARE_STARTING;
import static com.draterio.breathcheck.update.FirmwareUpdateStatus.FIRMWARE_VALIDATING;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.draterio.breathcheck.BreathCheckAPI;
import com.draterio.breathcheck.BreathCheckAPICallback;
import com.draterio.breathcheck.model.BrACError;
import com.draterio.breathcheck.operation.BreathCheckDevice;
import com.draterio.breathcheck.operation.OperationCallback;
import com.draterio.breathcheck.operation.OperationError;
import com.draterio.breathcheck.scan.ScanManager;
import com.draterio.bare.sdk.utils.Log;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public final class UpdateManager {
    /**
     * Milliseconds to wait before reporting a final status and cancelling the DFU notification.
     */
    private final static long COMMAND_DELAY = 200;
    /**
     * Milliseconds to wait after completion or abort before reconnecting, giving the device time
     * to restart.
     */
    private final static long RECONNECT_DELAY = 10000;

    private final Context context;
    /**
     * Set by switchToBootloaderMode and cleared by executeUpdate once the update starts; null
     * means no update is pending.
     */
    private String filePath;
    /**
     * Assigned only in startUpdate, so pauseUpdate, resumeUpdate and abortUpdate need an update
     * that has already started.
     */
    private DfuServiceController controller;
    private BreathCheckAPICallback breathCheckAPICallback;
    /**
     * Device name saved before the switch to bootloader mode; both the scan and the later
     * reconnect use it.
     */
    private String serialNumberToConnect = "";

    /**
     * @param context the {@code Context} of your application
     */
    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setBreathCheckAPICallback(BreathCheckAPICallback breathCheckAPICallback) {
        this.breathCheckAPICallback = breathCheckAPICallback;
    }

    /**
     * Forwards DFU service events to the callback; it is attached by register and detached by
     * unRegister.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            breathCheckAPICallback.onFirmwareUpdateStatusChanged(FIRMWARE_CONNECTING);
            Log.d("tag", "onFirmwareUpdateStatusChanged onDeviceConnecting");

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            breathCheckAPICallback.onFirmwareUpdateStatusChanged(FIRMWARE_STARTING);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            breathCheckAPICallback.onFirmwareUpdateStatusChanged(FIRMWARE_ENABLING_DFU_MODE);
        }


        @Override
        public void onFirmwareValidating(String deviceAddress) {
            breathCheckAPICallback.onFirmwareUpdateStatusChanged(FIRMWARE_VALIDATING);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            breathCheckAPICallback.onFirmwareUpdateStatusChanged(FIRMWARE_DISCONNECTED);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // The no-argument Handler runs its tasks on the Looper of the thread that delivers
            // this event.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    breathCheckAPICallback.onFirmwareUpdateStatusChanged(FIRMWARE_COMPLETED);
                    breathCheckAPICallback.onFirmwareUpdateCompleted(true);

                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(DfuService.NOTIFICATION_ID);

                }
            }, COMMAND_DELAY);

            // reconnect to the device once it had time to restart
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reconnects to the restarted device by the name saved in
                    // switchToBootloaderMode.
                    BreathCheckAPI.getInstance().connectToDeviceWithSerialNumber(serialNumberToConnect);

                }
            }, RECONNECT_DELAY);
        }


        // Works like completion: final status, notification cancel, then reconnect, but reports
        // the update as failed.
        @Override
        public void onDfuAborted(final String deviceAddress) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    breathCheckAPICallback.onFirmwareUpdateStatusChanged(FIRMWARE_ABORTED);
                    breathCheckAPICallback.onFirmwareUpdateCompleted(false);

                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(DfuService.NOTIFICATION_ID);

                }
            }, COMMAND_DELAY);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BreathCheckAPI.getInstance().connectToDeviceWithSerialNumber(serialNumberToConnect);
                }
            }, RECONNECT_DELAY);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                                      int currentPart, int partsTotal) {
            breathCheckAPICallback.onFirmwareUpdateProgressChanged(deviceAddress, percent, speed,
                    avgSpeed, currentPart, partsTotal);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // The error goes out at once and the notification is cancelled after the short delay;
            // unlike completion and abort, no reconnect is scheduled.
            breathCheckAPICallback.onFirmwareUpdateError(error, errorType, message);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(DfuService.NOTIFICATION_ID);
                }
            }, COMMAND_DELAY);
        }
    };

    /**
     * The notification channel is created before the service starts, and the target device is
     * chosen by its id and name.
     */
    private void startUpdate(BreathCheckDevice breathCheckDevice) {
        initNotificationSettings();

        final DfuServiceInitiator starter = new DfuServiceInitiator(breathCheckDevice.getDeviceId())
                .setDeviceName(breathCheckDevice.getDeviceName())
                .setKeepBond(true)
                .setDisableNotification(true);

        // Only the file path is given; the URI argument is null.
        starter.setZip(null, filePath);

        controller = starter.start(context, DfuService.class);
        // The listener is registered after start so that events from this update reach the
        // callback.
        register();
    }

    /**
     * Creates the DFU notification channel on Android 8.0 and above
     */
    private void initNotificationSettings() {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
    }


    /**
     * pauses the firmware update process
     */
    public void pauseUpdate() {
        controller.pause();
        // Detaches the listener, so no events are forwarded while paused until resumeUpdate
        // registers it again.
        unRegister();
    }

    /**
     * Resumes the firmware update process
     */
    public void resumeUpdate() {
        controller.resume();
        register();
    }

    /**
     * Aborts the firmware update process
     */
    public void abortUpdate() {
        controller.abort();
        // Keeps the listener registered, so the abort event still reaches onDfuAborted and
        // triggers the report and reconnect.
        register();
    }

    private void register() {
        DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);
    }

    /**
     * Public so that a caller can stop receiving DFU events, for example when leaving the update
     * screen.
     */
    public void unRegister() {
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuProgressListener);
    }

    /**
     * Nothing happens unless storage permission is granted; otherwise the callback gets an error.
     * For a device named "bc01", ScanManager later matches any advertised name containing "BC01".
     */
    public void switchToBootloaderMode(BreathCheckDevice breathCheckDevice, String filePath,
                                       ScanManager scanManager) {
        if (isStoragePermissionGranted()) {
            this.filePath = filePath;

            // Only a failed write is reported, as a GATT error; the scan below starts right away
            // without waiting for the write to succeed.
            breathCheckDevice.writeInitiateDFU(true, new OperationCallback<Integer>() {
                @Override
                public void onFailure(OperationError e) {
                    breathCheckAPICallback.onEncounteredError(new BrACError(e.getErrorCode(),
                            e.getErrorDescription(), BrACError.GATT_ERROR));
                }

                @Override
                public void onSuccess(Integer value) {

                }
            });

            serialNumberToConnect = breathCheckDevice.getDeviceName();
            // ScanManager calls executeUpdate on this instance once it sees the device advertising
            // again.
            scanManager.startScanAndUpdate(this, serialNumberToConnect);
        }
    }

    /**
     * Called from the scan callback with the matched device, which may now advertise the secure
     * DFU service.
     */
    public void executeUpdate(BreathCheckDevice breathCheckDevice,
                              BreathCheckAPICallback breathCheckAPICallback) {
        // A null path means no update is pending, so a stray or repeated call does nothing.
        if (null != this.filePath) {
            //set callbacks to receive data from DFU service
            BreathCheckAPI.getInstance().setCallbacks(breathCheckAPICallback);

            // Replaces the callback with the one ScanManager passes, so listener events go to it.
            this.breathCheckAPICallback = breathCheckAPICallback;
            startUpdate(breathCheckDevice);
            // Cleared after the start so that a later scan match cannot start the same update
            // twice.
            this.filePath = null;
        }
    }

    /**
     * A missing permission is reported through onFirmwareUpdateError with code 100 and type 0, not
     * through onEncounteredError.
     */
    private boolean isStoragePermissionGranted() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            breathCheckAPICallback.onFirmwareUpdateError(100, 0, "Storage permission is required");
            return false;
        }
    }

}
