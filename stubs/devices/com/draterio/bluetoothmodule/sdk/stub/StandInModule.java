/*
 * Stand-in Bluetooth module, for tests and examples only: a plain peripheral on Robolectric's
 * Bluetooth shadows, not a model of the real device. It advertises "BLE_" + serial with the
 * transmission service, hands that service to each GATT connection the phone opens, sees what the
 * phone writes by wrapping its callback, and notifies through that callback. Every value it reports
 * comes from what it is given: serial, part numbers, gateway host and port, a request to upload,
 * its state and whatever the phone writes. Integers are sent little-endian; the RX size the phone
 * writes is read big-endian, as the SDK writes it.
 */
package com.draterio.bluetoothmodule.sdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.draterio.bluetoothmodule.sdk.UUIDS;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInModule {

    private static final UUID SERVICE = UUIDS.BLUETOOTH_MODULE_TRANSMISSION_SERVICE;
    private static final UUID CCCD = UUIDS.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
    private static final UUID[] NOTIFIED = {UUIDS.TRANSMISSION_STATE_CHARACTERISTIC,
            UUIDS.CONNECTION_COMMAND_CHARACTERISTIC, UUIDS.TX_SIZE_CHARACTERISTIC, UUIDS.TX_TOTAL_SIZE_CHARACTERISTIC,
            UUIDS.TX_CHARACTERISTIC, UUIDS.RX_STATUS_CHARACTERISTIC,
            UUID.fromString("8b900013-5590-48e3-97f4-8ed38211fa58")};
    private static final UUID[] READ = {UUIDS.CONNECTION_HOST_CHARACTERISTIC, UUIDS.CONNECTION_PORT_CHARACTERISTIC,
            UUIDS.SERIAL_NUMBER_CONFIG_CHARACTERISTIC, UUIDS.BOOTLOADER_PART_NUMBER_CHARACTERISTIC,
            UUIDS.FIRMWARE_PART_NUMBER_CHARACTERISTIC, UUIDS.ASSEMBLY_PART_NUMBER_CHARACTERISTIC};
    private static final UUID[] WRITTEN = {UUIDS.NETWORK_STATUS_CHARACTERISTIC, UUIDS.CONNECTION_STATUS_CHARACTERISTIC,
            UUIDS.TX_STATUS_CHARACTERISTIC, UUIDS.RX_SIZE_CHARACTERISTIC, UUIDS.RX_CHARACTERISTIC};

    private final BluetoothDevice device;
    private final String name;
    private final BluetoothGattService service =
            new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Map<UUID, byte[]> written = new HashMap<>();
    private final ByteArrayOutputStream download = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private int mtu;
    private int maxMtu = 517;
    private byte[] upload;
    private int downloadSize;

    public StandInModule(String address, String serialNumber) {
        name = "BLE_" + serialNumber;
        for (UUID uuid : NOTIFIED) {
            BluetoothGattCharacteristic ch = add(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        for (UUID uuid : READ) {
            add(uuid, BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[0]);
        }
        for (UUID uuid : WRITTEN) {
            add(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE);
        }
        setString(UUIDS.SERIAL_NUMBER_CONFIG_CHARACTERISTIC, serialNumber);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private BluetoothGattCharacteristic add(UUID uuid, int property) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(ch);
        return ch;
    }

    private void setString(UUID uuid, String value) {
        service.getCharacteristic(uuid).setValue(value.getBytes(StandardCharsets.UTF_8));
    }

    public StandInModule partNumbers(String bootloader, String firmware, String assembly) {
        setString(UUIDS.BOOTLOADER_PART_NUMBER_CHARACTERISTIC, bootloader);
        setString(UUIDS.FIRMWARE_PART_NUMBER_CHARACTERISTIC, firmware);
        setString(UUIDS.ASSEMBLY_PART_NUMBER_CHARACTERISTIC, assembly);
        return this;
    }

    public StandInModule gateway(String host, int port) {
        setString(UUIDS.CONNECTION_HOST_CHARACTERISTIC, host);
        service.getCharacteristic(UUIDS.CONNECTION_PORT_CHARACTERISTIC).setValue(littleEndian(port, 2));
        return this;
    }

    /** The largest MTU it agrees to. */
    public StandInModule maxMtu(int maxMtu) {
        this.maxMtu = maxMtu;
        return this;
    }

    /** Leaves a characteristic out of its service. */
    public StandInModule lacks(UUID uuid) {
        service.getCharacteristics().remove(service.getCharacteristic(uuid));
        return this;
    }

    /** One advertising event: stored for scans started later and delivered to the scans running now. */
    public void advertise() {
        byte[] serviceUuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits()).array();
        ByteBuffer adv = ByteBuffer.allocate(2 + name.length() + 18);
        adv.put((byte) (name.length() + 1)).put((byte) 0x09).put(name.getBytes(StandardCharsets.UTF_8));
        adv.put((byte) 17).put((byte) 0x07).put(serviceUuid);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), -60, 0L);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            List<ScanFilter> filters = scan.scanFilters();
            ScanCallback callback = scan.scanCallback();
            if (callback != null && (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Notifies a characteristic, if the phone has subscribed to it. */
    public void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
        if (phone == null || ch == null || !Arrays.equals(ch.getDescriptor(CCCD).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        ch.setValue(value);
        phone.onCharacteristicChanged(gatt, ch, value);
    }

    public void setState(int transmissionState) {
        notify(UUIDS.TRANSMISSION_STATE_CHARACTERISTIC, new byte[]{(byte) transmissionState});
    }

    /** 1 asks the phone to open the server link, 0 to close it. */
    public void command(int connectionCommand) {
        notify(UUIDS.CONNECTION_COMMAND_CHARACTERISTIC, new byte[]{(byte) connectionCommand});
    }

    /** Announces a request; its chunks go out once the phone writes TX status Ready. */
    public void upload(byte[] request) {
        upload = request.clone();
        notify(UUIDS.TX_TOTAL_SIZE_CHARACTERISTIC, littleEndian(request.length, 4));
        notify(UUIDS.TX_SIZE_CHARACTERISTIC, littleEndian(request.length, 4));
    }

    /** The last value the phone wrote to the characteristic, or null. */
    public byte[] written(UUID uuid) {
        return written.get(uuid);
    }

    /** What the phone has written to RX since its last RX size. */
    public byte[] downloaded() {
        return download.toByteArray();
    }

    public int mtu() {
        return mtu;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        mtu = 23;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        shadow.addDiscoverableService(service);
        for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
            if (ch.getDescriptor(CCCD) == null) continue;
            ch.getDescriptor(CCCD).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            shadow.allowCharacteristicNotification(ch);
        }
        shadow.notifyConnection(device.getAddress());
    }

    private void onWritten(UUID uuid, byte[] value) {
        written.put(uuid, value);
        if (uuid.equals(UUIDS.TX_STATUS_CHARACTERISTIC) && value[0] == 0 && upload != null) {
            byte[] request = upload;
            upload = null;
            for (int offset = 0; offset < request.length; offset += mtu - 3) {
                notify(UUIDS.TX_CHARACTERISTIC,
                        Arrays.copyOfRange(request, offset, Math.min(request.length, offset + mtu - 3)));
            }
        } else if (uuid.equals(UUIDS.RX_SIZE_CHARACTERISTIC)) {
            downloadSize = ByteBuffer.wrap(value).getInt();
            download.reset();
            notifyRxStatus();
        } else if (uuid.equals(UUIDS.RX_CHARACTERISTIC)) {
            download.write(value, 0, value.length);
            notifyRxStatus();
        }
    }

    /** Ready while bytes are missing, Succeeded once it holds the size it was told, Failed past it. */
    private void notifyRxStatus() {
        int status = download.size() < downloadSize ? 0 : download.size() == downloadSize ? 1 : 2;
        notify(UUIDS.RX_STATUS_CHARACTERISTIC, new byte[]{(byte) status});
    }

    private static byte[] littleEndian(int value, int length) {
        return Arrays.copyOf(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), length);
    }

    /** Sits between the shadow GATT and the phone's callback: records what happens, then passes it on. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            phone.onCharacteristicRead(g, ch, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue().clone();
            phone.onCharacteristicWrite(g, ch, status);
            onWritten(ch.getUuid(), value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            StandInModule.this.mtu = Math.min(mtu, maxMtu);
            phone.onMtuChanged(g, StandInModule.this.mtu, status);
        }
    }
}
