/*
 * Runs timed Bluetooth LE scans and reports each named device that advertises the status service
 * (or, in update mode, the secure DFU service) through the shared callbacks. Each start method
 * first runs the precondition checks, which also build the scanner and settings the scan uses. It
 * then clears what an earlier scan left, sets at most one mode flag, starts scanning and posts a
 * stop on the main-thread handler. The scan callback reads the mode flags and the target serial to
 * decide whether a found device is only reported, connected through the API singleton, or handed
 * to the update manager. It clears the flag and stops the scan first, so a later result does not
 * act again.
 */
package com.draterio.bare.sdk.scan;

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

import androidx.core.content.ContextCompat;

import com.draterio.bare.sdk.BareAPI;
import com.draterio.bare.sdk.BareAPICallbacks;
import com.draterio.bare.sdk.R;
import com.draterio.bare.sdk.UUIDS;
import com.draterio.bare.sdk.model.BareError;
import com.draterio.bare.sdk.operation.Device;
import com.draterio.bare.sdk.update.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/** 此类管理BLE扫描 */
public final class ScanManager {

  /** 10秒 */
  private static final long SCAN_PERIOD = 10000;

  private final Context context;
  /**
   * Bound to the main looper, so every timed stop runs on the main thread; it also holds the
   * pending stops that dropEarlierScan removes.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * True from starting the scanner until stopping it; it keeps a stop from being issued or
   * reported twice, since more than one timed stop can fire for one scan.
   */
  private boolean scanning;
  /**
   * Mode flags read by the scan callback: each is set by its start method and cleared once it
   * acts, at its timed stop, or by the next start.
   */
  private boolean connectToFirstDevice;
  private boolean connectBySerialNumber;
  private boolean scanAndUpdate;
  private List<ScanFilter> filters;
  /**
   * Scanner, settings and the empty filter list are created by isBluetoothSupported, so they exist
   * only after the precondition checks have passed once.
   */
  private BluetoothLeScanner bluetoothLeScanner;
  private ScanSettings settings;
  /**
   * Target name shared by serial connect and update modes; the first matches it whole and
   * case-insensitively, the second by a six-character piece.
   */
  private String serialNumberToConnect;
  /**
   * Must be set before any start call, since precondition failures, scan state and found devices
   * are all reported through it.
   */
  private BareAPICallbacks apiCallbacks;
  private UpdateManager updateManager;

  public ScanManager(Context context) {
    this.context = context;
  }

  public void setBareAPICallback(BareAPICallbacks apiCallbacks) {
    this.apiCallbacks = apiCallbacks;
  }

  private final ScanCallback scanCallback =
      new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
          // 过滤设备
          final String deviceName = result.getDevice().getName();

          // Devices without an advertised name are never reported, even when they carry a matching
          // service.
          if (deviceName != null && isBareDevice(result)) {
            final Device device = new Device(result, context);
            apiCallbacks.onDiscoveredDevice(device);

            // Flags are cleared before stopping and connecting, so any later result from this scan
            // is only reported and does not connect again.
            if (connectToFirstDevice) {
              connectToFirstDevice = false;
              stopScan();

              BareAPI.getInstance().connect(device);
            } else if (connectBySerialNumber
                && deviceName.equalsIgnoreCase(serialNumberToConnect)) {
              connectBySerialNumber = false;

              stopScan();
              BareAPI.getInstance().connect(device);
            } else if (scanAndUpdate
                && !TextUtils.isEmpty(serialNumberToConnect)
                && deviceName.contains(
                    serialNumberToConnect.length() > 6
                        ? serialNumberToConnect.substring(
                            serialNumberToConnect.length() - 7, serialNumberToConnect.length() - 1)
                        : serialNumberToConnect)) {
              // For a serial longer than six characters, only the six characters before the last
              // one are matched. For example, length 10 gives substring(3, 9), indices 3 to 8;
              // shorter serials are matched whole. Clearing the serial here keeps later results
              // from matching.
              scanAndUpdate = false;
              serialNumberToConnect = null;

              stopScan();
              // The update manager takes over the callbacks and starts the firmware transfer on
              // this device.
              updateManager.executeUpdate(device, apiCallbacks);
            }
          }
          super.onScanResult(callbackType, result);
        }

        @Override
        public void onScanFailed(final int errorCode) {
          // The platform's scan failure code is passed through unchanged with a fixed message.
          apiCallbacks.onEncounteredError(
              BareError.scanError(errorCode, context.getString(R.string.internal_scan_error)));
          super.onScanFailed(errorCode);
        }
      };

  /**
   * Accepts a result only if its advertised service UUIDs include the status service, or the
   * secure DFU service while update mode is on; a missing scan record or empty UUID list means no
   * match.
   */
  private boolean isBareDevice(ScanResult result) {
    if (result.getScanRecord() != null) {
      List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
      if (uuids != null && !uuids.isEmpty()) {
        for (ParcelUuid uuid : uuids) {
          if (uuid.getUuid().equals(UUIDS.BARE_STATUS_SERVICE)) {
            return true;
          } else if (scanAndUpdate && uuid.getUuid().equals(UUIDS.BARE_SECURE_DFU_SERVICE)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private boolean verifyScanPreconditions() {
    // The checks short-circuit in this order, so only the first failing condition is reported.
    return isBluetoothSupported() && isLocationPermissionGranted() && isLocationServicesEnabled();
  }

  /**
   * 启动设备扫描。该过程将持续 10 秒，扫描到的设备结果将通过`Callbacks`中的`onDiscoveredDevice(Device device)` 方法返回
   */
  public void startScan() {
    if (verifyScanPreconditions()) {
      dropEarlierScan();
      scanLeDevice(true);
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              // Only stops the scanner; this method sets no mode flag, so nothing else needs
              // clearing.
              scanLeDevice(false);
            }
          },
          SCAN_PERIOD);
    }
  }

  /**
   * 启动设备扫描 ，该过程将持续 10 秒。连接扫描到的第一个设备
   */
  public void startScanAndConnectToFirstDevice() {
    if (verifyScanPreconditions()) {
      dropEarlierScan();
      connectToFirstDevice = true;
      scanLeDevice(true);
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              // Clearing the flag before stopping means a result arriving before the scanner halts
              // is only reported.
              connectToFirstDevice = false;
              scanLeDevice(false);
            }
          },
          SCAN_PERIOD);
    }
  }

  /**
   * 扫描并连接指定设备
   *
   * @param serialNumberToConnect 要连接的目标设备序列号
   */
  public void startScanAndConnectToDeviceWithSerialNumber(String serialNumberToConnect) {
    // The serial is stored before the checks, so it stays set even when a check fails and no scan
    // starts.
    this.serialNumberToConnect = serialNumberToConnect;
    if (verifyScanPreconditions()) {
      dropEarlierScan();
      connectBySerialNumber = true;
      scanLeDevice(true);
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              connectBySerialNumber = false;
              // Clearing the serial at timeout keeps it from matching in a later scan that does
              // not set its own.
              ScanManager.this.serialNumberToConnect = null;
              scanLeDevice(false);
            }
          },
          SCAN_PERIOD);
    }
  }

  /** 扫描处于引导加载模式的设备，找到后交由{@code updateManager}执行固件更新 */
  public void startScanAndUpdate(UpdateManager updateManager, String serialNumberToConnect) {
    if (verifyScanPreconditions()) {
      dropEarlierScan();
      // Serial and manager are set only after the checks pass and after dropEarlierScan, which
      // does not touch the serial.
      this.serialNumberToConnect = serialNumberToConnect;
      this.updateManager = updateManager;
      scanAndUpdate = true;
      scanLeDevice(true);
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              ScanManager.this.serialNumberToConnect = null;
              scanAndUpdate = false;
              scanLeDevice(false);
            }
          },
          SCAN_PERIOD);
    }
  }

  /**
   * Drops what an earlier scan left pending, its timed stops and its connect and update flags, so
   * that they act on that scan alone.
   */
  private void dropEarlierScan() {
    // A null token removes every pending runnable on this handler, including the stops posted by
    // scanLeDevice.
    handler.removeCallbacksAndMessages(null);
    connectToFirstDevice = false;
    connectBySerialNumber = false;
    scanAndUpdate = false;
  }

  /**
   * Starting marks the scan active before the platform call and reports onScanning(true) after it;
   * the stop branch is the only place that clears scanning.
   */
  private void scanLeDevice(final boolean enable) {
    if (enable) {
      // Posts a stop at the same period as the one each start method posts; whichever runs first
      // stops the scan, and the other finds scanning false.
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              scanLeDevice(false);
            }
          },
          SCAN_PERIOD);

      scanning = true;
      bluetoothLeScanner.startScan(filters, settings, scanCallback);
      apiCallbacks.onScanning(true);
    } else {
      // A scan that has already stopped is not stopped or reported again.
      if (!scanning) return;
      scanning = false;
      bluetoothLeScanner.stopScan(scanCallback);
      apiCallbacks.onScanning(false);
    }
  }

  /** 停止正在进行的扫描 */
  public void stopScan() {
    // 只有当扫描器处于活动状态时才停止扫描
    if (scanning) {
      scanLeDevice(false);
    }
  }

  /**
   * Besides checking hardware and adapter state, this builds the low-latency settings, empty
   * filter list and scanner used by the next scan; on any failure they keep their previous values.
   */
  private boolean isBluetoothSupported() {
    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      apiCallbacks.onEncounteredError(
          BareError.scanError(ScanError.BLUETOOTH_NOT_AVAILABLE.ordinal(), ScanError.BLUETOOTH_NOT_AVAILABLE.name()));
      return false;
    }

    final BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // A missing manager or adapter is reported the same way as missing LE support.
    if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
      if (!bluetoothManager.getAdapter().isEnabled()) {
        apiCallbacks.onEncounteredError(
            BareError.scanError(ScanError.BLUETOOTH_ADAPTER_DISABLED.ordinal(), ScanError.BLUETOOTH_ADAPTER_DISABLED.name()));
        return false;
      }

      bluetoothLeScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
      settings =
          new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
      filters = new ArrayList<>();
      return true;
    } else {
      apiCallbacks.onEncounteredError(
          BareError.scanError(ScanError.BLUETOOTH_NOT_AVAILABLE.ordinal(), ScanError.BLUETOOTH_NOT_AVAILABLE.name()));
      return false;
    }
  }

  /**
   * For example, on Android 9 with coarse granted and fine denied, the first group is false and
   * the check passes; on Android 10 with a target of 10 and only coarse granted, it fails.
   */
  private boolean isLocationPermissionGranted() {
    // Fine location is needed on Android 10 and later for an app that targets it; elsewhere
    // coarse location is enough.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q
        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED)
        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
      apiCallbacks.onEncounteredError(
          BareError.scanError(ScanError.LOCATION_PERMISSION_NOT_GRANTED.ordinal(), ScanError.LOCATION_PERMISSION_NOT_GRANTED.name()));
      return false;
    }
    return true;
  }

  private boolean isLocationServicesEnabled() {
    final LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Either the GPS or the network provider being on is enough; a missing location manager counts
    // as disabled.
    boolean locationProviderEnabled =
        locationManager != null
            && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

    if (!locationProviderEnabled) {
      apiCallbacks.onEncounteredError(
          BareError.scanError(ScanError.LOCATION_PROVIDER_DISABLED.ordinal(), ScanError.LOCATION_PROVIDER_DISABLED.name()));
      return false;
    }
    return true;
  }
}
