package com.draterio.bluetoothmodule.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.draterio.bluetoothmodule.sdk.BluetoothModuleAPI;
import com.draterio.bluetoothmodule.sdk.BluetoothModuleAPICallbacks;
import com.draterio.bluetoothmodule.sdk.model.Error;
import com.draterio.bluetoothmodule.sdk.model.TransmissionState;
import com.draterio.bluetoothmodule.sdk.operation.Device;
import com.draterio.bluetoothmodule.sdk.operation.OperationCallback;
import com.draterio.bluetoothmodule.sdk.operation.OperationError;
import com.draterio.bluetoothmodule.sdk.stub.StandInModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * Does the app's part against the stand-in module: connects by serial, opens the server link when
 * the module asks, uploads the module's request, answers it with a response made from it, and
 * disconnects. Inputs: -Dbm.serial, -Dbm.address, -Dbm.host, -Dbm.port, -Dbm.request, -Dbm.state,
 * -Dbm.bootloader, -Dbm.firmware, -Dbm.assembly.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleExample {

    private static void print(String line) {
        System.out.println(line);
    }

    /**
     * Advances the main looper's clock by 200 ms and runs every task due within that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void run() {
        String serial = System.getProperty("bm.serial", "123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().enable();

        // The part numbers default to empty strings when their properties are unset;
        // Integer.getInteger falls back to 8080 when bm.port is missing or not a decimal integer.
        StandInModule module = new StandInModule(System.getProperty("bm.address", "00:11:22:33:44:55"), serial)
                .partNumbers(System.getProperty("bm.bootloader", ""), System.getProperty("bm.firmware", ""),
                        System.getProperty("bm.assembly", ""))
                .gateway(System.getProperty("bm.host", "localhost"), Integer.getInteger("bm.port", 8080));

        BluetoothModuleAPI.init(app);
        BluetoothModuleAPI api = BluetoothModuleAPI.getInstance();
        // With logging on, the SDK's log lines arrive through the logDebug, logInfo and logError
        // callbacks, which print them.
        api.enableLogging(true);
        api.setCallbacks(new Printer(api));

        // The connect request is issued before the module advertises, and a single 200 ms idle has
        // to cover discovery and connection.
        api.connectToDevice(serial);
        module.advertise();
        idle();
        Device device = api.getCurrentDevice();
        // No current device after the idle means the connection did not complete, and the run ends
        // without the reads or the exchange.
        if (device == null) return;
        device.readSerialNumber(new Value<>("serial number"));
        device.readBootLoaderPartNumber(new Value<>("bootloader part number"));
        device.readFirmwarePartNumber(new Value<>("firmware part number"));
        device.readAssemblyPartNumber(new Value<>("assembly part number"));

        module.command(1);
        // bm.state is read as an ordinal of TransmissionState; a missing or non-integer value
        // falls back to the TransmittingBundles ordinal.
        module.setState(Integer.getInteger("bm.state", TransmissionState.TransmittingBundles.ordinal()));
        // The request text is encoded as UTF-8, the same charset that sendRequest decodes with.
        module.upload(System.getProperty("bm.request", "hello").getBytes(StandardCharsets.UTF_8));
        // The downloaded bytes are decoded as UTF-8 to show what the Printer's answer left on the
        // module.
        print("module holds the response: " + new String(module.downloaded(), StandardCharsets.UTF_8));
        module.command(0);
        api.disconnectFromDevice();
    }

    /**
     * A read callback labelled with the value's name: success prints the value through its
     * toString, and failure prints the error code and description.
     */
    private static final class Value<T> implements OperationCallback<T> {
        private final String name;

        Value(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(T value) {
            print(name + ": " + value);
        }

        @Override
        public void onFailure(OperationError error) {
            print(name + " failed: " + error.getErrorCode() + " " + error.getErrorDescription());
        }
    }

    /** The app's callbacks: prints each one, answers the server link and the request. */
    private static final class Printer implements BluetoothModuleAPICallbacks {
        private final BluetoothModuleAPI api;

        Printer(BluetoothModuleAPI api) {
            this.api = api;
        }

        @Override
        public void onError(Error error) {
            print("onError " + error);
        }

        @Override
        public void onStartedScan() {
            print("onStartedScan");
        }

        @Override
        public void onStoppedScan() {
            print("onStoppedScan");
        }

        @Override
        public void onDeviceConnected(Device device) {
            print("onDeviceConnected " + device.getDeviceName() + " " + device.getDeviceId());
        }

        @Override
        public void onDeviceDisconnected(Device device) {
            print("onDeviceDisconnected " + device.getDeviceName());
        }

        @Override
        public void onDeviceDiscovered(Device device) {
            print("onDeviceDiscovered " + device.getDeviceName() + " " + device.getDeviceId());
        }

        @Override
        public void onDeviceNotFound(List<Device> scanResults) {
            // The list holds the modules the scan saw that did not match; only its size is
            // printed.
            print("onDeviceNotFound, " + scanResults.size() + " other modules");
        }

        @Override
        public void onStateChanged(TransmissionState state) {
            print("onStateChanged " + state);
        }

        @Override
        public void connectToGateway(String host, int port) {
            // The link is reported up at once, and no connection is opened, so the module can go
            // on as if the server were reachable.
            print("connectToGateway " + host + ":" + port);
            api.connectionToGatewayUp();
        }

        @Override
        public void disconnectFromGateway() {
            print("disconnectFromGateway");
            // Acknowledged at once, in the same way as connectToGateway.
            api.connectionToGatewayDown();
        }

        @Override
        public boolean isNetworkUp() {
            print("isNetworkUp -> true");
            // The network is reported as up on every call.
            return true;
        }

        @Override
        public void sendRequest(byte[] request) {
            // The request is treated as UTF-8 text; for the request "hello" the answer is the
            // bytes of "response to hello".
            String text = new String(request, StandardCharsets.UTF_8);
            print("sendRequest " + request.length + " bytes: " + text);
            // The sent acknowledgement is given before the response, and both are given inside
            // this callback.
            api.requestSent();
            api.responseReceived(("response to " + text).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void onTotalRequestSizeChanged(int totalRequestSize) {
            print("onTotalRequestSizeChanged " + totalRequestSize);
        }

        @Override
        public void logDebug(String tag, String log) {
            print("logDebug " + tag + ": " + log);
        }

        @Override
        public void logInfo(String tag, String log) {
            print("logInfo " + tag + ": " + log);
        }

        @Override
        public void logError(String tag, String log) {
            print("logError " + tag + ": " + log);
        }
    }
}
