/*
 * A plain stand-in of a Bare device, not the real firmware. Under Robolectric's Bluetooth shadows
 * it advertises its name and the Bare status service, hands its GATT services to whoever connects,
 * and answers every read and write from the values it is given, later, on the main looper, as a
 * real link does; it notes an operation that reaches it while another is still unanswered. A
 * written value reads back as written, a value set while a client observes it is notified, "RL1"
 * written on UART RX streams the given log records as SOF...EOF frames over UART TX, several
 * notifications each, and every UART command (ACK, NACK, RL0 ...) is kept. A characteristic left
 * out is not in its table, one refused answers writes with GATT_WRITE_NOT_PERMITTED. Writing 01 to
 * INITIATE_DFU makes it restart once the link drops: it runs the bootloader starter it was given
 * (for example a stand-in Secure DFU bootloader at its address) and the scans running see what that
 * advertises under Nordic's Secure DFU service. advertise() brings it back as itself.
 */
package com.draterio.bare.sdk.stub;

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
import com.draterio.bare.sdk.UUIDS;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInBare {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Payload bytes of one notification at the default MTU of 23. */
    private static final int CHUNK = 20;
    /** Each service first, then its characteristics. */
    private static final UUID[][] TABLE = {
        {UUIDS.BATTERY_SERVICE, UUIDS.BATTERY_LEVEL_CHARACTERISTIC},
        {UUIDS.DEVICE_INFORMATION_SERVICE, UUIDS.MANUFACTURER_NAME_CHARACTERISTIC, UUIDS.MODEL_NUMBER_CHARACTERISTIC,
            UUIDS.SERIAL_NUMBER_CHARACTERISTIC, UUIDS.HARDWARE_REVISION_CHARACTERISTIC,
            UUIDS.FIRMWARE_REVISION_CHARACTERISTIC, UUIDS.SOFTWARE_REVISION_CHARACTERISTIC},
        {UUIDS.BARE_STATUS_SERVICE, UUIDS.FSM_STATE_CHARACTERISTIC, UUIDS.LED_STATE_CHARACTERISTIC,
            UUIDS.LED_COLOR_CHARACTERISTIC, UUIDS.ERROR_CODE_CHARACTERISTIC, UUIDS.EXIT_ERROR_STATE_CHARACTERISTIC,
            UUIDS.INITIATE_DFU_CHARACTERISTIC, UUIDS.RTC_DATE_AND_TIME, UUIDS.MEMORY_STATUS_FLASH,
            UUIDS.MEMORY_STATUS_EEPROM, UUIDS.LAST_CALIBRATION_INFO, UUIDS.CLEAR_DATA_LOG,
            UUIDS.CLEAR_CALIBRATION_HISTORY, UUIDS.SOFTWARE_RESET, UUIDS.PARAMETER_RESET},
        {UUIDS.BARE_BATTERY_SERVICE, UUIDS.CHARGING_STATUS_CHARACTERISTIC, UUIDS.TIME_TO_EMPTY_CHARACTERISTIC,
            UUIDS.TIME_TO_FULL_CHARACTERISTIC, UUIDS.TEMPERATURE_CHARACTERISTIC, UUIDS.CHARGE_CYCLE_CHARACTERISTIC},
        {UUIDS.BARE_CONFIG_SERVICE, UUIDS.BRAC_CALIBRATION_DATA_CHARACTERISTIC,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_SERIAL_NUMBER, UUIDS.BLE_UUID_CHAR_UUID_BARE_BL_FW_PART_NUMBER,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_APP_FW_PART_NUMBER, UUIDS.BLE_UUID_CHAR_UUID_BARE_ASSEM_FW_PART_NUMBER,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_CALIBRATION_SETTINGS, UUIDS.BLE_UUID_CHAR_UUID_BARE_ALCOHOL_SENS_SERIAL_NUMBER,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCT_NO, UUIDS.BLE_UUID_CHAR_UUID_BARE_PROG_NO,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_ENCRYPTION_KEY, UUIDS.BLE_UUID_CHAR_UUID_BARE_PASSWORD,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_DEVICE_MODE, UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_BLE,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_STREAM_MODE_USB, UUIDS.BLE_UUID_CHAR_UUID_BARE_LOG_ON,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_TIME_ZONE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_SAMPLE_RATE,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_STEP_RATE, UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_MIDNIGHT_RESET,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_ACCEL_TAP_THRESH, UUIDS.BLE_UUID_CHAR_UUID_BARE_LED_BLINK_RATE,
            UUIDS.BLE_UUID_CHAR_UUID_BARE_HRM_SAMPLE_RATE, UUIDS.BLE_UUID_CHAR_UUID_BARE_DST,
            UUIDS.BLE_UUID_CHAR_UUID_NO_OF_SAMPLES_AVERAGE, UUIDS.BLE_UUID_CHAR_UUID_SENSORS_SAMPLE_RATE,
            UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ENABLED, UUIDS.BLE_UUID_CHAR_UUID_SENSORS_ACTION, UUIDS.BLE_UUID_SLEEP_MODE,
            UUIDS.BLE_UUID_SLEEP_INTERVAL, UUIDS.BLE_UUID_BATTERY_LOW_WARNING_LEVEL,
            UUIDS.BLE_UUID_CRITICAL_SHUTDOWN_LEVEL, UUIDS.BLE_UUID_LOG_INFO_RATE, UUIDS.BLE_UUID_SENSOR_MEASURE_ON,
            UUIDS.BLE_UUID_ACC_TEMPERATURE_SAMPLE_RATE, UUIDS.BLE_UUID_LED_CUSTOM_CONFIG_FLAG},
        {UUIDS.BARE_UART_SERVICE, UUIDS.UART_RX_CHARACTERISTIC_UUID, UUIDS.UART_TX_CHARACTERISTIC_UUID},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final String name;
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, byte[]> values = new HashMap<>();
    private final Set<UUID> refused = new HashSet<>();
    private final List<byte[]> logFrames = new ArrayList<>();
    private final List<String> uartCommands = new ArrayList<>();
    private Runnable bootloaderStarter;
    private boolean bootloaderRequested;
    private BluetoothGatt gatt;
    private BluetoothGattCallback client;
    private int unanswered;
    private boolean overlapped;

    /** A device at this address that advertises under this name once advertise() is called. */
    public StandInBare(String address, String name) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        for (UUID[] row : TABLE) {
            BluetoothGattService service = new BluetoothGattService(row[0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < row.length; i++) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(row[i],
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                characteristic.setValue(new byte[0]);
                service.addCharacteristic(characteristic);
                characteristics.put(row[i], characteristic);
            }
            services.add(service);
        }
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Sets a value; a client that observes it is notified. */
    public StandInBare set(UUID characteristic, byte[] value) {
        values.put(characteristic, value);
        BluetoothGattCharacteristic c = characteristics.get(characteristic);
        c.setValue(value);
        byte[] cccd = c.getDescriptor(CCCD).getValue();
        if (gatt != null && cccd != null && cccd.length > 0 && cccd[0] != 0) {
            client.onCharacteristicChanged(gatt, c, value);
        }
        return this;
    }

    public StandInBare set(UUID characteristic, String value) {
        return set(characteristic, value.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets an unsigned little-endian number of the given width in bytes. */
    public StandInBare set(UUID characteristic, long value, int width) {
        return set(characteristic, Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array(), width));
    }

    public byte[] get(UUID characteristic) {
        return values.get(characteristic);
    }

    /** A log record to stream on "RL1", framed with its log id and the ids of its first and last record. */
    public StandInBare addLog(long logId, long firstId, long lastId, byte[] payload) {
        ByteBuffer frame = ByteBuffer.allocate(26 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put("SOF0".getBytes(StandardCharsets.US_ASCII)).putInt((int) logId).putInt(0)
                .putInt((int) firstId).putInt((int) lastId).putShort((short) 0).put(payload)
                .put("EOF0".getBytes(StandardCharsets.US_ASCII));
        logFrames.add(frame.array());
        return this;
    }

    /** The commands written on UART RX, in order. */
    public List<String> getUartCommands() {
        return uartCommands;
    }

    /** Leaves a characteristic out of the table handed to the next connection. */
    public StandInBare without(UUID characteristic) {
        for (BluetoothGattService service : services) service.getCharacteristics().remove(characteristics.get(characteristic));
        return this;
    }

    /** Answers writes to this characteristic with GATT_WRITE_NOT_PERMITTED and keeps its value. */
    public StandInBare refuse(UUID characteristic) {
        refused.add(characteristic);
        return this;
    }

    /** Runs when the link drops after 01 was written to INITIATE_DFU. */
    public StandInBare onBootloaderRequest(Runnable starter) {
        bootloaderStarter = starter;
        return this;
    }

    /** Runs as itself again and sends one advertisement with its name and the status service to the scans now running. */
    public void advertise() {
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(23 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        adv.put(new byte[] {2, 0x01, 0x06, 17, 0x07})
                .putLong(UUIDS.BARE_STATUS_SERVICE.getLeastSignificantBits())
                .putLong(UUIDS.BARE_STATUS_SERVICE.getMostSignificantBits())
                .put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), -50, 0L);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
        toRunningScans(Collections.singletonList(result));
    }

    private static void toRunningScans(List<ScanResult> results) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            for (ScanResult result : results) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Runs the bootloader starter, then hands what it advertises at this address under the Secure DFU
     * service to the scans running: the shadow scanner gives stored results only to a scan started
     * later with a filter they match, so one such scan picks them up.
     */
    private void restart() {
        bootloaderStarter.run();
        List<ScanResult> adverts = new ArrayList<>();
        ScanCallback collect = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                adverts.add(result);
            }
        };
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(getAddress())
                .setServiceUuid(new ParcelUuid(UUIDS.BARE_SECURE_DFU_SERVICE)).build()),
                new ScanSettings.Builder().build(), collect);
        scanner.stopScan(collect);
        toRunningScans(adverts);
    }

    /** Whether an operation reached it while another was still unanswered. */
    public boolean overlapped() {
        return overlapped;
    }

    /** Takes an operation in and sends its answer later, on the main looper. */
    private void answer(Runnable answer) {
        if (unanswered++ > 0) overlapped = true;
        handler.post(() -> {
            unanswered--;
            answer.run();
        });
    }

    private void connect(BluetoothGatt newGatt) {
        for (BluetoothGattService service : services) shadowOf(newGatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : characteristics.values()) {
            c.getDescriptor(CCCD).setValue(null);
            shadowOf(newGatt).allowCharacteristicNotification(c);
        }
        BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link(app));
        handler.post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
    }

    private void written(BluetoothGattCharacteristic c) {
        byte[] value = c.getValue();
        values.put(c.getUuid(), value);
        if (c.getUuid().equals(UUIDS.UART_RX_CHARACTERISTIC_UUID)) {
            String command = new String(value, StandardCharsets.US_ASCII);
            uartCommands.add(command);
            if (command.equals("RL1")) handler.post(this::streamLogs);
        } else if (c.getUuid().equals(UUIDS.INITIATE_DFU_CHARACTERISTIC) && value.length > 0 && value[0] == 1
                && bootloaderStarter != null) {
            bootloaderRequested = true;
        }
    }

    private void streamLogs() {
        for (byte[] frame : logFrames) {
            int parts = (frame.length + CHUNK - 1) / CHUNK;
            for (int i = 0; i < parts; i++) {
                set(UUIDS.UART_TX_CHARACTERISTIC_UUID,
                        Arrays.copyOfRange(frame, i * frame.length / parts, (i + 1) * frame.length / parts));
            }
        }
    }

    /** Passes every callback on to the client, the answers to reads and writes later, seeing the link state and each write on the way. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            boolean up = newState == BluetoothProfile.STATE_CONNECTED;
            gatt = up ? g : null;
            client = up ? app : null;
            app.onConnectionStateChange(g, status, newState);
            if (!up && bootloaderRequested) {
                bootloaderRequested = false;
                handler.post(StandInBare.this::restart);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            answer(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (refused.contains(c.getUuid())) {
                c.setValue(values.get(c.getUuid()));
                answer(() -> app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_WRITE_NOT_PERMITTED));
                return;
            }
            written(c);
            answer(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            answer(() -> app.onDescriptorWrite(g, d, status));
        }
    }
}
