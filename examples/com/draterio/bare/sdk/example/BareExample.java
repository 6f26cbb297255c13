package com.draterio.bare.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import com.draterio.bare.sdk.BareAPI;
import com.draterio.bare.sdk.BareAPICallbacks;
import com.draterio.bare.sdk.UUIDS;
import com.draterio.bare.sdk.model.BareConfiguration;
import com.draterio.bare.sdk.model.ConfigurationParameter;
import com.draterio.bare.sdk.model.SmrLog;
import com.draterio.bare.sdk.operation.Device;
import com.draterio.bare.sdk.operation.OperationCallback;
import com.draterio.bare.sdk.operation.OperationError;
import com.draterio.bare.sdk.stub.StandInBare;
import com.draterio.bare.sdk.update.DfuService;
import com.draterio.stub.dfu.SecureDfuBootloader;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's part against the stand-in Bare device: scan, connect, activate, transmit the logs, read
 * a few values, reboot, update the firmware when given one, and disconnect. Inputs: -Dbare.serial,
 * -Dbare.battery, -Dbare.manufacturer, -Dbare.logs (records as logId:firstId:lastId:hexPayload, comma
 * separated), -Dbare.account, -Dbare.firmware (absolute path of the firmware image), -Dbare.init (the
 * init packet: an absolute file path or hex bytes), -Dbare.dfuName (the name its bootloader advertises).
 */
@RunWith(RobolectricTestRunner.class)
public class BareExample {

    /**
     * Names of every SDK callback received, in arrival order; the proxy writes it and the wait
     * condition in update reads it.
     */
    private final List<String> seen = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        StandInBare bare = new StandInBare("C0:11:22:33:44:55", System.getProperty("bare.serial", "BARE000123"))
                .set(UUIDS.BATTERY_LEVEL_CHARACTERISTIC, Integer.parseInt(System.getProperty("bare.battery", "85")), 1)
                .set(UUIDS.MANUFACTURER_NAME_CHARACTERISTIC, System.getProperty("bare.manufacturer", "Maker"));
        // Each record needs four colon-separated fields; for example 3:1:4:0a0b adds log 3 with
        // first id 1, last id 4 and the two bytes 0x0a and 0x0b. A record with fewer fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
        for (String log : System.getProperty("bare.logs", "7:5:12:deadbeef").split(",")) {
            String[] part = log.split(":");
            bare.addLog(Long.parseLong(part[0]), Long.parseLong(part[1]), Long.parseLong(part[2]), hex(part[3]));
        }

        BareAPI.init(app);
        BareAPI api = BareAPI.getInstance();
        // A JDK proxy implements every callback method with one handler, so each callback of the
        // interface is printed and recorded without a method written for it here.
        api.setCallbacks((BareAPICallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BareAPICallbacks.class}, (proxy, method, args) -> {
                    List<String> values = new ArrayList<>();
                    // The proxy passes null args for methods without parameters, so an empty array
                    // takes its place.
                    for (Object arg : args == null ? new Object[0] : args) values.add(describe(arg));
                    System.out.println(method.getName() + " " + values);
                    seen.add(method.getName());
                    return null;
                }));

        api.connectToDeviceWithSerialNumber(System.getProperty("bare.serial", "BARE000123"));
        // The connect request is made before the device advertises, so the SDK is already looking
        // for the serial when the advertisement appears; the 300 ms idle gives scan, connect and
        // discovery time to run.
        bare.advertise();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        bare.set(UUIDS.BATTERY_LEVEL_CHARACTERISTIC, Integer.parseInt(System.getProperty("bare.battery", "85")), 1);

        BareConfiguration configuration = new BareConfiguration();
        configuration.accountNo = System.getProperty("bare.account", "ACCT42");
        configuration.loggingOn = true;
        api.activate(configuration);
        // Each idle runs what the previous call posted to the main looper before the next call is
        // made.
        ShadowLooper.idleMainLooper();
        api.transmit(true);
        ShadowLooper.idleMainLooper();

        // No idle follows the three reads, so their results can only print once the looper is
        // idled after reboot.
        Device device = api.getCurrentDevice();
        device.readManufacturerName(print("readManufacturerName"));
        device.readDeviceBatteryLevel(print("readDeviceBatteryLevel"));
        device.readAcctNo(print("readAcctNo"));
        api.reboot();
        ShadowLooper.idleMainLooper();
        // The update runs only when a firmware path is given; bare.init must then name a file or
        // hold hex bytes.
        if (System.getProperty("bare.firmware") != null) update(app, api, bare);
        api.disconnect();
    }

    /** Updates the device to the given firmware, then lets it come back as itself for the reconnect. */
    private void update(Application app, BareAPI api, StandInBare bare) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-element array lets the lambda below store the bootloader it creates; it stays null
        // unless the device asks for its bootloader.
        SecureDfuBootloader[] bootloader = {null};
        String dfuName = System.getProperty("bare.dfuName", "Dfu" + System.getProperty("bare.serial", "BARE000123"));
        bare.onBootloaderRequest(() -> bootloader[0] = new SecureDfuBootloader(bare.getAddress(), dfuName));
        String init = System.getProperty("bare.init", "");
        File zip = File.createTempFile("bare-update", ".zip");
        zip.deleteOnExit();
        // The init packet is read from a file when bare.init names an existing file; otherwise the
        // text is parsed as hex.
        SecureDfuBootloader.writeZip(zip, new File(init).isFile() ? Files.readAllBytes(Paths.get(init)) : hex(init),
                Files.readAllBytes(Paths.get(System.getProperty("bare.firmware"))));
        api.startFirmwareUpdate(zip.getPath());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // On each call the lambda idles the main looper 200 ms, then reports true once a
        // firmware-update completion or error callback has reached seen.
        SecureDfuBootloader.runStartedService(DfuService.class, () -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return seen.contains("onFirmwareUpdateCompleted") || seen.contains("onFirmwareUpdateError");
        });
        if (bootloader[0] != null) {
            System.out.println("bootloader received init packet " + bootloader[0].getInitPacket().length
                    + " bytes, firmware " + bootloader[0].getFirmware().length + " bytes");
        }
        // The long idle and the second advertise give the device time to leave its bootloader and
        // be found again under its own serial.
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        bare.advertise();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * Two characters make one byte, so an odd final character is ignored; for example "0aff" gives
     * {0x0a, (byte) 0xff}, that is 10 and -1. Any non-hex pair throws NumberFormatException.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /**
     * One generic factory serves every read, whatever its value type; each result or failure is
     * printed as one line tagged with the operation name.
     */
    private static <T> OperationCallback<T> print(String operation) {
        return new OperationCallback<T>() {
            @Override
            public void onSuccess(T value) {
                System.out.println(operation + " " + describe(value));
            }

            @Override
            public void onFailure(OperationError error) {
                System.out.println(operation + " failed " + error.getErrorCode() + " " + error.getErrorDescription());
            }
        };
    }

    private static String describe(Object value) {
        // The checks run in order and the first match wins; anything unmatched, null included,
        // falls through to String.valueOf, which gives "null" for null.
        if (value instanceof Device) return ((Device) value).getDeviceName() + " " + ((Device) value).getDeviceId();
        if (value instanceof SmrLog) {
            SmrLog log = (SmrLog) value;
            return "first " + log.getFirstID() + " last " + log.getLastID() + " data " + log.eventDataAsString();
        }
        if (value instanceof ConfigurationParameter) {
            ConfigurationParameter parameter = (ConfigurationParameter) value;
            StringBuilder hex = new StringBuilder();
            // Each byte is printed as two lowercase hex digits, so data {1, -1} of type T reads
            // T=01ff.
            for (byte b : parameter.getData()) hex.append(String.format("%02x", b));
            return parameter.getType() + "=" + hex;
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            // Elements go through describe recursively, so each log in a list prints in the same
            // form as a single log.
            for (Object item : (List<?>) value) items.add(describe(item));
            return items.toString();
        }
        return String.valueOf(value);
    }
}
