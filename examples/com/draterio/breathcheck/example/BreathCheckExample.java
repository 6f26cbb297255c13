package com.draterio.breathcheck.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.draterio.breathcheck.BreathCheckAPI;
import com.draterio.breathcheck.UUIDS;
import com.draterio.breathcheck.model.LedColor;
import com.draterio.breathcheck.model.LedState;
import com.draterio.breathcheck.operation.BreathCheckDevice;
import com.draterio.breathcheck.operation.OperationCallback;
import com.draterio.breathcheck.operation.OperationError;
import com.draterio.breathcheck.stub.StandInBreathCheck;
import com.draterio.breathcheck.update.DfuService;
import com.draterio.stub.dfu.SecureDfuBootloader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part against the stand-in BreathCheck device: scan, connect, one breath test, a second
 * test aborted, a few device values, disconnect. The device's values come from -D properties:
 * breathcheck.name, breathcheck.battery, breathcheck.brac, breathcheck.calibrationDate (epoch
 * seconds), breathcheck.errorCode (0 for none) and breathcheck.manufacturer. Given
 * breathcheck.firmware and breathcheck.initPacket (absolute paths of a firmware image and its init
 * packet), it also updates the device with a zip made of them before it disconnects; the device's
 * bootloader advertises under "DFU-" and its name in upper case.
 */
@RunWith(RobolectricTestRunner.class)
public class BreathCheckExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSide.setUpPhone(app);
        // The name also forms the bootloader name that update advertises under.
        StandInBreathCheck device = new StandInBreathCheck("C0:FF:EE:00:00:01", System.getProperty("breathcheck.name", "BC-100"));
        device.setBatteryLevel(Integer.parseInt(System.getProperty("breathcheck.battery", "85")));
        device.setNextBrac(Float.parseFloat(System.getProperty("breathcheck.brac", "0.045")));
        device.setCalibrationDate(Long.parseLong(System.getProperty("breathcheck.calibrationDate", "1700000000")));
        // Integer.decode accepts decimal and 0x-prefixed hex, so "0x10" and "16" set the same
        // code.
        device.setErrorCode(Integer.decode(System.getProperty("breathcheck.errorCode", "0")));
        device.setString(UUIDS.MANUFACTURER_NAME_CHARACTERISTIC, System.getProperty("breathcheck.manufacturer", "Maker Ltd"));
        // The device is started before the SDK is created, so it can be found once the scan
        // begins.
        device.start();

        BreathCheckAPI.init(app);
        BreathCheckAPI api = BreathCheckAPI.getInstance();
        // Prints every callback and also records the SDK's log messages.
        AppSide.PrintingCallback callback = new AppSide.PrintingCallback(true, true);
        api.setCallbacks(callback);

        // A 1500 ms scan window; connect takes the first discovered device and throws
        // IndexOutOfBoundsException if none was found.
        api.startScan();
        idle(1500);
        api.stopScan();
        api.connect(callback.discovered.get(0));
        idle(1000);

        api.startTest(LedState.LED_STATE_SLOW_BLINK, LedColor.LED_COLOR_GREEN);
        idle(5000);
        // The second test passes null LED settings and is aborted after 1200 ms, well short of the
        // 5000 ms the first test got.
        api.startTest(null, null);
        idle(1200);
        api.abortTest();
        idle(500);

        BreathCheckDevice current = api.getCurrentDevice();
        // The five reads are queued back to back; the 500 ms idle after them lets their results
        // print before the update or the disconnect.
        current.readManufacturerName(print("readManufacturerName"));
        current.readDeviceBatteryLevel(print("readDeviceBatteryLevel"));
        current.readLedColor(print("readLedColor"));
        current.readFsmState(print("readFsmState"));
        current.readBracResult(print("readBracResult"));
        idle(500);

        String firmware = System.getProperty("breathcheck.firmware");
        // The update runs only when a firmware path is given, and breathcheck.initPacket must then
        // name a readable file.
        if (firmware != null) {
            update(app, device, callback, Files.readAllBytes(Paths.get(System.getProperty("breathcheck.initPacket"))),
                    Files.readAllBytes(Paths.get(firmware)));
        }

        // The return value of disconnect is printed before the idle that lets the disconnect
        // callback arrive.
        System.out.println("disconnect " + api.disconnect());
        idle(500);
    }

    /** Updates the device, runs the update service the SDK starts and waits for the reconnect. */
    private static void update(Application app, StandInBreathCheck device, AppSide.PrintingCallback callback,
                               byte[] initPacket, byte[] image) throws Exception {
        // A one-element array, so the hook lambda can store the bootloader it creates.
        SecureDfuBootloader[] bootloader = new SecureDfuBootloader[1];
        device.setOnEnterBootloader(() -> bootloader[0] = new SecureDfuBootloader(device.getAddress(),
                "DFU-" + device.getName().toUpperCase()));
        File zip = File.createTempFile("firmware", ".zip");
        zip.deleteOnExit();
        SecureDfuBootloader.writeZip(zip, initPacket, image);
        // Granted just before startFirmwareUpdate, which is given the zip's path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BreathCheckAPI.getInstance().startFirmwareUpdate(zip.getPath());
        idle(1000);
        // Each check idles 50 ms, then scans the recorded lines for an update completion or an
        // update error.
        SecureDfuBootloader.runStartedService(DfuService.class, () -> {
            idle(50);
            return callback.events.stream().anyMatch(e -> e.startsWith("onFirmwareUpdateCompleted")
                    || e.startsWith("onFirmwareUpdateError"));
        });
        // bootloader[0] is set only by the enter-bootloader hook, so this line needs the device to
        // have entered its bootloader; printing the image length beside the received count shows
        // whether every firmware byte arrived.
        System.out.println("bootloader received " + bootloader[0].getInitPacket().length + " init packet bytes and "
                + bootloader[0].getFirmware().length + " of " + image.length + " firmware bytes");
        // 11.5 s of looper time for the device to restart from its bootloader and for the SDK to
        // reconnect before run disconnects.
        idle(11_500);
    }

    /**
     * Advances the main looper's clock by ms milliseconds and runs every task due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Generic, so one factory serves reads of any value type; data is printed through its
     * toString.
     */
    private static <T> OperationCallback<T> print(String operation) {
        return new OperationCallback<T>() {
            @Override
            public void onSuccess(T data) {
                System.out.println(operation + " onSuccess " + data);
            }

            @Override
            public void onFailure(OperationError error) {
                System.out.println(operation + " onFailure " + error.getErrorCode() + " " + error.getErrorDescription());
            }
        };
    }
}
