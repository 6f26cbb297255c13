/*
 * Drives a firmware update through the DFU library: it tells a connected device to enter
 * bootloader mode, has the scan manager find the device again, then starts the DFU service on it
 * with the stored zip path. Progress, state changes, errors and the final result from the
 * library's listener are forwarded to the shared callbacks. After completion or abort, the update
 * notification is cancelled and a reconnect by the remembered name is requested. The controller,
 * file path and name are shared across these steps, so switchToBootloaderMode must come before
 * executeUpdate, and pause, resume and abort work only once an update has started.
 */
package com.draterio.bare.sdk.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.draterio.bare.sdk.BareAPI;
import com.draterio.bare.sdk.BareAPICallbacks;
import com.draterio.bare.sdk.model.BareError;
import com.draterio.bare.sdk.operation.Device;
import com.draterio.bare.sdk.operation.OperationCallback;
import com.draterio.bare.sdk.operation.OperationError;
import com.draterio.bare.sdk.scan.ScanManager;
import com.draterio.bare.sdk.utils.Log;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/** 该类用于更新设备时使用 */
public final class UpdateManager {

    /**
     * Wait in milliseconds before the final status, result and notification cancel are handled
     * after an update ends or fails.
     */
    private static final long COMMAND_DELAY = 200;
    /**
     * Wait of 10 seconds after completion or abort before reconnecting by the remembered name.
     */
    private static final long RECONNECT_DELAY = 10000;

    private final Context context;
    /**
     * filePath is set by switchToBootloaderMode and cleared once an update starts;
     * serialNumberToConnect holds the device name used both for the bootloader scan and for the
     * later reconnect.
     */
    private String filePath, serialNumberToConnect = "";
    private BareAPICallbacks apiCallbacks;
    /**
     * Null until startUpdate runs, so pause, resume and abort must only be called after an update
     * has started.
     */
    private DfuServiceController controller;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setBareAPICallback(BareAPICallbacks bareAPICallbacks) {
        this.apiCallbacks = bareAPICallbacks;
    }

    /**
     * The device is addressed by its ID and keeps its bond; the zip is given by path only, with no
     * URI. The listener is registered after the service is started.
     */
    private void startUpdate(Device device) {
        initNotificationSettings();
        final DfuServiceInitiator starter =
                new DfuServiceInitiator(device.getDeviceId())
                        .setDeviceName(device.getDeviceName())
                        .setKeepBond(true)
                        .setDisableNotification(true);
        starter.setZip(null, filePath);

        controller = starter.start(context, DfuService.class);

        register();
    }

    /**
     * From Android 8, notifications need a channel, so the library's DFU channel is created before
     * the service may post one.
     */
    private void initNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
    }

    /**
     * 暂停当前正在进行的固件更新
     */
    public void pauseUpdate() {
        // The listener is unregistered while paused, so no progress or status reaches the
        // callbacks until resumeUpdate registers it again.
        controller.pause();
        unRegister();
    }

    /**
     * 恢复暂停的固件更新
     */
    public void resumeUpdate() {
        controller.resume();
        register();
    }

    /**
     * 取消固件更新
     */
    public void abortUpdate() {
        controller.abort();
        // Registering here means the abort event still reaches the listener even if a pause had
        // removed it.
        register();
    }

    private void register() {
        DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);
    }

    /**
     * 取消注册监听程序以接收有关安全DFU服务进度的信息
     */
    public void unRegister() {
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuProgressListener);
    }

    /**
     * switch the device to bootloader mode and start scanning for it
     */
    public void switchToBootloaderMode(Device device, String dfuFilePath, ScanManager scanManager) {
        // Without storage permission, nothing happens beyond the error callback: no file path is
        // stored and no scan starts.
        if (isStoragePermissionGranted()) {
            filePath = dfuFilePath;

            // Success is ignored, and the scan below starts right after the write is issued
            // without waiting for its result; a failure is reported as a GATT error.
            device.writeInitiateDFU(true, new OperationCallback<Integer>() {
                @Override
                public void onSuccess(Integer response) {
                }

                @Override
                public void onFailure(OperationError error) {
                    apiCallbacks.onEncounteredError(
                            new BareError(error.getErrorCode(), error.getErrorDescription(), BareError.GATT_ERROR));
                }
            });

            // The device name is kept for the scan match and for the reconnect after the update
            // ends.
            serialNumberToConnect = device.getDeviceName();
            scanManager.startScanAndUpdate(this, serialNumberToConnect);
        }
    }

    public void executeUpdate(Device device, BareAPICallbacks bareAPICallbacks) {
        // Runs once per switchToBootloaderMode: the path is cleared after starting, so a second
        // matching device does nothing.
        if (filePath != null) {
            // The callbacks passed in by the scan manager replace those of both the API singleton
            // and this manager before the update starts.
            BareAPI.getInstance().setCallbacks(bareAPICallbacks);
            this.apiCallbacks = bareAPICallbacks;

            startUpdate(device);
            filePath = null;
        }
    }

    private boolean isStoragePermissionGranted() {
        boolean isPermissionGranted =
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

        if (!isPermissionGranted) {
            apiCallbacks.onFirmwareUpdateError(100, 0, "Storage permission is required");
        }

        return isPermissionGranted;
    }

    /**
     * Turns library events into status values on the callbacks; it is attached by register and
     * removed by unRegister.
     */
    private final DfuProgressListener dfuProgressListener =
            new DfuProgressListenerAdapter() {

                @Override
                public void onDeviceConnecting(String deviceAddress) {
                    apiCallbacks.onFirmwareUpdateStatusChanged(
                            FirmwareUpdateStatus.FIRMWARE_CONNECTING);
                    Log.d("tag", "onFirmwareUpdateStatusChanged onDeviceConnecting");
                }

                @Override
                public void onDfuProcessStarting(String deviceAddress) {
                    apiCallbacks.onFirmwareUpdateStatusChanged(
                            FirmwareUpdateStatus.FIRMWARE_STARTING);
                }

                @Override
                public void onEnablingDfuMode(String deviceAddress) {
                    apiCallbacks.onFirmwareUpdateStatusChanged(
                            FirmwareUpdateStatus.FIRMWARE_ENABLING_DFU_MODE);
                }

                @Override
                public void onFirmwareValidating(String deviceAddress) {
                    apiCallbacks.onFirmwareUpdateStatusChanged(
                            FirmwareUpdateStatus.FIRMWARE_VALIDATING);
                }

                @Override
                public void onDeviceDisconnecting(String deviceAddress) {
                    apiCallbacks.onFirmwareUpdateStatusChanged(
                            FirmwareUpdateStatus.FIRMWARE_DISCONNECTED);
                }

                @Override
                public void onDfuCompleted(String deviceAddress) {
                    // A no-argument Handler uses the looper of the thread delivering this event.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    apiCallbacks.onFirmwareUpdateStatusChanged(
                                            FirmwareUpdateStatus.FIRMWARE_COMPLETED);
                                    apiCallbacks.onFirmwareUpdateCompleted(true);

                                    ((NotificationManager)
                                            context.getSystemService(Context.NOTIFICATION_SERVICE))
                                            .cancel(DfuService.NOTIFICATION_ID);
                                }
                            },
                            COMMAND_DELAY);

                    // 10秒后重新连接设备
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Reconnects through the API singleton by the name stored in
                                    // switchToBootloaderMode.
                                    BareAPI.getInstance().connectToDeviceWithSerialNumber(serialNumberToConnect);
                                }
                            },
                            RECONNECT_DELAY);
                }

                @Override
                public void onDfuAborted(String deviceAddress) {
                    // An abort reports a false result and, like completion, reconnects after 10
                    // seconds.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    apiCallbacks.onFirmwareUpdateStatusChanged(
                                            FirmwareUpdateStatus.FIRMWARE_ABORTED);
                                    apiCallbacks.onFirmwareUpdateCompleted(false);

                                    ((NotificationManager)
                                            context.getSystemService(Context.NOTIFICATION_SERVICE))
                                            .cancel(DfuService.NOTIFICATION_ID);
                                }
                            },
                            COMMAND_DELAY);

                    // 取消后10秒尝试重新连接
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    BareAPI.getInstance().connectToDeviceWithSerialNumber(serialNumberToConnect);
                                }
                            },
                            RECONNECT_DELAY);
                }

                @Override
                public void onProgressChanged(
                        String deviceAddress,
                        int percent,
                        float speed,
                        float avgSpeed,
                        int currentPart,
                        int partsTotal) {
                    // Progress values are passed through unchanged.
                    apiCallbacks.onFirmwareUpdateProgressChanged(
                            deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
                }

                @Override
                public void onError(String deviceAddress, int error, int errorType, String message) {
                    // Errors are reported at once, unlike completion and abort, and no reconnect
                    // is scheduled; only the notification is cancelled after the delay.
                    apiCallbacks.onFirmwareUpdateError(error, errorType, message);

                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ((NotificationManager)
                                            context.getSystemService(Context.NOTIFICATION_SERVICE))
                                            .cancel(DfuService.NOTIFICATION_ID);
                                }
                            },
                            COMMAND_DELAY);
                }
            };
}
