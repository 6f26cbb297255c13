/*
 * Supplies the app-side pieces that the BreathCheck example needs. setUpPhone puts the Robolectric
 * phone into the state a BLE scan requires, and PrintingCallback records every SDK callback as a
 * text line. The example reads the recorded lines and the discovered devices to decide what to do
 * next: which device to connect to, and when a firmware update has ended.
 */
package com.draterio.breathcheck.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.draterio.breathcheck.BreathCheckAPICallback;
import com.draterio.breathcheck.logging.LogLevel;
import com.draterio.breathcheck.model.BrACError;
import com.draterio.breathcheck.model.BrACTestResult;
import com.draterio.breathcheck.operation.BreathCheckDevice;
import com.draterio.breathcheck.update.FirmwareUpdateStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's part around the SDK: a phone with BLE, the permissions granted, Bluetooth and
 * location on, and a callbacks object that prints every callback with its values.
 */
public final class AppSide {

    /**
     * Private, so this holder of helpers is never instantiated.
     */
    private AppSide() {
    }

    /**
     * Call this before the SDK is initialised and a scan starts, as BreathCheckExample does; each
     * setting goes through a Robolectric shadow, so it changes only the simulated phone.
     */
    public static void setUpPhone(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Prints each callback as one line and keeps the lines (logging lines only when asked). */
    public static class PrintingCallback implements BreathCheckAPICallback {
        /**
         * Every recorded line, in arrival order; the synchronized wrapper lets the callbacks and
         * the waiting example add and read through one lock.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Devices in the order they were discovered; the example connects to the first one.
         */
        public final List<BreathCheckDevice> discovered = Collections.synchronizedList(new ArrayList<>());
        /**
         * Controls only whether event also prints each line; lines are recorded either way.
         */
        private final boolean print;
        /**
         * When false, SDK log messages are neither recorded nor printed.
         */
        private final boolean keepLogs;

        public PrintingCallback(boolean print, boolean keepLogs) {
            this.print = print;
            this.keepLogs = keepLogs;
        }

        /**
         * The line is recorded before it is printed, so any line that has been printed is already
         * in events.
         */
        private void event(String line) {
            events.add(line);
            if (print) {
                System.out.println(line);
            }
        }

        @Override
        public void onDiscoveredDevice(BreathCheckDevice device) {
            // The device is stored before its line is recorded, so once the line appears the
            // device is already in the list.
            discovered.add(device);
            event("onDiscoveredDevice " + device.getDeviceName() + " " + device.getDeviceId());
        }

        @Override
        public void onScanning(boolean scanning) {
            event("onScanning " + scanning);
        }

        @Override
        public void onConnectedToDevice(BreathCheckDevice device) {
            event("onConnectedToDevice " + device.getDeviceName());
        }

        @Override
        public void onDisconnectedFromDevice(BreathCheckDevice device) {
            event("onDisconnectedFromDevice " + device.getDeviceName());
        }

        @Override
        public void onDeviceReady() {
            event("onDeviceReady");
        }

        @Override
        public void onBatteryLevelUpdated(int batteryLevel) {
            event("onBatteryLevelUpdated " + batteryLevel);
        }

        @Override
        public void onTestResultReady(BrACTestResult result) {
            // The BrAC value and the calibration date are printed in their toString forms.
            event("onTestResultReady " + result.getBrac() + " " + result.getCalibrationDate());
        }

        @Override
        public void onTestSampleDetected() {
            event("onTestSampleDetected");
        }

        @Override
        public void onTestSampleCollected() {
            event("onTestSampleCollected");
        }

        @Override
        public void onTestPreparing() {
            event("onTestPreparing");
        }

        @Override
        public void onTestReady() {
            event("onTestReady");
        }

        @Override
        public void onTestCanceled() {
            event("onTestCanceled");
        }

        @Override
        public void onEncounteredError(BrACError error) {
            event("onEncounteredError " + error.getErrorCode() + " " + error.getErrorDescription() + " " + error.getErrorType());
        }

        @Override
        public void onFirmwareUpdateStatusChanged(FirmwareUpdateStatus status) {
            event("onFirmwareUpdateStatusChanged " + status);
        }

        @Override
        public void onFirmwareUpdateProgressChanged(String deviceAddress, int percent, float speed,
                                                    float avgSpeed, int currentPart, int partsTotal) {
            // All six values go on one line, in parameter order and separated by spaces.
            event("onFirmwareUpdateProgressChanged " + deviceAddress + " " + percent + " " + speed + " "
                    + avgSpeed + " " + currentPart + " " + partsTotal);
        }

        @Override
        public void onFirmwareUpdateCompleted(boolean requiredResetAfterUpdate) {
            // The example's update wait matches lines starting with this callback name, so the
            // prefix must stay as written; the same holds for onFirmwareUpdateError.
            event("onFirmwareUpdateCompleted " + requiredResetAfterUpdate);
        }

        @Override
        public void onFirmwareUpdateError(int error, int errorType, String message) {
            event("onFirmwareUpdateError " + error + " " + errorType + " " + message);
        }

        @Override
        public void onLogMessageReceived(String message, LogLevel level) {
            if (keepLogs) {
                event("onLogMessageReceived " + level + " " + message);
            }
        }
    }
}
