/*
 * Drives BareAPI end to end under Robolectric against a StandInBare peripheral: each test scans,
 * connects, then checks what the SDK wrote to the device's characteristics and which
 * BareAPICallbacks methods fired. setUp resets the BareAPI singleton, grants the scan
 * preconditions and installs a dynamic proxy that records every callback into calls, which last
 * and count then search. Work queued on the main looper runs only when idle advances it, so tests
 * call idle between requests and assertions. Firmware-update tests add a SecureDfuBootloader that
 * the device hands over to, and run DfuService until a supplied condition holds.
 */
package com.draterio.bare.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import com.draterio.bare.sdk.model.BareConfiguration;
import com.draterio.bare.sdk.model.BareError;
import com.draterio.bare.sdk.model.CalibrationData;
import com.draterio.bare.sdk.model.CalibrationSettings;
import com.draterio.bare.sdk.model.ConfigurationParameter;
import com.draterio.bare.sdk.model.ConfigurationParameterID;
import com.draterio.bare.sdk.model.FSMState;
import com.draterio.bare.sdk.model.LedColor;
import com.draterio.bare.sdk.model.LedState;
import com.draterio.bare.sdk.model.MemoryStatus;
import com.draterio.bare.sdk.model.SmrLog;
import com.draterio.bare.sdk.operation.Device;
import com.draterio.bare.sdk.operation.OperationCallback;
import com.draterio.bare.sdk.operation.OperationError;
import com.draterio.bare.sdk.scan.ScanError;
import com.draterio.bare.sdk.stub.StandInBare;
import com.draterio.bare.sdk.update.DfuService;
import com.draterio.bare.sdk.update.FirmwareUpdateStatus;
import com.draterio.bare.sdk.utils.ConvertUtils;
import com.draterio.stub.dfu.SecureDfuBootloader;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BareAPITest {
    /**
     * Address of the main device; the bootloader created in update is given this same address.
     */
    private static final String ADDRESS = "C0:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    /** Every callback, as its name followed by its arguments. */
    private final List<Object[]> calls = new ArrayList<>();
    private BareAPI api;
    private StandInBare bare;
    /**
     * Assigned only by the bootloader-request hook installed in update, so it stays null in tests
     * that never start a firmware update.
     */
    private SecureDfuBootloader bootloader;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton field by reflection before init, so no test starts with a
        // BareAPI left behind by an earlier one.
        Field instance = BareAPI.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Fixes the default zone so the time zone and DST bytes written on connect are the same on
        // every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Fine location, the BLE feature, an enabled GPS provider and an enabled adapter are
        // granted up front; the scan tests later disable the adapter or swap fine for coarse
        // location to provoke scan errors.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bare = new StandInBare(ADDRESS, "BARE000123");
        BareAPI.init(app);
        api = BareAPI.getInstance();
        // Every BareAPICallbacks method lands in this handler, which stores the method name
        // followed by its arguments, so tests can assert on any callback without implementing the
        // interface.
        api.setCallbacks((BareAPICallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BareAPICallbacks.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    // Proxy passes null rather than an empty array for methods without parameters,
                    // so such calls are stored as the name alone.
                    if (args != null) call.addAll(Arrays.asList(args));
                    calls.add(call.toArray());
                    return null;
                }));
    }

    /**
     * Runs the main-looper tasks that fall due within the given span of virtual time; idle(0) runs
     * only what is already due.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The arguments of the last call of this callback, or null when it never came. */
    private Object[] last(String name) {
        // Keeps overwriting on each match, so the result is the latest call of that name.
        Object[] found = null;
        for (Object[] call : calls) if (call[0].equals(name)) found = call;
        return found;
    }

    private int count(String name) {
        int n = 0;
        for (Object[] call : calls) if (call[0].equals(name)) n++;
        return n;
    }

    /**
     * Connects the way an app would: scan, let the device advertise, connect to the reported
     * device, then let 300 ms of looper time pass for the connection steps. Fails the test at once
     * if no connection was reported.
     */
    private Device connect() {
        api.startScan();
        bare.advertise();
        // Index 1 is the first callback argument, since index 0 holds the callback name.
        api.connect((Device) last("onDiscoveredDevice")[1]);
        idle(300);
        assertNotNull(last("onConnectedToDevice"));
        return api.getCurrentDevice();
    }

    /**
     * Each int is cast to its low 8 bits, so 0xDE becomes the signed byte -34.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /** Keeps the last answer of an operation. */
    private static class Answer<T> implements OperationCallback<T> {
        /**
         * Whichever of onSuccess or onFailure ran last is kept; the other field keeps its earlier
         * value, null if never set.
         */
        T value;
        OperationError error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
        }

        @Override
        public void onFailure(OperationError error) {
            this.error = error;
        }
    }

    @Test
    public void scanReportsTheDeviceAndARefusedScanReportsTheScanError() {
        api.startScan();
        // onScanning carries a boolean: true on start, false on stop.
        assertEquals(true, last("onScanning")[1]);
        bare.advertise();
        Device found = (Device) last("onDiscoveredDevice")[1];
        assertEquals("BARE000123", found.getDeviceName());
        // A second advertisement reports a Device equal to the first, so the set of both holds a
        // single element.
        bare.advertise();
        assertEquals(1, new HashSet<>(List.of(found, (Device) last("onDiscoveredDevice")[1])).size());
        api.stopScan();
        assertEquals(false, last("onScanning")[1]);
        // Eleven seconds after stopping, no further onScanning has arrived, so only the start and
        // the stop were reported.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(2, count("onScanning"));

        // Firing onScanFailed on every registered scanner callback turns the internal error into
        // onEncounteredError with the same code and the localized description.
        api.startScan();
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        BareError failed = (BareError) last("onEncounteredError")[1];
        assertEquals(ScanCallback.SCAN_FAILED_INTERNAL_ERROR, failed.getErrorCode());
        assertEquals(app.getString(R.string.internal_scan_error), failed.getErrorDescription());

        // With the adapter off, startScan reports a SCAN_ERROR whose code is 2.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        api.startScan();
        BareError off = (BareError) last("onEncounteredError")[1];
        assertEquals(BareError.SCAN_ERROR, off.getErrorType());
        assertEquals(2, off.getErrorCode());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Coarse location alone is not enough: the reported code is the ordinal of
        // LOCATION_PERMISSION_NOT_GRANTED.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        api.startScan();
        assertEquals(ScanError.LOCATION_PERMISSION_NOT_GRANTED.ordinal(), ((BareError) last("onEncounteredError")[1]).getErrorCode());
    }

    @Test
    public void aScanAfterAnAbandonedSearchIsItsOwn() {
        // A search by serial number with no device in range is left to run out over 6 s; the later
        // plain scan must still be running 5 s on and must only report, not connect to, the device
        // it then sees.
        api.connectToDeviceWithSerialNumber("BARE000123");
        idle(6000);
        api.startScan();
        idle(5000);
        bare.advertise();
        idle(300);
        assertEquals(true, last("onScanning")[1]);
        assertNotNull(last("onDiscoveredDevice"));
        assertNull(last("onConnectedToDevice"));
    }

    @Test
    public void connectObservesTheDeviceAndWritesTheTimeZone() {
        connect();
        // The expected bytes follow from the America/New_York zone fixed in setUp; two
        // onDebugCallback calls have come by the end of connecting.
        assertArrayEquals(bytes(0xD4, 0xFE), bare.get(UUIDS.BLE_UUID_CHAR_UUID_BARE_TIME_ZONE));
        assertArrayEquals(bytes(60), bare.get(UUIDS.BLE_UUID_CHAR_UUID_BARE_DST));
        assertEquals(2, count("onDebugCallback"));

        // FSM state notifications map to callbacks: CONNECTED gives onDeviceReady, a step from
        // TRANSMITTING back to CONNECTED gives onTransmitted, and DORMANT gives onDeactivated.
        bare.set(UUIDS.FSM_STATE_CHARACTERISTIC, FSMState.FSM_STATE_CONNECTED.ordinal(), 1);
        assertEquals(1, count("onDeviceReady"));
        assertEquals(0, count("onTransmitted"));
        bare.set(UUIDS.FSM_STATE_CHARACTERISTIC, FSMState.FSM_STATE_TRANSMITTING.ordinal(), 1);
        bare.set(UUIDS.FSM_STATE_CHARACTERISTIC, FSMState.FSM_STATE_CONNECTED.ordinal(), 1);
        assertEquals(1, count("onTransmitted"));
        bare.set(UUIDS.FSM_STATE_CHARACTERISTIC, FSMState.FSM_STATE_DORMANT.ordinal(), 1);
        assertEquals(1, count("onDeactivated"));

        // A battery level of 255 is not reported; only the reading of 85 reaches
        // onBatteryLevelUpdated.
        bare.set(UUIDS.BATTERY_LEVEL_CHARACTERISTIC, 85, 1);
        bare.set(UUIDS.BATTERY_LEVEL_CHARACTERISTIC, 255, 1);
        assertEquals(1, count("onBatteryLevelUpdated"));
        assertEquals(85, last("onBatteryLevelUpdated")[1]);

        // Error code 0 raises nothing; a nonzero code is reported with its description and the SDK
        // writes 1 to the exit-error-state characteristic.
        bare.set(UUIDS.ERROR_CODE_CHARACTERISTIC, 0, 2);
        assertNull(last("onEncounteredError"));
        bare.set(UUIDS.ERROR_CODE_CHARACTERISTIC, 2565, 2);
        BareError error = (BareError) last("onEncounteredError")[1];
        assertEquals(2565, error.getErrorCode());
        assertEquals("Waiting For Sample (Positive Pressure)", error.getErrorDescription());
        assertArrayEquals(bytes(1), bare.get(UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC));

        // disconnect returns true, reports the disconnection and clears the current device.
        assertTrue(api.disconnect());
        assertNotNull(last("onDisconnectedFromDevice"));
        assertNull(api.getCurrentDevice());
    }

    @Test
    public void aDisconnectRightAfterConnectingIsNotFollowedByAConnectedReport() {
        api.startScan();
        bare.advertise();
        api.connect((Device) last("onDiscoveredDevice")[1]);
        // idle(0) lets the connect start but not finish, so disconnect lands mid-connection; the
        // 300 ms that follow must bring the disconnection report and no connection report.
        idle(0);
        assertTrue(api.disconnect());
        idle(300);
        assertNotNull(last("onDisconnectedFromDevice"));
        assertNull(last("onConnectedToDevice"));
    }

    @Test
    public void connectsToTheFirstDeviceOrTheOneWithTheSerialNumber() {
        StandInBare other = new StandInBare("C0:11:22:33:44:66", "BARE000999");
        // The serial match ignores case, and a device with a different serial is passed over while
        // the search runs.
        api.connectToDeviceWithSerialNumber("bare000999");
        bare.advertise();
        assertNull(last("onConnectedToDevice"));
        other.advertise();
        idle(300);
        assertEquals("C0:11:22:33:44:66", ((Device) last("onConnectedToDevice")[1]).getDeviceId());
        api.disconnect();

        // connectToFirstDevice takes whichever device advertises first.
        api.connectToFirstDevice();
        bare.advertise();
        idle(300);
        assertEquals(ADDRESS, ((Device) last("onConnectedToDevice")[1]).getDeviceId());
    }

    @Test
    public void transmitStreamsTheLogsAndAcknowledgesEach() {
        // Two logs are placed on the device, covering event IDs 5 to 12 and 13 to 20; the second
        // carries 30 zero bytes of event data.
        bare.addLog(7, 5, 12, bytes(0xDE, 0xAD, 0xBE, 0xEF)).addLog(8, 13, 20, new byte[30]);
        connect();
        // transmit(true) sends RL1 over UART and then acknowledges each received log by its ID
        // range without help from the caller.
        api.transmit(true);
        idle(0);
        assertEquals(2, count("onLogReceived"));
        // The first onLogReceived belongs to the first log, whose event data is rendered as
        // lower-case hex.
        SmrLog log = (SmrLog) calls.stream().filter(c -> c[0].equals("onLogReceived")).findFirst().get()[1];
        assertEquals(5, log.getFirstID());
        assertEquals(12, log.getLastID());
        assertEquals("deadbeef", log.eventDataAsString());
        assertEquals(Arrays.asList("RL1", "ACK 5 12", "ACK 13 20"), bare.getUartCommands());

        // With transmit(false) only RL1 is sent; acknowledgement is left to ackLog and nackLog,
        // which send ACK and NACK with the given range.
        api.transmit(false);
        idle(0);
        api.ackLog(5, 12);
        api.nackLog(13, 20);
        idle(0);
        assertEquals(Arrays.asList("RL1", "ACK 5 12", "ACK 13 20", "RL1", "ACK 5 12", "NACK 13 20"), bare.getUartCommands());
    }

    @Test
    public void framesInOneNotificationEachAreAllReported() {
        connect();
        api.transmit(false);
        // A frame of the SOF0 and EOF0 markers with 18 zero bytes between them. The 8-byte
        // marker-only frame sent first yields no log, while each of the two full frames in its own
        // notification is reported, both with empty event data.
        byte[] frame = ("SOF0" + "\0".repeat(18) + "EOF0").getBytes();
        bare.set(UUIDS.UART_TX_CHARACTERISTIC_UUID, "SOF0EOF0".getBytes());
        bare.set(UUIDS.UART_TX_CHARACTERISTIC_UUID, frame).set(UUIDS.UART_TX_CHARACTERISTIC_UUID, frame);
        assertEquals(2, count("onLogReceived"));
        calls.stream().filter(c -> c[0].equals("onLogReceived")).forEach(c -> assertEquals("", ((SmrLog) c[1]).eventDataAsString()));
    }

    @Test
    public void activateAndConfigureWriteEachParameterAndReportTheFailedOnes() {
        connect();
        // Five fields are set, yet onActivated lists 8 written parameters and an empty failed
        // list.
        BareConfiguration configuration = new BareConfiguration();
        configuration.accountNo = "ACCT42";
        configuration.deviceMode = "lab";
        configuration.streamBLE = true;
        configuration.sensorsSampleRateSeconds = 30;
        configuration.logBatteryInfoRate = 3600;
        api.activate(configuration);
        idle(0);
        List<?> written = (List<?>) last("onActivated")[1];
        assertEquals(8, written.size());
        assertTrue(((List<?>) last("onActivated")[2]).isEmpty());
        assertEquals("ACCT42", new String(bare.get(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCT_NO)));
        // Mode "lab" is written as the byte 3, and streamBLE true as 1.
        assertArrayEquals(bytes(3), bare.get(UUIDS.BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE));
        assertArrayEquals(bytes(1), bare.get(UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_BLE));
        // Multi-byte numbers go low byte first: 30 as 30,0 in two bytes, and 3600 = 0x0E10 as
        // 10,0E,0,0 in four.
        assertArrayEquals(bytes(30, 0), bare.get(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_SAMPLE_RATE));
        assertArrayEquals(bytes(0x10, 0x0E, 0, 0), bare.get(UUIDS.BLE_UUID_LOG_INFO_RATE));

        // Once the device refuses device-mode writes, configure still writes the remaining
        // parameters: the failed list holds only device mode, four are reported written, the
        // device keeps mode 3, and a GATT_ERROR is raised.
        bare.refuse(UUIDS.BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE);
        BareConfiguration second = new BareConfiguration();
        second.deviceMode = "user";
        second.loggingOn = true;
        api.configure(second);
        idle(0);
        List<?> failed = (List<?>) last("onConfigured")[2];
        assertEquals(1, failed.size());
        assertEquals(ConfigurationParameterID.ConfigurationParameterIDBAREDeviceMode, ((ConfigurationParameter) failed.get(0)).getType());
        assertEquals(4, ((List<?>) last("onConfigured")[1]).size());
        assertArrayEquals(bytes(3), bare.get(UUIDS.BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE));
        assertEquals(BareError.GATT_ERROR, ((BareError) last("onEncounteredError")[1]).getErrorType());

        // An unrecognised mode name also ends up in the failed list, while logging off is still
        // written as 0.
        BareConfiguration unknown = new BareConfiguration();
        unknown.deviceMode = "service";
        unknown.loggingOn = false;
        api.configure(unknown);
        idle(0);
        failed = (List<?>) last("onConfigured")[2];
        assertEquals(ConfigurationParameterID.ConfigurationParameterIDBAREDeviceMode, ((ConfigurationParameter) failed.get(0)).getType());
        assertArrayEquals(bytes(0), bare.get(UUIDS.BLE_UUID_CHAR_UUID_BARE_LOG_ON));

        // Debug text about failed parameters appears only once IsPrintDebug is set; before that
        // the count stays at the two from connecting.
        assertEquals(2, count("onDebugCallback"));
        api.IsPrintDebug = true;
        api.configure(second);
        idle(0);
        assertEquals("Failed to write configuration:ConfigurationParameterIDBAREDeviceMode Error:Error on writing characteristic",
                last("onDebugCallback")[1]);
    }

    @Test
    public void deactivateClearsTheAccountAndStopsTheLogs() {
        connect();
        // deactive overwrites the account number with 18 zeros and sends RL0 to stop the logs.
        api.deactive();
        idle(0);
        assertEquals(1, count("onDeactivated"));
        assertEquals("000000000000000000", new String(bare.get(UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCT_NO)));
        assertEquals(Arrays.asList("RL0"), bare.getUartCommands());
    }

    @Test
    public void rebootAndResetWriteTheSensorAction() {
        connect();
        // reboot reports onReboot and writes 0,0 to the sensor action before any looper time
        // passes; reset is checked after idle(0) and writes 1,0.
        api.reboot();
        assertEquals(1, count("onReboot"));
        assertArrayEquals(bytes(0, 0), bare.get(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ACTION));
        api.reset();
        idle(0);
        assertEquals(1, count("onReset"));
        assertArrayEquals(bytes(1, 0), bare.get(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ACTION));
    }

    @Test
    public void startTestSetsTheLedsAndAbortTestNeedsAConnection() {
        connect();
        // FAST_BLINK is written as 2 and GREEN as 5 to the LED characteristics.
        api.startTest(LedState.LED_STATE_FAST_BLINK, LedColor.LED_COLOR_GREEN);
        idle(0);
        assertArrayEquals(bytes(2), bare.get(UUIDS.LED_STATE_CHARACTERISTIC));
        assertArrayEquals(bytes(5), bare.get(UUIDS.LED_COLOR_CHARACTERISTIC));
        // abortTest raises nothing while connected; after disconnect it reports error 403.
        api.abortTest();
        assertNull(last("onEncounteredError"));
        api.disconnect();
        api.abortTest();
        assertEquals(403, ((BareError) last("onEncounteredError")[1]).getErrorCode());
    }

    @Test
    public void deviceOperationsAnswerWithTheDecodedValues() {
        // Values are placed on the device before connecting, so they are already there when the
        // operations read them; with FSM state ACTIVATE, connecting gives no onDeviceReady.
        bare.set(UUIDS.MANUFACTURER_NAME_CHARACTERISTIC, "Maker")
                .set(UUIDS.MEMORY_STATUS_FLASH, bytes(0, 5, 0, 42))
                .set(UUIDS.BRAC_CALIBRATION_DATA_CHARACTERISTIC, bytes('B', 'A', 'R', 'E', '0', '0', '0', '0', '0', '1',
                        20, 0, 80, 0, 0xE8, 3, 0xA0, 0x0F))
                .set(UUIDS.FSM_STATE_CHARACTERISTIC, FSMState.FSM_STATE_ACTIVATE.ordinal(), 1)
                .set(UUIDS.BLE_UUID_SLEEP_INTERVAL, 900, 2)
                .set(UUIDS.INITIATE_DFU_CHARACTERISTIC, 0, 1)
                .set(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_SAMPLE_RATE, 50, 2)
                .set(UUIDS.BLE_UUID_CHAR_UUID_NO_OF_SAMPLES_AVERAGE, 8, 2)
                .set(UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ENABLED, 0x0F, 1);
        Device device = connect();
        Answer<String> maker = new Answer<>();
        Answer<MemoryStatus> memory = new Answer<>();
        Answer<CalibrationData> calibration = new Answer<>();
        Answer<FSMState> fsm = new Answer<>();
        Answer<Integer> sleep = new Answer<>();
        Answer<String> account = new Answer<>();
        // Queued operations run in call order once the looper is idled, so readAcctNo sees the
        // "A-1" written just before it.
        device.readManufacturerName(maker);
        device.readMemoryStatusFLASHState(memory);
        device.readBracCalibrationData(calibration);
        device.readFsmState(fsm);
        device.readSleepInterval(sleep);
        device.writeAcctNo("A-1", new Answer<>());
        device.readAcctNo(account);
        idle(0);
        assertEquals("Maker", maker.value);
        // The four flash-status bytes set above decode to 5 events and 42 percent used.
        assertEquals(42, (int) memory.value.getMemoryUsedByPercent());
        assertEquals(5, (int) memory.value.getEventCount());
        assertEquals("BARE000001", calibration.value.getSerialNumber());
        assertEquals(4000, (int) calibration.value.getValueHigh());
        assertEquals(FSMState.FSM_STATE_ACTIVATE, fsm.value);
        assertEquals(0, count("onDeviceReady"));
        assertEquals(900, (int) sleep.value);
        assertEquals("A-1", account.value);
        List<Answer<Integer>> integers = List.of(new Answer<>(), new Answer<>(), new Answer<>(), new Answer<>());
        device.readInitiateDFU(integers.get(0));
        device.readSensorSampleRate(integers.get(1));
        device.readSensorSamplesToAverage(integers.get(2));
        device.readSensorsEnabled(integers.get(3));
        Answer<Boolean> action = new Answer<>();
        device.writeSensorAction(true, action);
        idle(0);
        assertEquals(List.of(0, 50, 8, 0x0F), integers.stream().map(a -> a.value).collect(Collectors.toList()));
        assertEquals(true, action.value);

        Answer<LedColor> color = new Answer<>();
        Answer<LedColor> colorObserver = new Answer<>();
        Answer<LedState> state = new Answer<>();
        Answer<LedState> stateObserver = new Answer<>();
        // Observers see only device notifications. Writing blue and TEST answers the write
        // callbacks but leaves colorObserver empty, and a later red notification reaches the
        // observer without touching the write answer.
        device.observeLedColor(colorObserver, s -> { });
        device.observeLedState(stateObserver, s -> { });
        device.writeLedColor(LedColor.LED_COLOR_BLUE, color);
        device.writeLedState(LedState.LED_STATE_TEST, state);
        idle(0);
        assertEquals(LedColor.LED_COLOR_BLUE, color.value);
        assertEquals(LedState.LED_STATE_TEST, state.value);
        assertNull(colorObserver.value);
        bare.set(UUIDS.LED_COLOR_CHARACTERISTIC, LedColor.LED_COLOR_RED.ordinal(), 1);
        bare.set(UUIDS.LED_STATE_CHARACTERISTIC, LedState.LED_STATE_FLASH.ordinal(), 1);
        assertEquals(LedColor.LED_COLOR_RED, colorObserver.value);
        assertEquals(LedColor.LED_COLOR_BLUE, color.value);
        assertEquals(LedState.LED_STATE_FLASH, stateObserver.value);
    }

    @Test
    public void integersAreReadAfterTheOffset() {
        // Reads are little-endian from the given offset: {9,7} at offset 1 gives 7, and {1,2,3,4}
        // at offset 2 takes bytes 3 and 4 to give 0x0403.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUIDS.RTC_DATE_AND_TIME, 0, 0);
        characteristic.setValue(new byte[]{9, 7});
        assertEquals(Integer.valueOf(7), ConvertUtils.characteristicIntegerValue(characteristic, 1));
        characteristic.setValue(new byte[]{1, 2, 3, 4});
        assertEquals(Integer.valueOf(0x0403), ConvertUtils.characteristicIntegerValue(characteristic, 2));
    }

    @Test
    public void calibrationSettingsReadBackTheirOwnDescription() {
        Locale locale = Locale.getDefault();
        // The German locale writes a decimal comma, so parsing the description back must give the
        // same text whatever separator the numbers were formatted with; the finally block restores
        // the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            String text = new CalibrationSettings(CalibrationSettings.CalibrationType.WETBATH, 0.5f, 1.25f).description();
            assertEquals(text, new CalibrationSettings(text).description());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aNegativeTimeZoneReadsBackAsWritten() {
        Device device = connect();
        Answer<Integer> written = new Answer<>();
        Answer<Integer> read = new Answer<>();
        // A negative offset such as -480 must come back unchanged both in the write answer and in
        // a read, so the sign survives the round trip.
        device.writeTimeZone(-480, written);
        device.readTimeZone(read);
        idle(0);
        assertEquals(-480, (int) written.value);
        assertEquals(-480, (int) read.value);
    }

    @Test
    public void operationsRunOneAtATimeInTheOrderCalled() {
        Device device = connect();
        // The read is queued before the write, so it sees "old"; the UART commands come out in
        // call order, and overlapped() reports false.
        bare.set(UUIDS.BLE_UUID_CHAR_UUID_BARE_PASSWORD, "old");
        List<String> order = new ArrayList<>();
        device.readBAREPassword(new Answer<String>() {
            @Override
            public void onSuccess(String value) {
                order.add("read " + value);
            }
        });
        device.writeBAREPassword("new", new Answer<String>() {
            @Override
            public void onSuccess(String value) {
                order.add("write " + value);
            }
        });
        api.ackLog(1, 2);
        api.nackLog(3, 4);
        idle(0);
        assertEquals(Arrays.asList("read old", "write new"), order);
        assertEquals(Arrays.asList("ACK 1 2", "NACK 3 4"), bare.getUartCommands());
        assertFalse(bare.overlapped());
    }

    @Test
    public void aMissingCharacteristicFailsTheOperation() {
        // Removing the LED color characteristic makes each operation fail at once: 400 for read,
        // 402 for observe, 401 for write. startTest with a null state then reports 401 and writes
        // 1 to the exit-error-state characteristic.
        bare.without(UUIDS.LED_COLOR_CHARACTERISTIC);
        Device device = connect();
        Answer<LedColor> read = new Answer<>();
        Answer<LedColor> observe = new Answer<>();
        Answer<LedColor> write = new Answer<>();
        device.readLedColor(read);
        device.observeLedColor(observe, s -> { });
        device.writeLedColor(LedColor.LED_COLOR_RED, write);
        assertEquals(400, read.error.getErrorCode());
        assertEquals(402, observe.error.getErrorCode());
        assertEquals(401, write.error.getErrorCode());
        api.startTest(null, LedColor.LED_COLOR_RED);
        assertEquals(401, ((BareError) last("onEncounteredError")[1]).getErrorCode());
        assertArrayEquals(bytes(1), bare.get(UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC));
    }

    /** Connects, asks to update to a zip of these bytes and runs the update service until done says so. */
    private void update(byte[] init, byte[] image, BooleanSupplier done) throws Exception {
        // Storage permission is granted here because without it startFirmwareUpdate reports error
        // 100, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the device is asked to enter its bootloader, a SecureDfuBootloader appears at the
        // same address and is kept in bootloader for the checks.
        bare.onBootloaderRequest(() -> bootloader = new SecureDfuBootloader(ADDRESS, "DfuE00012"));
        connect();
        File zip = folder.newFile("update.zip");
        SecureDfuBootloader.writeZip(zip, init, image);
        api.startFirmwareUpdate(zip.getPath());
        idle(300);
        // Runs the started DfuService until done returns true; done itself advances the looper, so
        // SDK callbacks can arrive between polls.
        SecureDfuBootloader.runStartedService(DfuService.class, done);
    }

    @Test
    public void firmwareUpdateSendsTheZipToTheBootloaderAndReconnects() throws Exception {
        byte[] init = new byte[140];
        byte[] image = new byte[10000];
        // A fixed seed keeps the init packet and the image the same on every run.
        Random random = new Random(6);
        random.nextBytes(init);
        random.nextBytes(image);
        update(init, image, () -> {
            idle(200);
            return last("onFirmwareUpdateCompleted") != null;
        });
        assertEquals(true, last("onFirmwareUpdateCompleted")[1]);
        assertEquals(FirmwareUpdateStatus.FIRMWARE_COMPLETED, last("onFirmwareUpdateStatusChanged")[1]);
        // Index 2 of the progress callback is the percentage, which ends at 100.
        assertEquals(100, last("onFirmwareUpdateProgressChanged")[2]);
        assertArrayEquals(init, bootloader.getInitPacket());
        assertArrayEquals(image, bootloader.getFirmware());
        // After ten seconds the device advertises again, and the SDK connects a second time.
        idle(10000);
        bare.advertise();
        idle(300);
        assertEquals(2, count("onConnectedToDevice"));
    }

    @Test
    public void abortAfterPauseEndsTheUpdateUnfinished() throws Exception {
        byte[] image = new byte[10000];
        boolean[] aborted = {false};
        // The first poll pauses and aborts once; later polls only wait, until
        // onFirmwareUpdateCompleted arrives with false and the bootloader holds less than the
        // whole image.
        update(new byte[140], image, () -> {
            if (!aborted[0]) {
                api.pauseFirmwareUpdate();
                api.abortFirmwareUpdate();
            }
            aborted[0] = true;
            idle(200);
            return last("onFirmwareUpdateCompleted") != null;
        });
        assertEquals(false, last("onFirmwareUpdateCompleted")[1]);
        assertEquals(FirmwareUpdateStatus.FIRMWARE_ABORTED, last("onFirmwareUpdateStatusChanged")[1]);
        assertTrue(bootloader.getFirmware().length < image.length);
    }

    @Test
    public void firmwareUpdateNeedsStoragePermissionAndReportsAFailedRequest() {
        connect();
        // Without write-storage permission the update stops with error 100, and the DFU
        // characteristic is never written.
        api.startFirmwareUpdate("/update.zip");
        assertEquals(100, last("onFirmwareUpdateError")[1]);
        assertNull(bare.get(UUIDS.INITIATE_DFU_CHARACTERISTIC));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission but a refused DFU write, the failure surfaces as error 401.
        bare.refuse(UUIDS.INITIATE_DFU_CHARACTERISTIC);
        api.startFirmwareUpdate("/update.zip");
        idle(0);
        assertEquals(401, ((BareError) last("onEncounteredError")[1]).getErrorCode());
    }
}
