/*
 * A plain stand-in of a device's bootloader, not the real firmware. Under Robolectric's Bluetooth
 * shadows it advertises Nordic's Secure DFU service (0xFE59) under the given name, hands its GATT
 * service to whoever connects, and answers the control point operations with the offsets and CRC32
 * of the bytes it really received on the packet characteristic. A data object shorter than the
 * largest it offers ends the image: the bootloader then resets, that is, it disconnects.
 */
package com.draterio.stub.dfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class SecureDfuBootloader {
    private static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    private static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    private static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int COMMAND = 1;
    private static final int DATA = 2;
    /** The largest command and data object, by object type. */
    private static final int[] MAX_SIZE = {0, 256, 4096};

    private final BluetoothDevice device;
    private final ByteArrayOutputStream[] received = {null, new ByteArrayOutputStream(), new ByteArrayOutputStream()};
    private int type;
    private int objectSize;
    private int packetsPerReceipt;
    private int packets;

    /** Restarts the device at this address as a bootloader advertising under dfuName. */
    public SecureDfuBootloader(String address, String dfuName) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(dfuName);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        byte[] name = dfuName.getBytes(StandardCharsets.UTF_8);
        byte[] adv = ByteBuffer.allocate(9 + name.length)
                .put(new byte[] {2, 0x01, 0x06, 3, 0x03, 0x59, (byte) 0xfe, (byte) (name.length + 1), 0x09})
                .put(name).array();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0L));
    }

    /** Writes a Secure DFU update package: manifest.json naming app.dat (the init packet) and app.bin (the image). */
    public static void writeZip(File zip, byte[] initPacket, byte[] image) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}";
            String[] names = {"manifest.json", "app.dat", "app.bin"};
            byte[][] contents = {manifest.getBytes(StandardCharsets.UTF_8), initPacket, image};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
    }

    /**
     * Runs the service the app started last, as Android would: the DFU library works on the
     * service's own thread, and the main looper is idled so that its progress broadcasts arrive,
     * until done says so or 30 seconds have passed.
     */
    public static void runStartedService(Class<? extends Service> serviceClass, BooleanSupplier done)
            throws InterruptedException {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public byte[] getInitPacket() {
        return received[COMMAND].toByteArray();
    }

    public byte[] getFirmware() {
        return received[DATA].toByteArray();
    }

    private void connect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(controlPoint);
        shadow.setGattCallback(new Link(shadow.getGattCallback(), controlPoint));
        shadow.notifyConnection(device.getAddress());
    }

    /** Control point response: 0x60, the request's op code, the result, then any values. */
    private byte[] answer(byte[] request) {
        ByteBuffer response = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x60).put(request[0]).put((byte) 0x01);
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        switch (request[0]) {
            case 0x01: // create: type, size
                type = request[1];
                objectSize = in.getInt(2);
                packets = 0;
                if (type == COMMAND) {
                    received[COMMAND].reset();
                }
                break;
            case 0x02: // set packet receipt notifications
                packetsPerReceipt = in.getShort(1) & 0xffff;
                break;
            case 0x03: // calculate checksum
                putChecksum(response, type);
                break;
            case 0x04: // execute
                break;
            case 0x06: // select: type
                putChecksum(response.putInt(MAX_SIZE[request[1]]), request[1]);
                break;
            default:
                response.put(2, (byte) 0x02); // op code not supported
        }
        return Arrays.copyOf(response.array(), response.position());
    }

    private void putChecksum(ByteBuffer response, int objectType) {
        byte[] bytes = received[objectType].toByteArray();
        CRC32 crc = new CRC32();
        crc.update(bytes);
        response.putInt(bytes.length).putInt((int) crc.getValue());
    }

    /** Stands between the shadow and the app's callback, to see what the app writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic controlPoint;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic controlPoint) {
            this.app = app;
            this.controlPoint = controlPoint;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (PACKET.equals(characteristic.getUuid())) {
                received[type].write(value, 0, value.length);
                app.onCharacteristicWrite(gatt, characteristic, status);
                if (type == DATA && packetsPerReceipt > 0 && ++packets == packetsPerReceipt) {
                    packets = 0;
                    notify(gatt, answer(new byte[] {0x03}));
                }
                return;
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
            notify(gatt, answer(value));
            if (value[0] == 0x04 && type == DATA && objectSize < MAX_SIZE[DATA]) {
                reset(gatt);
            }
        }

        private void notify(BluetoothGatt gatt, byte[] value) {
            controlPoint.setValue(value);
            app.onCharacteristicChanged(gatt, controlPoint, value);
        }

        /**
         * Disconnects once the app's thread waits, as a device that resets after its answer: the
         * shadow calls back on the writing thread, which would see the link gone before the answer.
         */
        private void reset(BluetoothGatt gatt) {
            Thread writer = Thread.currentThread();
            Thread resetting = new Thread(() -> {
                while (writer.getState() != Thread.State.WAITING && writer.isAlive()) {
                    Thread.onSpinWait();
                }
                shadowOf(gatt).notifyDisconnection(device.getAddress());
            });
            resetting.setDaemon(true);
            resetting.start();
        }
    }
}
