package com.draterio.breathcheck.example;

import static org.robolectric.Shadows.shadowOf;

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

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part against the stand-in BreathCheck device: scan, connect, one breath test, a second
 * test aborted, a few device values, disconnect. The device's values come from -D properties:
 * breathcheck.name, breathcheck.battery, breathcheck.brac, breathcheck.calibrationDate (epoch
 * seconds), breathcheck.errorCode (0 for none) and breathcheck.manufacturer.
 */
@RunWith(RobolectricTestRunner.class)
public class BreathCheckExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AppSide.setUpPhone(app);
        StandInBreathCheck device = new StandInBreathCheck("C0:FF:EE:00:00:01", System.getProperty("breathcheck.name", "BC-100"));
        device.setBatteryLevel(Integer.parseInt(System.getProperty("breathcheck.battery", "85")));
        device.setNextBrac(Float.parseFloat(System.getProperty("breathcheck.brac", "0.045")));
        device.setCalibrationDate(Long.parseLong(System.getProperty("breathcheck.calibrationDate", "1700000000")));
        device.setErrorCode(Integer.decode(System.getProperty("breathcheck.errorCode", "0")));
        device.setString(UUIDS.MANUFACTURER_NAME_CHARACTERISTIC, System.getProperty("breathcheck.manufacturer", "Maker Ltd"));
        device.start();

        BreathCheckAPI.init(app);
        BreathCheckAPI api = BreathCheckAPI.getInstance();
        AppSide.PrintingCallback callback = new AppSide.PrintingCallback(true, true);
        api.setCallbacks(callback);

        api.startScan();
        idle(1500);
        api.stopScan();
        api.connect(callback.discovered.get(0));
        idle(1000);

        api.startTest(LedState.LED_STATE_SLOW_BLINK, LedColor.LED_COLOR_GREEN);
        idle(5000);
        api.startTest(null, null);
        idle(1200);
        api.abortTest();
        idle(500);

        BreathCheckDevice current = api.getCurrentDevice();
        current.readManufacturerName(print("readManufacturerName"));
        current.readDeviceBatteryLevel(print("readDeviceBatteryLevel"));
        current.readLedColor(print("readLedColor"));
        current.readFsmState(print("readFsmState"));
        current.readBracResult(print("readBracResult"));
        idle(500);

        System.out.println("disconnect " + api.disconnect());
        idle(500);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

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
