package com.draterio.stub.dfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureDfuBootloaderScratchTest {
    private static final String ADDRESS = "F0:11:22:33:44:56";

    public static class ScratchDfuService extends DfuBaseService {
        @Override
        protected Class<? extends Activity> getNotificationTarget() {
            return Activity.class;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void libraryTransfersTheZipToTheBootloader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        SecureDfuBootloader bootloader = new SecureDfuBootloader(ADDRESS, "DfuTarg");
        Random random = new Random(6);
        byte[] init = new byte[140];
        byte[] image = new byte[10000];
        random.nextBytes(init);
        random.nextBytes(image);
        File zip = folder.newFile("update.zip");
        SecureDfuBootloader.writeZip(zip, init, image);
        List<String> events = new ArrayList<>();
        DfuServiceListenerHelper.registerProgressListener(app, new DfuProgressListenerAdapter() {
            @Override
            public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int part, int parts) {
                events.add(percent + "%");
            }

            @Override
            public void onDfuCompleted(String address) {
                events.add("completed");
            }

            @Override
            public void onError(String address, int error, int errorType, String message) {
                events.add("error " + error + " " + message);
            }
        });

        new DfuServiceInitiator(ADDRESS).setKeepBond(true).setDisableNotification(true)
                .setZip(null, zip.getPath()).start(app, ScratchDfuService.class);
        SecureDfuBootloader.runStartedService(ScratchDfuService.class,
                () -> events.contains("completed") || events.toString().contains("error"));

        assertEquals("100%", events.get(events.size() - 2));
        assertEquals("completed", events.get(events.size() - 1));
        assertArrayEquals(init, bootloader.getInitPacket());
        assertArrayEquals(image, bootloader.getFirmware());
    }
}
