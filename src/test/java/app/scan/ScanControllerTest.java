package app.scan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;
import android.widget.ListPopupWindow;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanControllerTest {
    final ArrayList<String> calls = new ArrayList<>();
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** The app's side (BluetoothCallbacks) played by a recorder: the only test-specific part. */
    final ScanController ctrl = new ScanController(activity) {
        public void onLog(String text) {}
        public void onConnect(String key, String address) { calls.add("connect " + key + " " + address); }
        public void onDeviceCommand(String key) { calls.add("command " + key); }
        public void onDisconnect(String key) { calls.add("disconnect " + key); }
        public void onOptionChanged(String key, String name, boolean on) { calls.add(key + " " + name + " " + on); }
        public void onOpenControl(String name, String address) { calls.add("control " + name + " " + address); }
        public void onStatusRequest(String key) { calls.add("battery " + key); }
        public void onMessage(String msg) { calls.add("message " + msg); }
    };

    /** Opens the dialog; its scan starts on show. Waits until ScanStartTask has started it and posted its stop. */
    ScanCallback open(String key) throws InterruptedException {
        ctrl.open(key);
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 300 && (shadowOf(ctrl.scanner).getScanCallbacks().isEmpty()
                || shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 5000); i++)
            Thread.sleep(10);
        return shadowOf(ctrl.scanner).getScanCallbacks().iterator().next();
    }

    ScanResult result(String address, String name, int rssi, byte[] record) {
        BluetoothDevice device = activity.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
    }

    void choose(int position) {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.performItemClick(position));
    }

    @Test
    public void scanListsNamedDevicesOnceStopsAndUsesTheSavedFilterFlag() throws Exception {
        ScanCallback host = open("hrt");
        assertEquals("10", ctrl.countdownText.getText().toString());
        assertTrue(shadowOf(ctrl.scanner).getActiveScans().get(0).scanFilters().isEmpty());
        host.onScanResult(1, result("00:11:22:33:44:01", "Polar H10", -60, new byte[] {2, 1, 6}));
        host.onScanResult(1, result("00:11:22:33:44:01", "Polar H10", -52, new byte[] {2, 1, 6}));
        host.onScanResult(1, result("00:11:22:33:44:02", null, -70, new byte[] {2, 1, 6}));
        assertEquals(2, ctrl.deviceList.getChildCount());
        assertEquals("Polar H10|00:11:22:33:44:01", ctrl.deviceList.getChildAt(0).getTag());
        assertEquals("-52 dBm", ctrl.nameViews.get(0).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("7", ctrl.countdownText.getText().toString());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals("", ctrl.countdownText.getText().toString());
        assertTrue(shadowOf(ctrl.scanner).getScanCallbacks().isEmpty());
        assertEquals("Scan", ctrl.ui.getActionButton().getText().toString());

        // The flags are saved per key on Done, reported, and the filter flag filters the next scan.
        ctrl.autoConnectBox.setChecked(true);
        ctrl.filterBox.setChecked(true);
        ctrl.ui.getInputText().performClick();
        assertFalse(ctrl.ui.isShowing());
        assertEquals("[hrt auto_connect true, hrt filter true]", calls.toString());
        open("hrt");
        assertTrue(ctrl.autoConnectBox.isChecked());
        assertEquals("0000180d-0000-1000-8000-00805f9b34fb",
                shadowOf(ctrl.scanner).getActiveScans().get(0).scanFilters().get(0).getServiceUuid().toString());
        ctrl.ui.getActionButton().performClick();
        assertTrue(shadowOf(ctrl.scanner).getScanCallbacks().isEmpty());
        assertEquals("", ctrl.countdownText.getText().toString());
        ctrl.ui.dismiss();
        open("pwr");
        assertFalse(ctrl.filterBox.isChecked());
    }

    @Test
    public void selectConnectsSavesDisconnectsReconnectsTimesOutAndForgets() throws Exception {
        File saved = new File(activity.getFilesDir(), "bt_devices.txt");
        Files.write(saved.toPath(), "pwr|00:11:22:33:44:09|Kickr\n".getBytes());
        open("hrt").onScanResult(1, result("00:11:22:33:44:01", "Polar H10", -60, new byte[] {2, 1, 6}));
        ctrl.deviceList.getChildAt(0).performClick();
        assertEquals("[hrt auto_connect false, hrt filter false, connect hrt 00:11:22:33:44:01]", calls.toString());
        assertTrue(shadowOf(ctrl.scanner).getScanCallbacks().isEmpty());
        ctrl.onDeviceState("pwr", "disconnected", "", "");
        ctrl.onDeviceState("hrt", "connected", "Polar H10", "00:11:22:33:44:01");
        assertEquals(2, ctrl.getConnectionState());
        assertEquals("Polar H10\n00:11:22:33:44:01", ctrl.selectionText.getText().toString());
        assertEquals("pwr|00:11:22:33:44:09|Kickr\nhrt|00:11:22:33:44:01|Polar H10\n", new String(Files.readAllBytes(saved.toPath())));

        ctrl.ui.getInputText().performClick();
        assertEquals("disconnect hrt", calls.get(calls.size() - 1));
        assertEquals("Done", ctrl.ui.getInputText().getText().toString());
        ctrl.ui.getAnchorView().performClick();
        choose(1);
        assertEquals("connect hrt 00:11:22:33:44:01", calls.get(calls.size() - 1));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Connecting Timeout", ctrl.infoText.getText().toString());

        ctrl.ui.buttons[1].performClick();
        assertEquals("pwr|00:11:22:33:44:09|Kickr\n", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("No device", ctrl.selectionText.getText().toString());
    }

    @Test
    public void deviceMenuThermoBeaconAndScanFailure() throws Exception {
        ScanCallback host = open("tmp");
        byte[] record = new byte[25];
        byte[] head = {2, 1, 6, 21, -1, 0x10, 0x00};
        System.arraycopy(head, 0, record, 0, head.length);
        // manufacturer payload (after the 2-byte id): voltage 11*255+14, temperature (1*255+80)/16, humidity (2*255+48)/16
        byte[] values = {11, 14, 1, 80, 2, 48};
        System.arraycopy(values, 0, record, head.length + 9, values.length);
        host.onScanResult(1, result("00:11:22:33:44:05", "ThermoBeacon", -75, record));
        assertEquals("tmp: 20.9  hum: 34.9  bat: 83 %", ctrl.infoText.getText().toString());

        for (int item = 2; item <= 4; item++) {
            ctrl.deviceList.getChildAt(0).performLongClick();
            choose(item);
        }
        assertEquals("[control ThermoBeacon 00:11:22:33:44:05, command tmp, battery tmp]", calls.toString());
        host.onScanFailed(2);
        assertEquals("BT Scan Failed: err = 2", ctrl.infoText.getText().toString());
        ctrl.ui.dismiss();
        shadowOf(getMainLooper()).idle();
        ctrl.showStatus("Error: Zero Offset failed.");
        assertEquals("message Error: Zero Offset failed.", calls.get(calls.size() - 1));
    }
}
