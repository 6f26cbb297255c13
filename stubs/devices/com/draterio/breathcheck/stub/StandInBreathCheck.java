/*
 * Stand-in BreathCheck device, for tests and examples only: a plain BLE peripheral played under
 * Robolectric's Bluetooth shadows. It is not the real device. It advertises its name and the
 * status service (ShadowBluetoothLeScanner), serves its GATT table to every gatt the app opens to
 * it (ShadowBluetoothDevice.setGattConnectionInterceptor, ShadowBluetoothGatt.addDiscoverableService),
 * wraps the app's gatt callback to see what the app writes, and notifies through that callback.
 * Every value it reports is one it was given: its name, battery level, the BrAC of the next blow,
 * the calibration date, an error code, and any characteristic value set with setValue (which
 * notifies it when the app observes that characteristic); until then a value is zeros of the
 * size the SDK decodes (a string is empty). A start-test
 * write steps its FSM and then notifies the BrAC it was given, or the error code when one is set.
 * A firmware-update write runs the hook set with setOnEnterBootloader (none by default); the device
 * then advertises what its bootloader advertises at its address, until the link to the bootloader
 * ends (the bootloader has reset) and it runs as itself again.
 * It answers each read and write on a later turn of the main looper, as a link does, and notes a
 * read or write that reaches it while an earlier one is unanswered (sawOverlap).
 * Values are little-endian. Timing runs on the main looper.
 */
package com.draterio.breathcheck.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.draterio.breathcheck.UUIDS;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class StandInBreathCheck {
    /** FSM states of the device's firmware. */
    public static final int FSM_ERROR = 1, FSM_CONNECTED = 3, FSM_PREPARING = 4, FSM_READY = 5,
            FSM_RECEIVING_SAMPLE = 6, FSM_ANALYZING = 7, FSM_DONE = 8;
    /** Milliseconds between two advertisements, and between two FSM steps of a test. */
    public static final long ADVERTISING_INTERVAL = 1000, STEP = 500;

    private static final int R = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int W = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int N = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    /**
     * The size of each value as the SDK decodes or writes it; a characteristic holds zeros of its
     * size until it is given a value. A string starts empty; an integer not listed holds one byte.
     */
    private static final Map<UUID, Integer> SIZES = new HashMap<>();

    static {
        size(0, UUIDS.MANUFACTURER_NAME_CHARACTERISTIC, UUIDS.MODEL_NUMBER_CHARACTERISTIC,
                UUIDS.SERIAL_NUMBER_CHARACTERISTIC, UUIDS.FIRMWARE_REVISION_CHARACTERISTIC,
                UUIDS.HARDWARE_REVISION_CHARACTERISTIC, UUIDS.SOFTWARE_REVISION_CHARACTERISTIC,
                UUIDS.SERIAL_NUMBER_CONFIG_CHARACTERISTIC, UUIDS.BOOTLOADER_PART_NUMBER_CHARACTERISTIC,
                UUIDS.FIRMWARE_PART_NUMBER_CHARACTERISTIC, UUIDS.ASSEMBLY_PART_NUMBER_CHARACTERISTIC);
        size(2, UUIDS.ERROR_CODE_CHARACTERISTIC, UUIDS.MINIMUM_PRESSURE_CHARACTERISTIC,
                UUIDS.MAXIMUM_PRESSURE_CHARACTERISTIC);
        size(4, UUIDS.BRAC_RESULT_CHARACTERISTIC, UUIDS.BRAC_CALIBRATION_DATE_CHARACTERISTIC,
                UUIDS.TIME_TO_EMPTY_CHARACTERISTIC, UUIDS.TIME_TO_FULL_CHARACTERISTIC, UUIDS.TEMPERATURE_CHARACTERISTIC,
                UUIDS.CHARGE_CYCLE_CHARACTERISTIC, UUIDS.MINIMUM_BREATH_VOLUME_CHARACTERISTIC,
                UUIDS.INACTIVITY_TIME_CHARACTERISTIC);
        size(12, UUIDS.BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC);
        size(28, UUIDS.PRESSURE_CONSTANTS_CHARACTERISTIC);
        size(33, UUIDS.BRAC_CALIBRATION_DATA_CHARACTERISTIC);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object testSteps = new Object();
    private final BluetoothDevice device;
    private final String name;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Set<UUID> subscribed = new HashSet<>();
    private ScanResult advertisement;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private float nextBrac;
    private int errorCode;
    private Runnable onEnterBootloader;
    /** The number of gatts opened to this address before the bootloader ran, or -1 outside it. */
    private int gattsBeforeBootloader = -1;
    private boolean unanswered;
    private boolean overlapped;

    public StandInBreathCheck(String address, String name) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.name = name;
        service(UUIDS.BATTERY_SERVICE, R | N, UUIDS.BATTERY_LEVEL_CHARACTERISTIC);
        service(UUIDS.DEVICE_INFORMATION_SERVICE, R, UUIDS.MANUFACTURER_NAME_CHARACTERISTIC,
                UUIDS.MODEL_NUMBER_CHARACTERISTIC, UUIDS.SERIAL_NUMBER_CHARACTERISTIC,
                UUIDS.FIRMWARE_REVISION_CHARACTERISTIC, UUIDS.HARDWARE_REVISION_CHARACTERISTIC,
                UUIDS.SOFTWARE_REVISION_CHARACTERISTIC);
        service(UUIDS.BREATH_CHECK_STATUS_SERVICE, R | N, UUIDS.FSM_STATE_CHARACTERISTIC,
                UUIDS.ERROR_CODE_CHARACTERISTIC, UUIDS.BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC,
                UUIDS.BRAC_RESULT_CHARACTERISTIC);
        add(UUIDS.BREATH_CHECK_STATUS_SERVICE, R | W | N, UUIDS.LED_STATE_CHARACTERISTIC, UUIDS.LED_COLOR_CHARACTERISTIC);
        add(UUIDS.BREATH_CHECK_STATUS_SERVICE, R | W, UUIDS.BRAC_CALIBRATION_DATE_CHARACTERISTIC,
                UUIDS.INITIATE_DFU_CHARACTERISTIC, UUIDS.BRAC_CALIBRATION_MODE_CHARACTERISTIC,
                UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC);
        add(UUIDS.BREATH_CHECK_STATUS_SERVICE, W, UUIDS.BRAC_TEST_START_CHARACTERISTIC,
                UUIDS.INACTIVITY_TIMER_RESET_CHARACTERISTIC);
        service(UUIDS.BREATH_CHECK_BATTERY_SERVICE, R, UUIDS.CHARGING_STATUS_CHARACTERISTIC,
                UUIDS.TIME_TO_EMPTY_CHARACTERISTIC, UUIDS.TIME_TO_FULL_CHARACTERISTIC,
                UUIDS.TEMPERATURE_CHARACTERISTIC, UUIDS.CHARGE_CYCLE_CHARACTERISTIC);
        service(UUIDS.BREATH_CHECK_CONFIG_SERVICE, R | W, UUIDS.SERIAL_NUMBER_CONFIG_CHARACTERISTIC,
                UUIDS.BOOTLOADER_PART_NUMBER_CHARACTERISTIC, UUIDS.FIRMWARE_PART_NUMBER_CHARACTERISTIC,
                UUIDS.ASSEMBLY_PART_NUMBER_CHARACTERISTIC, UUIDS.BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC,
                UUIDS.BRAC_CALIBRATION_DATA_CHARACTERISTIC, UUIDS.MINIMUM_PRESSURE_CHARACTERISTIC,
                UUIDS.MAXIMUM_PRESSURE_CHARACTERISTIC, UUIDS.MINIMUM_BREATH_VOLUME_CHARACTERISTIC,
                UUIDS.PRESSURE_CONSTANTS_CHARACTERISTIC, UUIDS.INACTIVITY_TIME_CHARACTERISTIC);
    }

    /** Powers the device on: it takes connections and advertises while it has no link. */
    public void start() {
        runAsItself();
        shadowOf(scanner()).addScanResult(advertisement);
        handler.post(this::advertise);
    }

    private void runAsItself() {
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), -50, 0L);
    }

    public void setBatteryLevel(int percent) {
        setValue(UUIDS.BATTERY_LEVEL_CHARACTERISTIC, new byte[]{(byte) percent});
    }

    public void setNextBrac(float gramsPerDeciliter) {
        nextBrac = gramsPerDeciliter;
    }

    public void setCalibrationDate(long epochSeconds) {
        setValue(UUIDS.BRAC_CALIBRATION_DATE_CHARACTERISTIC, le(4).putInt((int) epochSeconds).array());
    }

    /** A code other than 0 ends each following test in that error instead of a result. */
    public void setErrorCode(int code) {
        errorCode = code;
    }

    public void setString(UUID characteristic, String value) {
        setValue(characteristic, value.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets the value and notifies it to a subscribed client. */
    public void setValue(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic ch = characteristics.get(characteristic);
        ch.setValue(value);
        if (gatt != null && subscribed.contains(characteristic)) {
            app.onCharacteristicChanged(gatt, ch, value.clone());
        }
    }

    public byte[] getValue(UUID characteristic) {
        return characteristics.get(characteristic).getValue();
    }

    /** Run when the app asks for the bootloader; a bootloader stand-in hooks in here. */
    public void setOnEnterBootloader(Runnable onEnterBootloader) {
        this.onEnterBootloader = onEnterBootloader;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** Whether a read or write ever reached the device while an earlier one was unanswered. */
    public boolean sawOverlap() {
        return overlapped;
    }

    /** The link drops with the given status, as when the device goes out of range. */
    public void dropLink(int status) {
        BluetoothGatt lost = gatt;
        linkGone();
        app.onConnectionStateChange(lost, status, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void service(UUID uuid, int properties, UUID... chars) {
        services.add(new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        add(uuid, properties, chars);
    }

    private void add(UUID serviceUuid, int properties, UUID... chars) {
        BluetoothGattService service = null;
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(serviceUuid)) {
                service = s;
            }
        }
        for (UUID uuid : chars) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & N) != 0) {
                ch.addDescriptor(new BluetoothGattDescriptor(UUIDS.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            ch.setValue(new byte[SIZES.getOrDefault(uuid, 1)]);
            service.addCharacteristic(ch);
            characteristics.put(uuid, ch);
        }
    }

    private static void size(int bytes, UUID... uuids) {
        for (UUID uuid : uuids) {
            SIZES.put(uuid, bytes);
        }
    }

    /** Advertising data: the complete local name (0x09) and the status service UUID (0x07). */
    private byte[] advertisingData() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        UUID s = UUIDS.BREATH_CHECK_STATUS_SERVICE;
        return ByteBuffer.allocate(2 + n.length + 18).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) (n.length + 1)).put((byte) 0x09).put(n)
                .put((byte) 17).put((byte) 0x07)
                .putLong(s.getLeastSignificantBits()).putLong(s.getMostSignificantBits()).array();
    }

    private static BluetoothLeScanner scanner() {
        return BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    /** Reaches every running scan whose filters let it through (no filters: all). */
    private void advertise() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        if (gattsBeforeBootloader >= 0 && gatts.size() > gattsBeforeBootloader
                && gatts.stream().skip(gattsBeforeBootloader).noneMatch(g -> shadowOf(g).isConnected())) {
            gattsBeforeBootloader = -1;
            runAsItself();
        }
        if (gatt == null) {
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner()).getActiveScans())) {
                List<ScanFilter> filters = scan.scanFilters();
                boolean match = filters == null || filters.isEmpty();
                for (int i = 0; !match && i < filters.size(); i++) {
                    match = filters.get(i).matches(advertisement);
                }
                if (match && scan.scanCallback() != null) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
                }
            }
        }
        handler.postDelayed(this::advertise, ADVERTISING_INTERVAL);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        for (BluetoothGattCharacteristic ch : characteristics.values()) {
            shadow.allowCharacteristicNotification(ch);
        }
        BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Wrapper(appCallback));
        handler.post(() -> {
            app = appCallback;
            gatt = newGatt;
            setValue(UUIDS.FSM_STATE_CHARACTERISTIC, new byte[]{FSM_CONNECTED});
            shadow.notifyConnection(device.getAddress());
        });
    }

    private void linkGone() {
        gatt = null;
        subscribed.clear();
        handler.removeCallbacksAndMessages(testSteps);
    }

    private void onWritten(UUID uuid, byte[] value) {
        boolean on = value.length > 0 && value[0] != 0;
        if (uuid.equals(UUIDS.BRAC_TEST_START_CHARACTERISTIC) && on) {
            step(1, () -> setFsm(FSM_PREPARING));
            step(2, () -> setFsm(FSM_READY));
            step(3, () -> setFsm(FSM_RECEIVING_SAMPLE));
            if (errorCode != 0) {
                int code = errorCode;
                step(4, () -> {
                    setFsm(FSM_ERROR);
                    setValue(UUIDS.ERROR_CODE_CHARACTERISTIC, le(2).putShort((short) code).array());
                });
            } else {
                float brac = nextBrac;
                step(4, () -> setFsm(FSM_ANALYZING));
                step(5, () -> {
                    setValue(UUIDS.BRAC_RESULT_CHARACTERISTIC, le(4).putFloat(brac).array());
                    setFsm(FSM_DONE);
                });
            }
        } else if (uuid.equals(UUIDS.BRAC_TEST_START_CHARACTERISTIC)
                || (uuid.equals(UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC) && on)) {
            handler.removeCallbacksAndMessages(testSteps);
            setFsm(FSM_CONNECTED);
        } else if (uuid.equals(UUIDS.INITIATE_DFU_CHARACTERISTIC) && on && onEnterBootloader != null) {
            enterBootloader();
        }
    }

    /** Runs the bootloader and takes its advertisement from a scan filtered on this address and 0xFE59. */
    private void enterBootloader() {
        gattsBeforeBootloader = shadowOf(device).getBluetoothGatts().size();
        onEnterBootloader.run();
        ScanCallback bootloaderAdvertisement = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                advertisement = result;
            }
        };
        scanner().startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(getAddress())
                .setServiceUuid(new ParcelUuid(UUIDS.BREATH_CHECK_SECURE_DFU_SERVICE)).build()),
                new ScanSettings.Builder().build(), bootloaderAdvertisement);
        scanner().stopScan(bootloaderAdvertisement);
    }

    private void onSubscription(BluetoothGattCharacteristic ch, boolean enabled) {
        if (!enabled) {
            subscribed.remove(ch.getUuid());
            return;
        }
        subscribed.add(ch.getUuid());
        if (ch.getUuid().equals(UUIDS.FSM_STATE_CHARACTERISTIC) || ch.getUuid().equals(UUIDS.BATTERY_LEVEL_CHARACTERISTIC)) {
            setValue(ch.getUuid(), ch.getValue());
        }
    }

    /** Answers a request later, as a link does, and notes a request that comes while one is unanswered. */
    private void answer(Runnable toApp) {
        overlapped |= unanswered;
        unanswered = true;
        handler.post(() -> {
            unanswered = false;
            toApp.run();
        });
    }

    private void step(int n, Runnable action) {
        handler.postDelayed(action, testSteps, n * STEP);
    }

    private void setFsm(int state) {
        setValue(UUIDS.FSM_STATE_CHARACTERISTIC, new byte[]{(byte) state});
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Hands the app the events its SDK acts on, each answer to a read or write on a later turn of
     * the main looper, and lets the device see writes and disconnects.
     */
    private class Wrapper extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Wrapper(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                linkGone();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            answer(() -> app.onCharacteristicRead(g, ch, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue().clone();
            answer(() -> app.onCharacteristicWrite(g, ch, status));
            handler.post(() -> onWritten(ch.getUuid(), value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean enabled = d.getValue()[0] != 0;
            answer(() -> app.onDescriptorWrite(g, d, status));
            handler.post(() -> onSubscription(d.getCharacteristic(), enabled));
        }
    }
}
