/*
 * Exercises the BreathCheckAPI singleton under Robolectric against a StandInBreathCheck peripheral
 * named BC-100, calling the API and then advancing the main looper so queued callbacks and timers
 * run. Each test reads the callback strings that AppSide.PrintingCallback records through
 * events(), which also clears them, so each assertion sees only what happened since the previous
 * read. Per-request outcomes go into the shared results list through result(). setUp clears the
 * singleton by reflection before init, and firmware-update tests go through update(), which
 * connects, starts the update and drives the update service until completion is reported.
 */
package com.draterio.breathcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.location.LocationManager;
import android.os.Looper;

import com.draterio.breathcheck.example.AppSide;
import com.draterio.breathcheck.model.FSMState;
import com.draterio.breathcheck.model.FcCalData;
import com.draterio.breathcheck.model.FcCalResult;
import com.draterio.breathcheck.model.FcCalSettings;
import com.draterio.breathcheck.model.FcFit;
import com.draterio.breathcheck.model.LedColor;
import com.draterio.breathcheck.model.LedState;
import com.draterio.breathcheck.model.PressureConstants;
import com.draterio.breathcheck.operation.BreathCheckDevice;
import com.draterio.breathcheck.operation.OperationCallback;
import com.draterio.breathcheck.operation.OperationError;
import com.draterio.breathcheck.stub.StandInBreathCheck;
import com.draterio.breathcheck.update.DfuService;
import com.draterio.stub.dfu.SecureDfuBootloader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BreathCheckAPITest {
    /**
     * Matches the connection event recorded for the device created in setUp.
     */
    private static final String CONNECTED = "onConnectedToDevice BC-100";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final because one test swaps in a subclass before calling update; the logging test
     * builds its own callback with true as the second argument to see onLogMessageReceived
     * entries.
     */
    private AppSide.PrintingCallback callback = new AppSide.PrintingCallback(false, false);
    /**
     * Operation outcomes in the order their callbacks ran; tests clear it between phases.
     */
    private final List<Object> results = new ArrayList<>();
    private StandInBreathCheck device;
    private BreathCheckAPI api;
    private SecureDfuBootloader bootloader;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Nulling the static instance field makes init below build a new API rather than reuse one
        // left by an earlier test.
        Field instance = BreathCheckAPI.class.getDeclaredField("breathCheckAPIInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppSide.setUpPhone(app);
        device = new StandInBreathCheck("00:11:22:33:44:55", "BC-100");
        device.setBatteryLevel(85);
        // The result event later shows this as 0.045, and the calibration date 1_700_000_000
        // appears there multiplied by 1000 as 1700000000000.
        device.setNextBrac(0.045f);
        device.setCalibrationDate(1_700_000_000L);
        device.start();
        BreathCheckAPI.init(app);
        api = BreathCheckAPI.getInstance();
        api.setCallbacks(callback);
    }

    /**
     * The main looper only runs posted tasks and delayed callbacks when its clock is advanced, so
     * every asynchronous step in these tests waits on this call.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The callbacks since the last call, then forgets them. */
    private List<String> events() {
        List<String> copy = new ArrayList<>(callback.events);
        callback.events.clear();
        return copy;
    }

    /**
     * Gives connection and setup one second, then drops their events so the caller sees only its
     * own.
     */
    private BreathCheckDevice connect() {
        api.connectToFirstDevice();
        idle(1000);
        events();
        return api.getCurrentDevice();
    }

    /**
     * Numbers, strings and enums are stored as they are so assertEquals compares them directly;
     * any other object is stored as its toString, so model objects are compared by string form,
     * and a failure becomes "failure " plus its error code.
     */
    private <T> OperationCallback<T> result() {
        return new OperationCallback<T>() {
            @Override
            public void onSuccess(T data) {
                results.add(data instanceof Float || data instanceof Integer || data instanceof String
                        || data instanceof Enum ? data : data.toString());
            }

            @Override
            public void onFailure(OperationError error) {
                results.add("failure " + error.getErrorCode());
            }
        };
    }

    /**
     * Multi-byte device values are little-endian; for example bytes 0x2C, 0x01 read back as 300.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void scanReportsTheDeviceAndStopsOnce() {
        api.startScan();
        idle(500);
        assertEquals(Arrays.asList("onScanning true", "onDiscoveredDevice BC-100 00:11:22:33:44:55"), events());
        api.stopScan();
        assertEquals(Arrays.asList("onScanning false"), events());
        api.startScan();
        // The 10.5 s wait must let the scan end by itself; the assertions require that end to be
        // reported exactly once and as the last event.
        idle(10_500);
        List<String> events = events();
        assertEquals(1, events.stream().filter(e -> e.equals("onScanning false")).count());
        assertEquals("onScanning false", events.get(events.size() - 1));
    }

    @Test
    public void aScanAfterAnAbandonedSearchIsItsOwn() {
        // BC-200 is absent, so this search finds nothing; the scan started later must report
        // BC-200 when it appears, must not be stopped by the earlier search and must not connect
        // to it.
        api.connectToDeviceWithSerialNumber("BC-200");
        idle(6000);
        api.startScan();
        idle(5000);
        StandInBreathCheck sought = new StandInBreathCheck("00:11:22:33:44:66", "BC-200");
        sought.start();
        idle(500);
        List<String> events = events();
        assertTrue(events.contains("onDiscoveredDevice BC-200 00:11:22:33:44:66"));
        assertFalse(events.contains("onScanning false"));
        assertFalse(sought.isConnected());
    }

    @Test
    public void refusedScanGivesTheScanError() {
        // None of these calls idles the looper, so every error below is reported at the call
        // itself.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        api.startScan();
        // Coarse location alone still yields LOCATION_PERMISSION_NOT_GRANTED, so fine location is
        // the one required.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        api.startScan();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        api.startScan();
        // The GPS provider is still disabled for this call, yet the error is
        // BLUETOOTH_ADAPTER_DISABLED, so the adapter check comes first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        api.connectToFirstDevice();
        assertEquals(Arrays.asList("onEncounteredError 1 LOCATION_PERMISSION_NOT_GRANTED 2",
                "onEncounteredError 1 LOCATION_PERMISSION_NOT_GRANTED 2",
                "onEncounteredError 3 LOCATION_PROVIDER_DISABLED 2",
                "onEncounteredError 2 BLUETOOTH_ADAPTER_DISABLED 2"), events());
    }

    @Test
    public void connectReportsReadyAndBatteryThenDisconnects() {
        api.startScan();
        idle(500);
        api.stopScan();
        events();
        api.connect(callback.discovered.get(0));
        idle(1000);
        assertEquals(Arrays.asList(CONNECTED, "onBatteryLevelUpdated 85", "onDeviceReady"), events());
        // Only the 40 reading reaches the callback; the 255 set just before produces no event.
        device.setBatteryLevel(255);
        device.setBatteryLevel(40);
        idle(100);
        assertEquals(Arrays.asList("onBatteryLevelUpdated 40"), events());
        assertTrue(api.disconnect());
        idle(100);
        assertEquals(Arrays.asList("onDisconnectedFromDevice BC-100"), events());
        assertNull(api.getCurrentDevice());
        // With no current device a second disconnect returns false.
        assertFalse(api.disconnect());
    }

    @Test
    public void connectBySerialNumberPicksThatDeviceAnyCase() {
        new StandInBreathCheck("00:11:22:33:44:66", "BC-200").start();
        // The lower-case serial still selects BC-200, and the device from setUp is left
        // unconnected.
        api.connectToDeviceWithSerialNumber("bc-200");
        idle(1000);
        assertTrue(events().contains("onConnectedToDevice BC-200"));
        assertEquals("00:11:22:33:44:66", api.getCurrentDevice().getDeviceId());
        assertFalse(device.isConnected());
    }

    @Test
    public void breathTestReportsStepsAndTheMeasuredBrac() {
        connect();
        api.startTest(LedState.LED_STATE_SLOW_BLINK, LedColor.LED_COLOR_GREEN);
        idle(5000);
        assertEquals(Arrays.asList("onTestPreparing", "onTestReady", "onTestSampleDetected",
                "onTestSampleCollected", "onTestResultReady 0.045 1700000000000"), events());
        // LED_STATE_SLOW_BLINK is written as byte 3 and LED_COLOR_GREEN as 5.
        assertArrayEquals(new byte[]{3}, device.getValue(UUIDS.LED_STATE_CHARACTERISTIC));
        assertArrayEquals(new byte[]{5}, device.getValue(UUIDS.LED_COLOR_CHARACTERISTIC));
    }

    @Test
    public void deviceErrorCodeAndNaNResultAreErrorsAndLeaveTheErrorState() {
        connect();
        // 0x0906 is 9 * 256 + 6 = 2310, the code that shows up in the error event.
        device.setErrorCode(0x0906);
        api.startTest(null, null);
        idle(5000);
        assertEquals(Arrays.asList("onTestPreparing", "onTestReady", "onTestSampleDetected",
                "onEncounteredError 2310 Bad Blow 0", "onDeviceReady"), events());
        // After a device error the SDK writes 1 here and reports the device ready again.
        assertArrayEquals(new byte[]{1}, device.getValue(UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC));
        device.setErrorCode(0);
        device.setNextBrac(Float.NaN);
        api.startTest(null, null);
        idle(5000);
        // A NaN BrAC is reported as error 404 rather than as a result.
        assertTrue(events().contains("onEncounteredError 404 Error Invalid BrAC Result 3"));
    }

    @Test
    public void abortTestCancelsIt() {
        connect();
        api.startTest(null, null);
        // Aborting 600 ms in comes before onTestReady, so only onTestPreparing precedes the
        // cancel.
        idle(600);
        api.abortTest();
        idle(5000);
        assertEquals(Arrays.asList("onTestPreparing", "onTestCanceled", "onDeviceReady"), events());
    }

    @Test
    public void deviceValuesAreReadAndWritten() {
        BreathCheckDevice bc = connect();
        device.setString(UUIDS.MANUFACTURER_NAME_CHARACTERISTIC, "Maker Ltd");
        device.setValue(UUIDS.LED_STATE_CHARACTERISTIC, new byte[]{4});
        device.setValue(UUIDS.MINIMUM_PRESSURE_CHARACTERISTIC, new byte[]{0x2C, 0x01});
        device.setValue(UUIDS.MINIMUM_BREATH_VOLUME_CHARACTERISTIC, le(4).putFloat(1.5f).array());
        device.setValue(UUIDS.INACTIVITY_TIME_CHARACTERISTIC, le(4).putInt(600).array());
        // An int type index of 1 followed by two floats, read back as FcCalSettings with
        // FcCalType.values()[1], 0.08 and 1.
        device.setValue(UUIDS.BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC, le(12).putInt(1).putFloat(0.08f).putFloat(1f).array());
        device.setValue(UUIDS.INITIATE_DFU_CHARACTERISTIC, new byte[]{0});
        bc.readManufacturerName(result());
        bc.readLedState(result());
        bc.readMinimumPressure(result());
        bc.readMinimumBreathVolume(result());
        bc.readInactivityTime(result());
        bc.readBracCalibrationSettings(result());
        bc.readInitiateDFU(result());
        bc.readBracResult(result());
        idle(100);
        // Bytes 4 read as LED_STATE_CYCLE_COLOR, 0x2C 0x01 as 300; INITIATE_DFU and the never-set
        // BrAC result read as 0 and 0f.
        assertEquals(Arrays.asList("Maker Ltd", LedState.LED_STATE_CYCLE_COLOR, 300, 1.5f, 600,
                new FcCalSettings(FcCalSettings.FcCalType.values()[1], 0.08f, 1f).toString(), 0, 0f), results);
        results.clear();

        PressureConstants constants = new PressureConstants(1, 2, 3, 4, 5, 6, 1000);
        FcCalData data = new FcCalData(new FcCalResult(0.08f, 1.25f), new FcFit(1, 2, 3, 4, 5), 0.5f, 1);
        bc.writeLedColor(LedColor.LED_COLOR_WHITE, result());
        bc.writeMaximumPressure(1000, result());
        bc.writePressureConstants(constants, result());
        bc.writeBracCalibrationData(data, result());
        bc.readBracCalibrationData(result());
        // The enabled listener adds "observing true" once notifications are on.
        bc.observeLedState(result(), enabled -> results.add("observing " + enabled));
        idle(100);
        // No idle follows this change, so the notification is delivered to the observer without
        // the looper advancing; byte 2 maps to LED_STATE_FAST_BLINK.
        device.setValue(UUIDS.LED_STATE_CHARACTERISTIC, new byte[]{2});
        assertEquals(Arrays.asList(LedColor.LED_COLOR_WHITE, 1000, constants.toString(), data.toString(),
                data.toString(), "observing true", LedState.LED_STATE_FAST_BLINK), results);
        // 1000 is 0x03E8, stored low byte first as E8 03.
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x03}, device.getValue(UUIDS.MAXIMUM_PRESSURE_CHARACTERISTIC));
        // Six floats followed by one int, 28 bytes in all.
        assertArrayEquals(le(28).putFloat(1).putFloat(2).putFloat(3).putFloat(4).putFloat(5).putFloat(6).putInt(1000).array(),
                device.getValue(UUIDS.PRESSURE_CONSTANTS_CHARACTERISTIC));
    }

    @Test
    public void gattEventsAreLogged() {
        AppSide.PrintingCallback logs = new AppSide.PrintingCallback(false, true);
        api.setCallbacks(logs);
        connect().readModelNumber(result());
        idle(100);
        assertTrue(logs.events.contains("onLogMessageReceived INFO onDeviceConnected: BC-100"));
        assertTrue(logs.events.contains("onLogMessageReceived INFO onCharacteristicNotified: FSM_STATE_CHARACTERISTIC"));
        assertTrue(logs.events.contains("onLogMessageReceived INFO onCharacteristicRead: MODEL_NUMBER_CHARACTERISTIC"));
    }

    @Test
    public void requestsRunInOrderAndFailuresReachOnFailure() {
        BreathCheckDevice bc = connect();
        // Requests issued from inside a success callback are queued behind it and run in call
        // order; sawOverlap stays false, so no two GATT operations were in flight together.
        bc.readModelNumber(new OperationCallback<String>() {
            @Override
            public void onSuccess(String data) {
                results.add("model");
                bc.writeLedState(LedState.LED_STATE_FLASH, result());
                bc.readLedState(result());
            }

            @Override
            public void onFailure(OperationError error) {
            }
        });
        idle(100);
        assertEquals(Arrays.asList("model", LedState.LED_STATE_FLASH, LedState.LED_STATE_FLASH), results);
        assertFalse(device.sawOverlap());
        results.clear();

        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress()))
                .getBluetoothGatts().get(0);
        // Emptying this service's characteristic list makes the inactivity-time read fail with
        // 400, and a GATT write status of 257 makes the LED write fail with 401.
        gatt.getService(UUIDS.BREATH_CHECK_CONFIG_SERVICE).getCharacteristics().clear();
        shadowOf(gatt).setWriteCharacteristicResult(257);
        bc.readInactivityTime(result());
        bc.writeLedState(LedState.LED_STATE_ON, result());
        // This read still succeeds after both failures, so a failed request does not stall the
        // queue.
        bc.readFsmState(result());
        idle(100);
        assertEquals(Arrays.asList("failure 400", "failure 401", FSMState.FSM_STATE_CONNECTED), results);
    }

    @Test
    public void linkLossWithErrorStatusIsReported() {
        connect();
        // Dropping the link with status 8 gives error 403 before the disconnect event, and the
        // current device is cleared.
        device.dropLink(8);
        idle(100);
        assertEquals(Arrays.asList("onEncounteredError 403 Error No device connected. 1",
                "onDisconnectedFromDevice BC-100"), events());
        assertNull(api.getCurrentDevice());
    }

    /**
     * Connects, asks for the update to a zip of these bytes near the end of the connect scan's
     * window (its timed stops must not end the update scan) and runs the update service the SDK
     * starts once it finds the device's bootloader; returns the callbacks from the service's start.
     */
    private List<String> update(byte[] init, byte[] image) throws Exception {
        connect();
        idle(8_500);
        // Captures the bootloader the device turns into once the SDK asks it to enter update mode.
        device.setOnEnterBootloader(() -> bootloader = new SecureDfuBootloader(device.getAddress(), "DFU-BC-100"));
        File zip = folder.newFile("update.zip");
        SecureDfuBootloader.writeZip(zip, init, image);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        api.startFirmwareUpdate(zip.getPath());
        idle(1000);
        // The SDK scans, the device disconnects and reappears under the DFU-BC-100 name at the
        // same address, and the scan stops.
        assertEquals(Arrays.asList("onScanning true", "onDisconnectedFromDevice BC-100",
                "onDiscoveredDevice DFU-BC-100 00:11:22:33:44:55", "onScanning false"), events());
        // Each poll advances the looper 50 ms and checks whether completion has been reported.
        SecureDfuBootloader.runStartedService(DfuService.class, () -> {
            idle(50);
            return callback.events.stream().anyMatch(e -> e.startsWith("onFirmwareUpdateCompleted"));
        });
        return events();
    }

    @Test
    public void firmwareUpdateSendsTheZipToTheBootloaderAndReconnects() throws Exception {
        byte[] init = new byte[140];
        byte[] image = new byte[10_000];
        // Fixed seeds keep the init packet and image identical on every run.
        new Random(6).nextBytes(init);
        new Random(7).nextBytes(image);
        List<String> events = update(init, image);
        assertEquals("onFirmwareUpdateStatusChanged FIRMWARE_STARTING", events.get(0));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onFirmwareUpdateProgressChanged 00:11:22:33:44:55 100 ")));
        assertEquals(Arrays.asList("onFirmwareUpdateStatusChanged FIRMWARE_DISCONNECTED",
                "onFirmwareUpdateStatusChanged FIRMWARE_COMPLETED", "onFirmwareUpdateCompleted true"),
                events.subList(events.size() - 3, events.size()));
        assertArrayEquals(init, bootloader.getInitPacket());
        assertArrayEquals(image, bootloader.getFirmware());
        // About 11.5 s after completion the SDK reconnects to BC-100 under its normal name.
        idle(11_500);
        assertTrue(events().contains(CONNECTED));
    }

    @Test
    public void abortRightAfterPauseEndsTheUpdateUnfinishedAndReconnects() throws Exception {
        // On the first progress report the update is paused and immediately aborted.
        callback = new AppSide.PrintingCallback(false, false) {
            @Override
            public void onFirmwareUpdateProgressChanged(String address, int percent, float speed,
                                                        float avgSpeed, int part, int parts) {
                super.onFirmwareUpdateProgressChanged(address, percent, speed, avgSpeed, part, parts);
                api.pauseFirmwareUpdate();
                api.abortFirmwareUpdate();
            }
        };
        api.setCallbacks(callback);
        // A 200,000-byte image is large enough for a progress report to arrive before the transfer
        // ends.
        List<String> events = update(new byte[140], new byte[200_000]);
        assertEquals(Arrays.asList("onFirmwareUpdateStatusChanged FIRMWARE_ABORTED", "onFirmwareUpdateCompleted false"),
                events.subList(events.size() - 2, events.size()));
        // The bootloader received less than the full image, so the abort stopped the transfer
        // partway.
        assertTrue(bootloader.getFirmware().length < 200_000);
        idle(11_500);
        assertTrue(events().contains(CONNECTED));
    }

    @Test
    public void firmwareUpdateNeedsStoragePermissionAndReportsAFailedRequest() {
        connect();
        // Without WRITE_EXTERNAL_STORAGE the request fails with error 100; INITIATE_DFU keeps 0
        // and no service is started.
        api.startFirmwareUpdate("/update.zip");
        idle(1000);
        assertEquals(Arrays.asList("onFirmwareUpdateError 100 0 Storage permission is required"), events());
        assertArrayEquals(new byte[]{0}, device.getValue(UUIDS.INITIATE_DFU_CHARACTERISTIC));
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted but GATT writes returning 257, the request to enter the
        // bootloader fails and error 401 is the first event, reported without idling.
        shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress()))
                .getBluetoothGatts().get(0)).setWriteCharacteristicResult(257);
        api.startFirmwareUpdate("/update.zip");
        assertEquals("onEncounteredError 401 Error on writing characteristic 1", events().get(0));
    }
}
