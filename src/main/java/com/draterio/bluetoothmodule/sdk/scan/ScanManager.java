package com.draterio.bluetoothmodule.sdk.scan;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.core.content.ContextCompat;

import com.draterio.bluetoothmodule.sdk.BluetoothModuleAPI;
import com.draterio.bluetoothmodule.sdk.BluetoothModuleAPICallbacks;
import com.draterio.bluetoothmodule.sdk.R;
import com.draterio.bluetoothmodule.sdk.UUIDS;
import com.draterio.bluetoothmodule.sdk.model.Error;
import com.draterio.bluetoothmodule.sdk.operation.Device;
import com.draterio.bluetoothmodule.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that manages scan operations.
 */
@SuppressLint("MissingPermission")
public final class ScanManager {

  private static final String TAG = "ScanManager";

  /**
   * Scan window in milliseconds: 10,000 ms is 10 seconds. Both start methods stop the scan after
   * this.
   */
  private static final long SCAN_PERIOD = 10000;

  private final Context context;

  private BluetoothModuleAPICallbacks apiCallbacks;
  private BluetoothLeScanner bluetoothLeScanner;
  private List<ScanFilter> filters;
  private ScanSettings settings;
  private boolean scanning;
  /**
   * Bound to the main looper, so the delayed stop runnables run on the main thread whichever
   * thread started the scan.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Indicates whether the scan will be made with the intention of connecting to a specific device,
   * using a serial number.
   */
  private boolean connectBySerialNumber;
  /**
   * Serial number of the device to connect to.
   */
  private String serialNumberToConnect;
  /**
   * List of discovered devices whose serial number did not match.
   */
  private List<Device> otherDevices = new ArrayList<>();
  /**
   * Callback for scan operations.
   */
  private final ScanCallback scanCallback = new ScanCallback() {

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      // Results without an advertised name are dropped before the service check, so an unnamed
      // module is never reported or collected.
      String name = result.getDevice().getName();
      if (name != null) {
        Log.i(TAG, "Scan result: " + name);
        // Only advertisements whose service UUID list contains the module transmission service get
        // past this point.
        if (isBluetoothModuleDevice(result)) {
          Log.i(TAG, "Scan result is a Bluetooth Module");
          Device device = new Device(result, context);
          if (connectBySerialNumber) {
            // Mode where we're only interested in a specific device (or fail).
            if (name.equalsIgnoreCase("BLE_" + serialNumberToConnect)) {
              // Matching ignores case and compares against "BLE_" plus the serial number, e.g.
              // serial "A1" matches the name "ble_a1". The mode fields are reset before stopScan
              // and connect, so the pending delayed runnable finds connectBySerialNumber false and
              // does not report onDeviceNotFound.
              Log.i(TAG, "Bluetooth Module matches serial number being sought; stopping scan and " +
                  "connecting to device");
              // We have found our device !
              // Stop the scan
              connectBySerialNumber = false;
              serialNumberToConnect = null;
              otherDevices.clear();
              stopScan();
              BluetoothModuleAPI.getInstance().connect(device);
            } else {
              Log.i(TAG, "Bluetooth Module doesn't match serial number being sought; will keep " +
                  "scanning");
              // We found bluetooth module devices, but not the one we were looking for. We will
              // keep them in a list, in case not even one with expected serial number is found,
              // so we return them back to the caller.
              if (!otherDevices.contains(device)) {
                // A new Device is built for every result, so repeats of one module are skipped
                // only if Device equality treats them as equal.
                otherDevices.add(device);
              }
            }
          } else {
            // Normal mode, everything gets passed back to the caller app.
            apiCallbacks.onDeviceDiscovered(device);
          }
        }
      }
      super.onScanResult(callbackType, result);
    }

    @Override
    public void onScanFailed(int errorCode) {
      // The platform error code is appended to the text only for the log. The reported Error
      // carries it as its own value.
      Log.e(TAG, context.getString(R.string.internal_scan_error) + errorCode);
      apiCallbacks.onError(Error.scanError(errorCode, context.getString(R.string.internal_scan_error)));
      super.onScanFailed(errorCode);
    }

  };

  /**
   * Creates a new instance of this class.
   *
   * @param context Android {@link Context} object.
   */
  public ScanManager(Context context) {
    this.context = context;
  }

  /**
   * Sets the {@link BluetoothModuleAPICallbacks} to be used by this class.
   *
   * @param apiCallbacks {@link BluetoothModuleAPICallbacks} to be used by this class.
   */
  public void setBluetoothModuleAPICallback(BluetoothModuleAPICallbacks apiCallbacks) {
    // Must be set before any start method, because the checks, the scan callback and scanLeDevice
    // call these callbacks without a null check.
    this.apiCallbacks = apiCallbacks;
  }

  /**
   * Determines if a scan result is a Bluetooth module device, by looking at the available services
   * inside the device's advertisement data.
   *
   * @param scanResult Scan result to check.
   *
   * @return boolean indicating whether this is a Bluetooth module or not.
   */
  private boolean isBluetoothModuleDevice(ScanResult scanResult) {
    if (scanResult.getScanRecord() != null) {
      List<ParcelUuid> discoveredServices = scanResult.getScanRecord().getServiceUuids();
      if (discoveredServices != null && !discoveredServices.isEmpty()) {
        for (ParcelUuid discoveredService : discoveredServices) {
          if (discoveredService.getUuid().equals(UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Verifies that all conditions are met, before starting a Bluetooth Module scan. If any condition
   * is not met, an {@link Error} will be reported through
   * {@link BluetoothModuleAPICallbacks#onError}.
   *
   * @return boolean indicating whether it is possible to start the scan or not.
   */
  private boolean verifyScanPreconditions() {
    // Order matters. && stops at the first failing check, so only one error is reported.
    // isBluetoothSupported must also run first because it sets up the bluetoothLeScanner, settings
    // and filters that scanLeDevice uses.
    return isBluetoothSupported() && isLocationPermissionGranted() && isLocationServicesEnabled();
  }

  /**
   * Starts a scan for Bluetooth Module devices.
   */
  public void startScan() {
    if (verifyScanPreconditions()) {
      Log.i(TAG, "Starting scan");
      dropEarlierScan();
      scanLeDevice(true);
      // Stops scanning after a pre-defined scan period.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          scanLeDevice(false);
        }
      }, SCAN_PERIOD);
    }
  }

  /**
   * Starts a scan for Bluetooth Module devices that will exclusively look for a device with a
   * specific serial number. Other Bluetooth Module devices found are only collected. Once the
   * device we're looking for is found by its advertised name, the scan is stopped and the
   * connection initiated.
   * <p>
   * If the device can't be found within the expected period of time, this scan will be stopped
   * anyway, and the other Bluetooth Module devices found will be passed back through
   * {@link BluetoothModuleAPICallbacks#onDeviceNotFound}.
   *
   * @param serialNumber Serial number of the device to connect to.
   */
  public void startScanAndConnectToDeviceWithSerialNumber(String serialNumber) {
    if (verifyScanPreconditions()) {
      Log.i(TAG, "Starting scan to connect to device with serial number " + serialNumber);
      dropEarlierScan();
      connectBySerialNumber = true;
      // The mode is set before scanLeDevice(true) so that results delivered right after start are
      // already matched by serial number.
      serialNumberToConnect = serialNumber;
      scanLeDevice(true);
      // Stops scanning after a pre-defined scan period.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // If, after we're done scanning, we're still interested on this particular device, it's
          // most likely that it couldn't be found. Had it matched the serial number being
          // sought, connectBySerialNumber would already have been reset by the scan callback.
          if (connectBySerialNumber) {
            connectBySerialNumber = false;
            serialNumberToConnect = null;
            // A copy is handed out because otherDevices is cleared and reused by the next
            // serial-number scan.
            List<Device> otherBluetoothModuleDevices = new ArrayList<>(otherDevices);
            otherDevices.clear();
            // Scanning stops, and onStoppedScan fires, before onDeviceNotFound is delivered.
            scanLeDevice(false);
            apiCallbacks.onDeviceNotFound(otherBluetoothModuleDevices);
          }
        }
      }, SCAN_PERIOD);
    }
  }

  /**
   * Drops what an earlier scan left pending, its timed stop and its serial number search, so that
   * they act on that scan alone.
   */
  private void dropEarlierScan() {
    handler.removeCallbacksAndMessages(null);
    connectBySerialNumber = false;
    serialNumberToConnect = null;
    otherDevices.clear();
  }

  /**
   * Turns on/off scanning for Bluetooth Module devices.
   *
   * @param enable indicates whether scanning should start or stop.
   */
  private void scanLeDevice(final boolean enable) {
    if (enable) {
      // stopScan consults this flag. It is set whether or not startScan succeeds, since failures
      // arrive later through onScanFailed.
      scanning = true;
      // filters is an empty list, so the scanner filters nothing, and the module and name checks
      // happen in onScanResult.
      bluetoothLeScanner.startScan(filters, settings, scanCallback);
      apiCallbacks.onStartedScan();
    } else {
      // A scan that has already stopped is not stopped or reported again.
      if (!scanning) return;
      scanning = false;
      bluetoothLeScanner.stopScan(scanCallback);
      apiCallbacks.onStoppedScan();
    }
  }

  /**
   * Stops a scan for Bluetooth Module devices that is currently active.
   */
  public void stopScan() {
    // Does nothing when no scan is active, so this path does not repeat onStoppedScan.
    if (scanning) {
      Log.i(TAG, "Stopping scan");
      scanLeDevice(false);
    }
  }

  /**
   * Checks if the local hardware/software is capable of supporting Bluetooth specifications.
   *
   * @return boolean indicating whether Bluetooth is enabled or not.
   */
  private boolean isBluetoothSupported() {
    // Checks for Bluetooth Low Energy (BLE) Support.
    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      Log.e(TAG, "Bluetooth LE not available");
      // The error code is the enum ordinal (0 to 3 in declaration order), so reordering ScanError
      // changes the codes callers receive.
      apiCallbacks.onError(Error.scanError(ScanError.BLUETOOTH_NOT_AVAILABLE.ordinal(),
          ScanError.BLUETOOTH_NOT_AVAILABLE.name()));
      return false;
    } else {
      // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
      // BluetoothAdapter through BluetoothManager. If Bluetooth is enabled retrieve a
      // BluetoothLeScanner object for performing Bluetooth LE scan, else end user can not
      // perform any operation related to Bluetooth devices.
      BluetoothManager bluetoothManager =
          (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      // A missing manager or adapter is reported with the same BLUETOOTH_NOT_AVAILABLE code as a
      // missing BLE feature.
      if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
        if (!bluetoothManager.getAdapter().isEnabled()) {
          // User device isn't enabled for Bluetooth. Returns false so that upper component
          // can take action accordingly.
          // Returns false incase the Bluetooth is not enabled.
          Log.e(TAG, "Bluetooth adapter disabled");
          apiCallbacks.onError(Error.scanError(ScanError.BLUETOOTH_ADAPTER_DISABLED.ordinal(),
              ScanError.BLUETOOTH_ADAPTER_DISABLED.name()));
          return false;
        } else {
          // Bluetooth enabled.
          bluetoothLeScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
          // The scanner, settings and filters are rebuilt on every successful check, which means
          // at every scan start.
          settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
          filters = new ArrayList<>();
          return true;
        }
      } else {
        // Bluetooth not available
        Log.e(TAG, "Bluetooth not available");
        apiCallbacks.onError(Error.scanError(ScanError.BLUETOOTH_NOT_AVAILABLE.ordinal(),
            ScanError.BLUETOOTH_NOT_AVAILABLE.name()));
        return false;
      }
    }
  }

  /**
   * Checks if location permission is granted to the app being used.
   *
   * @return boolean indicating whether location permission is granted or not.
   */
  private boolean isLocationPermissionGranted() {
    // From Android documentation:
    // - If your app targets Android 9 (API level 28) or lower, you can declare either the
    // ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.
    // - If your app targets Android 10 (API level 29), you must declare the ACCESS_FINE_LOCATION
    // permission. Even if your app only needs approximate location information, you must request
    // the fine location permission.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q
        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED)
        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      // Fine location is needed on Android 10 and later for an app that targets it; elsewhere
      // coarse location is enough.
      Log.e(TAG, "Location permission not granted");
      apiCallbacks.onError(Error.scanError(ScanError.LOCATION_PERMISSION_NOT_GRANTED.ordinal(),
          ScanError.LOCATION_PERMISSION_NOT_GRANTED.name()));
      return false;
    }
    return true;
  }

  /**
   * Checks if location services are enabled on the device, by verifying that the location provider
   * is available.
   *
   * @return boolean indicating whether the location provider is available or not.
   */
  private boolean isLocationServicesEnabled() {
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // A null LocationManager counts as disabled. The scan may proceed when either the GPS or the
    // network provider is on.
    final boolean gps_enabled   = lm!=null && lm.isProviderEnabled(GPS_PROVIDER);
    final boolean network_enabled = lm!=null && lm.isProviderEnabled(NETWORK_PROVIDER);
    if(!(gps_enabled || network_enabled)) {
      Log.e(TAG, "Location provider disabled");
      apiCallbacks.onError(Error.scanError(ScanError.LOCATION_PROVIDER_DISABLED.ordinal(),
          ScanError.LOCATION_PROVIDER_DISABLED.name()));
      return false;
    } else {
      return true;
    }
  }

}
