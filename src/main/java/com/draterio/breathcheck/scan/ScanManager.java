package com.draterio.breathcheck.scan;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.draterio.breathcheck.BreathCheckAPI;
import com.draterio.breathcheck.BreathCheckAPICallback;
import com.draterio.breathcheck.R;
import com.draterio.breathcheck.UUIDS;
import com.draterio.breathcheck.model.BrACError;
import com.draterio.breathcheck.operation.BreathCheckDevice;
import com.draterio.breathcheck.update.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This is a primary class for Scan related functionalities.
 * </p>
 *
 * <p>
 * You should be initializing this class inside your {@code Application} instance.
 * </p>
 * <p>
 * Following snippet should give you an idea of how that instantiation should look like:
 * </p>
 * <code>
 * public class App extends Application {
 *
 * private ScanManager scanManager;
 *
 * public void onCreate() {
 *
 * scanManager = new ScanManager(this);
 *
 * ...
 * }
 *
 * public ScanManager getScanner() {
 * return scanManager;
 * }
 * ...
 * }
 * </code>
 */
public final class ScanManager {
    /**
     * Scan window in milliseconds. Each start method stops the scan 10000 ms (10 seconds) after it
     * starts, using the main-looper handler.
     */
    private final static long SCAN_PERIOD = 10000;
    private final Context context;
    private boolean scanning;
    private BreathCheckAPICallback breathCheckAPICallback;
    private ScanSettings settings;
    private List<ScanFilter> filters;
    /**
     * These flags decide what onScanResult does with a match. They are checked in a fixed order:
     * first device, then serial number, then update.
     */
    private boolean connectToFirstDevice;
    private boolean scanAndUpdate;
    private boolean connectBySerialNumber;
    private String serialNumberToConnect;
    private UpdateManager updateManager;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Bound to the main looper, so timed stops and flag resets run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sees every advertisement. Only results that have a name and a BreathCheck service UUID are
     * reported or acted on.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final String deviceName = result.getDevice().getName();
            // Devices without an advertised name are dropped, because the branches below compare
            // the name against the serial number.
            if (null != deviceName && isBreathCheckDevice(result)) {
                final BreathCheckDevice device = new BreathCheckDevice(result, context);

                breathCheckAPICallback.onDiscoveredDevice(device);

                // The flag is cleared before stopping and connecting, so a result that arrives
                // later cannot start a second connect.
                if (connectToFirstDevice) {
                    connectToFirstDevice = false;
                    stopScan();
                    BreathCheckAPI.getInstance().connect(device);
                } else if (connectBySerialNumber && deviceName.equalsIgnoreCase(serialNumberToConnect)) {
                    connectBySerialNumber = false;
                    stopScan();
                    BreathCheckAPI.getInstance().connect(device);
                } else if (scanAndUpdate && !TextUtils.isEmpty(serialNumberToConnect)) {
                    if (deviceName.contains(serialNumberToConnect.toUpperCase())) {
                        scanAndUpdate = false;
                        // The serial is cleared together with the flag, so later results and scans
                        // do not reuse it.
                        serialNumberToConnect = null;
                        stopScan();
                        updateManager.executeUpdate(device, breathCheckAPICallback);
                    }
                }
            }
            super.onScanResult(callbackType, result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The platform's scan failure code is passed on as the error code, with a localized
            // message.
            BrACError error = BrACError.scanError(errorCode,
                    context.getString(R.string.internal_scan_error));
            breathCheckAPICallback.onEncounteredError(error);
            super.onScanFailed(errorCode);
        }
    };


    /**
     * @param context the {@code Context} of your application
     */
    public ScanManager(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Setter for {@link BreathCheckAPICallback}.
     *
     * @param breathCheckAPICallback the {@link BreathCheckAPICallback} instance called when device
     *                               comes in vicinity.
     */
    public void setBreathCheckAPICallback(BreathCheckAPICallback breathCheckAPICallback) {
        // This must be set before any start method, because precondition checks and scan results
        // report through it.
        this.breathCheckAPICallback = breathCheckAPICallback;
    }

    /**
     * Checks if the scanned device has a required BreathCheck service UUID.
     *
     * @param result the {@link ScanResult}
     */
    private boolean isBreathCheckDevice(ScanResult result) {
        // Returns true only when the scan record lists the status service, or the secure DFU
        // service while an update scan is running.
        if (result.getScanRecord() != null) {
            List<ParcelUuid> parcelUuids = result.getScanRecord().getServiceUuids();
            if (parcelUuids == null || parcelUuids.isEmpty()) {
                return false;
            }
            for (ParcelUuid parcelUuid : parcelUuids) {
                if (parcelUuid.getUuid().equals(UUIDS.BREATH_CHECK_STATUS_SERVICE)) {
                    return true;
                } else
                    // while updating, devices in bootloader mode advertise the secure DFU service
                    if (scanAndUpdate && parcelUuid.getUuid().equals(UUIDS.BREATH_CHECK_SECURE_DFU_SERVICE)) {
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * this will verify all scan pre-conditions such as location is enabled, Bluetooth services is
     * enabled and needed permission to enable scan is granted.
     *
     * @return returns {@code true} if preconditions have been met which would mean that scanning can
     * be started.
     */
    private boolean verifyScanPreconditions() {
        // Checks run in order and stop at the first failure, so at most one ScanError is reported
        // per call. The Bluetooth check also sets up the scanner, settings and filters that
        // scanLeDevice uses.
        return isBluetoothSupported() && isLocationPermissionGranted() && isLocationServicesEnabled();
    }

    /**
     * Start the scan operation.
     * For this scan works, following criteria (preconditions) must be met
     * <ol>
     * <li>Bluetooth must be available and enabled on device</li>
     * <li>Location permission is granted at runtime (for Android 6.0)</li>
     * <li>Location services should be enabled on device</li>
     * </ol>
     * If either of this condition is not met, Scan will not be executed and you will receive one of
     * the {@link ScanError} with defined {@link BrACError#errorCode}
     */
    public void startScan() {
        // This is a plain scan: no flag is set, so matches are only reported through
        // onDiscoveredDevice.
        if (verifyScanPreconditions()) {
            dropEarlierScan();
            scanLeDevice();
            //scan only for 10 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanLeDevice();
                }
            }, SCAN_PERIOD);
        }
    }

    /**
     * Starts the scan operation and connects to the first device that was discovered by the system.
     * For this scan works, following criteria (preconditions) must be met
     * <ol>
     * <li>Bluetooth must be available and enabled on device</li>
     * <li>Location permission is granted at runtime (for Android 6.0)</li>
     * <li>Location services should be enabled on device</li>
     * </ol>
     * If either of this condition is not met, Scan will not be executed and you will receive one of
     * the {@link ScanError} with defined {@link BrACError#errorCode}
     */
    public void startScanAndConnectToFirstDevice() {
        if (verifyScanPreconditions()) {
            dropEarlierScan();
            connectToFirstDevice = true;
            scanLeDevice();
            //scan only for 10 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag on timeout stops a late result from connecting after the
                    // window has closed.
                    connectToFirstDevice = false;
                    stopScanLeDevice();
                }
            }, SCAN_PERIOD);
        }
    }

    /**
     * Starts the scan operation and connects to the specified device
     * For this scan works, following criteria (preconditions) must be met
     * <ol>
     * <li>Bluetooth must be available and enabled on device</li>
     * <li>Location permission is granted at runtime (for Android 6.0)</li>
     * <li>Location services should be enabled on device</li>
     * </ol>
     * If either of this condition is not met, Scan will not be executed and you will receive one of
     * the {@link ScanError} with defined {@link BrACError#errorCode}
     *
     * @param serialNumber the target device to connect
     */
    public void startScanAndConnectToDeviceWithSerialNumber(String serialNumber) {
        serialNumberToConnect = serialNumber;
        if (verifyScanPreconditions()) {
            dropEarlierScan();
            connectBySerialNumber = true;
            scanLeDevice();
            //scan only for 10 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timeout clears both the flag and the serial, so no later result can
                    // match.
                    connectBySerialNumber = false;
                    serialNumberToConnect = null;
                    stopScanLeDevice();
                }
            }, SCAN_PERIOD);
        }
    }

    /**
     * Scans for the device being updated and passes the first match to
     * updateManager.executeUpdate. The serial and manager are stored only when the preconditions
     * pass.
     */
    public void startScanAndUpdate(UpdateManager updateManager, String serialNumberToConnect) {
        if (verifyScanPreconditions()) {
            dropEarlierScan();
            this.serialNumberToConnect = serialNumberToConnect;
            this.updateManager = updateManager;
            scanAndUpdate = true;
            scanLeDevice();
            //scan only for 10 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ScanManager.this is needed to assign the field; the bare name would refer to
                    // the parameter of the same name.
                    ScanManager.this.serialNumberToConnect = null;
                    scanAndUpdate = false;
                    stopScanLeDevice();
                }
            }, SCAN_PERIOD);
        }
    }

    /**
     * Drops what an earlier scan left pending, its timed stops and its connect and update flags, so
     * that they act on that scan alone.
     */
    private void dropEarlierScan() {
        handler.removeCallbacksAndMessages(null);
        connectToFirstDevice = false;
        connectBySerialNumber = false;
        scanAndUpdate = false;
    }

    /**
     * Schedules a stop SCAN_PERIOD after starting, then starts a low-latency scan with an empty
     * filter list, so the callback does all the filtering.
     */
    private void scanLeDevice() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //called after scan period of 10 sec -> stop scanning
                stopScanLeDevice();
            }
        }, SCAN_PERIOD);
        try {
            scanning = true;
            bluetoothLeScanner.startScan(filters, settings, scanCallback);
            breathCheckAPICallback.onScanning(true);
        } catch (IllegalStateException e) {
            //adapter has been turned off while scanning. starting scan throws IllegalStateException
            scanning = false;
            breathCheckAPICallback.onEncounteredError(BrACError.
                    scanError(ScanError.BLUETOOTH_NOT_AVAILABLE.ordinal(),
                            ScanError.BLUETOOTH_NOT_AVAILABLE.name()));
        }
    }

    private void stopScanLeDevice() {
        if (!scanning) return;
        try {
            scanning = false;
            bluetoothLeScanner.stopScan(scanCallback);
            breathCheckAPICallback.onScanning(false);
        } catch (IllegalStateException e) {
            //adapter has been turned off while scanning. stopping scan throws IllegalStateException
            breathCheckAPICallback.onEncounteredError(BrACError.
                    scanError(ScanError.BLUETOOTH_NOT_AVAILABLE.ordinal(),
                            ScanError.BLUETOOTH_NOT_AVAILABLE.name()));
        }
    }

    /**
     * Stops the scan operation immediately.
     * You will most likely only need to call this method if scan is executed with no user
     * intervention.
     */
    public void stopScan() {
        // Acts only while a scan is running, so calling it twice, or after the timeout, does
        // nothing.
        if (scanning) {
            stopScanLeDevice();
        }
    }

    /**
     * This will verify that the target device has Bluetooth 4.0 or higher ( Bluetooth Low energy)
     * support.
     *
     * @return returns {@code true} if BLE support is available, else returns {@code false}
     */
    private boolean isBluetoothSupported() {
        // Use this check to determine whether BLE is supported on the device.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // The enum ordinal is used as the error code, so reordering ScanError changes the
            // codes clients receive.
            breathCheckAPICallback.onEncounteredError(BrACError.
                    scanError(ScanError.BLUETOOTH_NOT_AVAILABLE.ordinal(),
                            ScanError.BLUETOOTH_NOT_AVAILABLE.name()));
            return false;
        }
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        // No manager or no adapter is reported as BLUETOOTH_NOT_AVAILABLE. An adapter that exists
        // but is switched off is reported as BLUETOOTH_ADAPTER_DISABLED.
        if (null != bluetoothManager && null != bluetoothManager.getAdapter()) {
            if (!bluetoothManager.getAdapter().isEnabled()) {
                breathCheckAPICallback.onEncounteredError(BrACError.
                        scanError(ScanError.BLUETOOTH_ADAPTER_DISABLED.ordinal(),
                                ScanError.BLUETOOTH_ADAPTER_DISABLED.name()));
                return false;
            }
        } else {
            breathCheckAPICallback.onEncounteredError(BrACError.
                    scanError(ScanError.BLUETOOTH_NOT_AVAILABLE.ordinal(),
                            ScanError.BLUETOOTH_NOT_AVAILABLE.name()));
            return false;
        }
        // The scanner, settings and filters are rebuilt on every successful check, so each scan
        // uses the current adapter.
        bluetoothLeScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        filters = new ArrayList<>();
        return true;
    }

    /**
     * This will check if the user has granted the Location permission.
     * This check is only valid for Android 6.0 and above.
     *
     * @return returns {@code true} if permission is granted.
     */
    private boolean isLocationPermissionGranted() {

        // Fine location is needed on Android 10 and later for an app that targets it; elsewhere
        // coarse location is enough.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            breathCheckAPICallback.onEncounteredError(BrACError.
                    scanError(ScanError.LOCATION_PERMISSION_NOT_GRANTED.ordinal(),
                            ScanError.LOCATION_PERMISSION_NOT_GRANTED.name()));
            return false;
        } else return true;
    }

    /**
     * This will check if Location services are enabled.
     * This check is only valid for Android 6.0 and above.
     *
     * @return returns {@code true} if location services are enabled for the scan to be executed
     * successfully
     */
    private boolean isLocationServicesEnabled() {
        // Either the GPS or the network provider being on counts as enabled. A missing
        // LocationManager counts as disabled.
        LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        // getting GPS or network provider status
        boolean isLocationProviderEnabled = locationManager != null &&
                (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        if (!isLocationProviderEnabled) {
            breathCheckAPICallback.onEncounteredError(BrACError.
                    scanError(ScanError.LOCATION_PROVIDER_DISABLED.ordinal(),
                            ScanError.LOCATION_PROVIDER_DISABLED.name()));

        }
        return isLocationProviderEnabled;
    }

}
