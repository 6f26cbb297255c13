/*
 * Exercises BluetoothModuleAPI under Robolectric against StandInModule peripherals: scanning and
 * search by serial number, connection and MTU, the network, gateway and transmit status writes,
 * chunked upload and download, transmission-state reports and logging. setUp resets the singleton,
 * turns off the static Log switches and grants the scan preconditions. Recorder turns each
 * callback into a text line in events, or in logs for log output, so tests compare whole event
 * sequences. Looper time passes only through idle, which is how the 10-second search window and
 * the connection delay are stepped.
 */
package com.draterio.bluetoothmodule.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.draterio.bluetoothmodule.sdk.model.Error;
import com.draterio.bluetoothmodule.sdk.model.TransmissionState;
import com.draterio.bluetoothmodule.sdk.operation.Device;
import com.draterio.bluetoothmodule.sdk.operation.OperationCallback;
import com.draterio.bluetoothmodule.sdk.operation.OperationError;
import com.draterio.bluetoothmodule.sdk.scan.ScanError;
import com.draterio.bluetoothmodule.sdk.stub.StandInModule;
import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;
import com.draterio.bluetoothmodule.sdk.utils.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleAPITest {
    /**
     * Address of the main module; the scan test places a second device at a neighbouring address.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private BluetoothModuleAPI api;

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton by reflection so that init gives every test a
        // BluetoothModuleAPI of its own.
        Field instance = BluetoothModuleAPI.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The Log switches are static and outlive a test, so they start off here;
        // loggingIsSwitchedByBothFlags relies on that.
        Log.enableLogging = false;
        Log.enableVerboseLogging = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Scanning needs an enabled adapter; one logging test disables it later to reach the
        // adapter error.
        BluetoothAdapter.getDefaultAdapter().enable();
        BluetoothModuleAPI.init(app);
        api = BluetoothModuleAPI.getInstance();
        api.setCallbacks(recorder);
    }

    private static void idle(long millis) {
        // Advances the main looper by the given virtual time, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Searches for serial 123, lets the module advertise and 200 ms pass, then clears the events
     * so the test sees only what follows the connection.
     */
    private StandInModule connect(StandInModule module) {
        api.connectToDevice("123");
        module.advertise();
        idle(200);
        recorder.events.clear();
        return module;
    }

    private StandInModule connect() {
        return connect(new StandInModule(ADDRESS, "123"));
    }

    /**
     * Seeding with the length gives the same bytes for a given size on every run.
     */
    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    // ----- one test per job

    @Test
    public void scanReportsModulesAndARefusedScan() {
        StandInModule module = new StandInModule(ADDRESS, "123");
        api.startScan();
        // A device named BLE_124 with a minimal scan record is handed straight to the scanner
        // callbacks; it is not reported, so only the module named BLE_123 is discovered.
        BluetoothDevice plain = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(plain).setName("BLE_124");
        ScanResult withoutService = new ScanResult(plain, ScanRecord.parseFromBytes(new byte[]{1, 9}), -60, 0L);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, withoutService);
        }
        module.advertise();
        api.stopScan();
        // Ten seconds after the stop, nothing further has arrived.
        idle(10000);
        assertEquals(Arrays.asList("started", "discovered BLE_123 " + ADDRESS, "stopped"), recorder.events);

        recorder.events.clear();
        api.startScan();
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        // Index 0 is "started"; the failed scan yields code 3, the value of
        // SCAN_FAILED_INTERNAL_ERROR, with the localized text.
        assertEquals("error 3 " + app.getString(R.string.internal_scan_error), recorder.events.get(1));
    }

    @Test
    public void connectsBySerialWritesNetworkStatusAndDisconnects() {
        StandInModule module = new StandInModule(ADDRESS, "123");
        // isNetworkUp answers false, so the network status written on connect is 0.
        recorder.networkUp = false;
        api.connectToDevice("123");
        module.advertise();
        // Scanning stops as soon as the matching module advertises, before the connection
        // completes within the 200 ms that follow.
        assertEquals(Arrays.asList("started", "stopped"), recorder.events);
        idle(200);
        assertEquals("connected BLE_123", recorder.events.get(2));
        assertEquals(ADDRESS, api.getCurrentDevice().getDeviceId());
        assertArrayEquals(new byte[]{0}, module.written(UUIDS.NETWORK_STATUS_CHARACTERISTIC));
        // 247 is the MTU the module holds after connecting.
        assertEquals(247, module.mtu());
        api.networkUp();
        assertArrayEquals(new byte[]{1}, module.written(UUIDS.NETWORK_STATUS_CHARACTERISTIC));
        api.networkDown();
        assertArrayEquals(new byte[]{0}, module.written(UUIDS.NETWORK_STATUS_CHARACTERISTIC));

        // A second disconnect has nothing to close and returns false.
        assertTrue(api.disconnectFromDevice());
        assertEquals("disconnected BLE_123", recorder.events.get(3));
        assertNull(api.getCurrentDevice());
        assertFalse(module.isConnected());
        assertFalse(api.disconnectFromDevice());
    }

    @Test
    public void serverLinkFollowsTheDeviceCommands() {
        StandInModule module = connect(new StandInModule(ADDRESS, "123").gateway("gw.example.com", 8080));
        // Device commands 1 and 0 drive connectToGateway with the module's host and port, and
        // disconnectFromGateway; the host answers through connectionToGatewayUp and
        // connectionToGatewayDown, written as 1 and 0.
        module.command(1);
        api.connectionToGatewayUp();
        assertArrayEquals(new byte[]{1}, module.written(UUIDS.CONNECTION_STATUS_CHARACTERISTIC));
        module.command(0);
        api.connectionToGatewayDown();
        assertArrayEquals(new byte[]{0}, module.written(UUIDS.CONNECTION_STATUS_CHARACTERISTIC));
        assertEquals(Arrays.asList("gateway gw.example.com:8080", "gateway down"), recorder.events);
    }

    @Test
    public void uploadHandsTheWholeRequestOn() {
        StandInModule module = connect();
        byte[] request = random(600);
        // The size report comes first, then the whole 600-byte request in one sendRequest;
        // requestSent and requestFailed write TX status 1 and 2.
        module.upload(request);
        assertEquals(Arrays.asList("total 600", "request 600"), recorder.events);
        assertArrayEquals(request, recorder.request);
        api.requestSent();
        assertArrayEquals(new byte[]{1}, module.written(UUIDS.TX_STATUS_CHARACTERISTIC));
        api.requestFailed();
        assertArrayEquals(new byte[]{2}, module.written(UUIDS.TX_STATUS_CHARACTERISTIC));
    }

    @Test
    public void downloadLeavesTheDeviceHoldingTheResponse() {
        StandInModule module = connect();
        byte[] response = random(300);
        api.responseReceived(response);
        // The size goes first as four bytes, high byte first: 300 = 0x012C gives 0,0,1,44. The
        // module then holds the full response, and no callback fires.
        assertArrayEquals(new byte[]{0, 0, 1, 44}, module.written(UUIDS.RX_SIZE_CHARACTERISTIC));
        assertArrayEquals(response, module.downloaded());
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void transmissionStateIsReported() {
        // Setting the state to an ordinal reports the matching TransmissionState by name.
        connect().setState(TransmissionState.ReceivingConfiguration.ordinal());
        assertEquals(Arrays.asList("state ReceivingConfiguration"), recorder.events);
    }

    @Test
    public void readsTheDeviceInformation() {
        connect(new StandInModule(ADDRESS, "123").partNumbers("BL-1", "FW-2", "AS-3"));
        Device device = api.getCurrentDevice();
        List<String> values = new ArrayList<>();
        // All four answers arrive in call order without idling the looper.
        device.readSerialNumber(recorder.into(values));
        device.readBootLoaderPartNumber(recorder.into(values));
        device.readFirmwarePartNumber(recorder.into(values));
        device.readAssemblyPartNumber(recorder.into(values));
        assertEquals(Arrays.asList("123", "BL-1", "FW-2", "AS-3"), values);
    }

    @Test
    public void loggingIsSwitchedByBothFlags() {
        // With logging off, scanning produces no log lines.
        api.startScan();
        api.stopScan();
        assertTrue(recorder.logs.isEmpty());

        // enableLogging alone passes info and error lines but no OperationManager debug lines;
        // verbose logging then adds a WRITE line naming the characteristic.
        api.enableLogging(true);
        connect();
        assertTrue(recorder.logs.contains("I ScanManager Starting scan to connect to device with serial number 123"));
        assertFalse(recorder.logs.toString().contains("D OperationManager"));
        BluetoothAdapter.getDefaultAdapter().disable();
        api.startScan();
        assertTrue(recorder.logs.contains("E ScanManager Bluetooth adapter disabled"));

        api.enableVerboseLogging(true);
        api.networkUp();
        assertTrue(recorder.logs.toString().contains("D OperationManager WRITE " + UUIDS.NETWORK_STATUS_CHARACTERISTIC));
    }

    // ----- rules and error paths

    @Test
    public void chunksFollowTheAgreedMtu() {
        // With a 50-byte MTU each chunk carries 47 bytes, the MTU less the 3-byte ATT header, so
        // 100 bytes go as 47, 47 and a last chunk of 6.
        StandInModule module = connect(new StandInModule(ADDRESS, "123").maxMtu(50));
        byte[] response = random(100);
        api.responseReceived(response);
        assertEquals(100 - 2 * 47, module.written(UUIDS.RX_CHARACTERISTIC).length);
        assertArrayEquals(response, module.downloaded());
    }

    @Test
    public void badUploadChunksAndSizesAreRefused() {
        StandInModule module = connect();
        // A chunk before any size is refused with status 2; a size notification is accepted with
        // 0; a three-byte chunk after that size is refused again; a size with its top byte set is
        // refused too; no request ever reaches sendRequest.
        module.notify(UUIDS.TX_CHARACTERISTIC, new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{2}, module.written(UUIDS.TX_STATUS_CHARACTERISTIC));
        module.notify(UUIDS.TX_SIZE_CHARACTERISTIC, new byte[]{2, 0, 0, 0});
        assertArrayEquals(new byte[]{0}, module.written(UUIDS.TX_STATUS_CHARACTERISTIC));
        module.notify(UUIDS.TX_CHARACTERISTIC, new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{2}, module.written(UUIDS.TX_STATUS_CHARACTERISTIC));
        module.notify(UUIDS.TX_SIZE_CHARACTERISTIC, new byte[]{0, 0, 0, (byte) 0x80});
        assertArrayEquals(new byte[]{2}, module.written(UUIDS.TX_STATUS_CHARACTERISTIC));
        assertNull(recorder.request);
    }

    @Test
    public void deviceNotFoundListsTheOtherModules() {
        StandInModule other = new StandInModule(ADDRESS, "999");
        api.connectToDevice("123");
        // Two advertisements of the same module give one name in the list passed to
        // onDeviceNotFound after the 10-second window, and no connection is made.
        other.advertise();
        other.advertise();
        idle(10000);
        assertEquals(Arrays.asList("started", "stopped", "not found [BLE_999]"), recorder.events);
        assertFalse(other.isConnected());
    }

    @Test
    public void aSearchBySerialWaitsItsWholeWindow() {
        // Timers left from the earlier connection must not cut the new search short: with 4.8 s
        // already passed, it still ends exactly 10 s after starting and reports an empty list.
        connect();
        api.disconnectFromDevice();
        idle(4800);
        recorder.events.clear();
        api.connectToDevice("999");
        idle(9990);
        assertEquals(Arrays.asList("started"), recorder.events);
        idle(10);
        assertEquals(Arrays.asList("started", "stopped", "not found []"), recorder.events);
    }

    @Test
    public void aScanAfterAStoppedSearchReportsWhatItFinds() {
        StandInModule module = new StandInModule(ADDRESS, "123");
        api.connectToDevice("123");
        // A plain scan started after a stopped search reports discovery only; the module is not
        // connected.
        api.stopScan();
        api.startScan();
        module.advertise();
        idle(10000);
        assertEquals(Arrays.asList("started", "stopped", "started", "discovered BLE_123 " + ADDRESS, "stopped"), recorder.events);
        assertFalse(module.isConnected());
    }

    @Test
    public void coarseLocationAloneRefusesTheScan() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        api.startScan();
        // The error code is the enum ordinal, and the description is its name.
        assertEquals(Arrays.asList("error " + ScanError.LOCATION_PERMISSION_NOT_GRANTED.ordinal() + " LOCATION_PERMISSION_NOT_GRANTED"), recorder.events);
    }

    @Test
    public void integersAreReadAfterTheOffsetAndWrittenFromTheLowBytes() {
        // Offset reads are little-endian: 7 from {9,7} at offset 1, and 0x0403 from bytes 3 and 4.
        // With the flag true, 0x0102 is written high byte first as 1,2.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUIDS.RX_SIZE_CHARACTERISTIC, 0, 0);
        characteristic.setValue(new byte[]{9, 7});
        assertEquals(Integer.valueOf(7), ConvertUtils.characteristicIntegerValue(characteristic, 1));
        characteristic.setValue(new byte[]{1, 2, 3, 4});
        assertEquals(Integer.valueOf(0x0403), ConvertUtils.characteristicIntegerValue(characteristic, 2));
        assertArrayEquals(new byte[]{1, 2}, ConvertUtils.integerToByteArray(0x0102, 2, true));
    }

    @Test
    public void missingCharacteristicsReachOnFailure() {
        // With the transmission-state, network-status and serial-number characteristics absent,
        // connecting reports 402 for the subscription and 401 for the status write, with the regex
        // stripping the descriptions. Reading the serial number then fails with 400.
        StandInModule module = new StandInModule(ADDRESS, "123").lacks(UUIDS.TRANSMISSION_STATE_CHARACTERISTIC)
                .lacks(UUIDS.NETWORK_STATUS_CHARACTERISTIC).lacks(UUIDS.SERIAL_NUMBER_CONFIG_CHARACTERISTIC);
        api.connectToDevice("123");
        module.advertise();
        idle(200);
        List<String> codes = new ArrayList<>();
        for (String event : recorder.events) codes.add(event.replaceAll(" Error.*", ""));
        assertEquals(Arrays.asList("started", "stopped", "connected BLE_123", "error 402", "error 401"), codes);
        List<String> values = new ArrayList<>();
        api.getCurrentDevice().readSerialNumber(recorder.into(values));
        assertEquals(Arrays.asList("failure 400 Error on reading characteristic"), values);
    }

    /** Records every callback as a line of text. */
    private static final class Recorder implements BluetoothModuleAPICallbacks {
        /**
         * Callback text in arrival order; tests clear it to look at one phase at a time.
         */
        final List<String> events = new ArrayList<>();
        final List<String> logs = new ArrayList<>();
        /**
         * Returned by isNetworkUp; the connect test sets it to false before connecting.
         */
        boolean networkUp = true;
        /**
         * Last request handed to sendRequest; stays null when every upload is refused.
         */
        byte[] request;

        <T> OperationCallback<T> into(List<String> values) {
            // Successes are added as String.valueOf of the value and failures as code and
            // description, both in the order they arrive.
            return new OperationCallback<T>() {
                @Override
                public void onSuccess(T value) {
                    values.add(String.valueOf(value));
                }

                @Override
                public void onFailure(OperationError error) {
                    values.add("failure " + error.getErrorCode() + " " + error.getErrorDescription());
                }
            };
        }

        @Override
        public void onError(Error error) {
            events.add("error " + error.getErrorCode() + " " + error.getErrorDescription());
        }

        @Override
        public void onStartedScan() {
            events.add("started");
        }

        @Override
        public void onStoppedScan() {
            events.add("stopped");
        }

        @Override
        public void onDeviceConnected(Device device) {
            events.add("connected " + device.getDeviceName());
        }

        @Override
        public void onDeviceDisconnected(Device device) {
            events.add("disconnected " + device.getDeviceName());
        }

        @Override
        public void onDeviceDiscovered(Device device) {
            events.add("discovered " + device.getDeviceName() + " " + device.getDeviceId());
        }

        @Override
        public void onDeviceNotFound(List<Device> scanResults) {
            // Only the names are listed, so a search that saw nothing reads as [].
            List<String> names = new ArrayList<>();
            for (Device device : scanResults) names.add(device.getDeviceName());
            events.add("not found " + names);
        }

        @Override
        public void onStateChanged(TransmissionState state) {
            events.add("state " + state);
        }

        @Override
        public void connectToGateway(String host, int port) {
            events.add("gateway " + host + ":" + port);
        }

        @Override
        public void disconnectFromGateway() {
            events.add("gateway down");
        }

        @Override
        public boolean isNetworkUp() {
            return networkUp;
        }

        @Override
        public void sendRequest(byte[] request) {
            this.request = request;
            events.add("request " + request.length);
        }

        @Override
        public void onTotalRequestSizeChanged(int totalRequestSize) {
            events.add("total " + totalRequestSize);
        }

        @Override
        public void logDebug(String tag, String log) {
            logs.add("D " + tag + " " + log);
        }

        @Override
        public void logInfo(String tag, String log) {
            logs.add("I " + tag + " " + log);
        }

        @Override
        public void logError(String tag, String log) {
            logs.add("E " + tag + " " + log);
        }
    }
}
