/*
 * Drives the Bluetooth sensor scan dialog of sTracksActivity. Each test taps a sensor row with
 * open, which waits until the scan callback is registered, then feeds results through that
 * callback with found. It reads the dialog's texts with shown, checks commands sent to the service
 * with cmd and sends state broadcasts with send. Rows 0, 1 and 3 of a.rows[1] belong to the keys
 * hrt, pwr and tmp; idle, await, find and view come from sTracksActivityTest.
 */
package com.cyratia.stracks;

import static com.cyratia.stracks.sTracksActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyratia.activity.BluetoothControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

/** The sensor scan dialog, opened from the sensors page; shadows play the Bluetooth host and GpsService. */
@RunWith(RobolectricTestRunner.class)
public class ScanDialogTest {
    static final String A = "00:11:22:33:44:01";
    final sTracksActivity a = Robolectric.buildActivity(sTracksActivity.class).setup().get();
    Dialog d;
    ScanCallback host;

    BluetoothAdapter bt() {
        return a.getSystemService(BluetoothManager.class).getAdapter();
    }

    ShadowBluetoothLeScanner scanner() {
        return shadowOf(bt().getBluetoothLeScanner());
    }

    /** Taps the sensor row, waits until the scan has started and its stop is posted. */
    void open(int row) throws InterruptedException {
        a.rows[1][row].performClick();
        idle();
        d = ShadowDialog.getLatestDialog();
        // The posted stop is recognised as a main-looper task scheduled more than 5 s ahead.
        await(() -> !scanner().getScanCallbacks().isEmpty()
                && ShadowLooper.shadowMainLooper().getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 5000);
        host = scanner().getScanCallbacks().iterator().next();
    }

    void found(String name, int rssi, String record) {
        // Every call uses address A, so repeated results land on one row.
        BluetoothDevice device = bt().getRemoteDevice(A);
        shadowOf(device).setName(name);
        host.onScanResult(1, new ScanResult(device, ScanRecord.parseFromBytes(HexFormat.of().parseHex(record)), rssi, 0));
    }

    String shown() {
        StringBuilder s = new StringBuilder();
        // The text of every TextView in the dialog, each followed by | in tree order, so a test
        // can match a run of neighbouring labels.
        for (TextView v : find(d.getWindow().getDecorView(), TextView.class))
            s.append(v.getText()).append('|');
        return s.toString();
    }

    void tap(String button) {
        view(d, Button.class, button).performClick();
        idle();
    }

    View row(String device) {
        return (View) view(d, TextView.class, device).getParent();
    }

    void menu(String device, int item) {
        row(device).performLongClick();
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item));
    }

    void send(String... extras) {
        // Extras come as key and value pairs; the package is set so the broadcast stays within the
        // app.
        Intent i = new Intent(sTracksRoot.ACTION).setPackage(a.getPackageName());
        for (int k = 0; k < extras.length; k += 2)
            i.putExtra(extras[k], extras[k + 1]);
        a.sendBroadcast(i);
        idle();
    }

    String cmd() {
        Intent s = shadowOf(a.getApplication()).getNextStartedService();
        // Reads the next started service intent as cmd, arg1 and arg2 separated by spaces; each
        // call consumes one intent.
        return s.getStringExtra("cmd") + " " + s.getStringExtra("arg1") + " " + s.getStringExtra("arg2");
    }

    @Test
    public void scanListsNamedDevicesOnceStopsAndKeepsTheFlagsPerKey() throws Exception {
        open(0);
        // With Only Heart Rate sensors unchecked, the scan runs without filters.
        assertTrue(scanner().getActiveScans().get(0).scanFilters().isEmpty());
        found("Polar H10", -60, "");
        found("Polar H10", -52, "");
        host.onScanResult(1, new ScanResult(bt().getRemoteDevice("00:11:22:33:44:02"), null, -70, 0));
        // Two results from one device leave one row showing the latest RSSI, -52, and the unnamed
        // device is not listed; the 10 is the countdown to the scan's stop.
        assertTrue(shown().contains("No device|10||Scanning ...|Polar H10|" + A + "|-52 dBm|Auto Connect|"));
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertTrue(shown().contains("No device|7|"));
        // After 11 s in all, the scan has stopped and the countdown is blank.
        ShadowLooper.idleMainLooper(8, SECONDS);
        assertTrue(scanner().getScanCallbacks().isEmpty());
        assertTrue(shown().contains("No device||"));

        view(d, CheckBox.class, "Auto Connect").setChecked(true);
        view(d, CheckBox.class, "Only Heart Rate sensors").setChecked(true);
        tap("Done");
        assertFalse(d.isShowing());
        // Done stores the checked flags for the hrt key; on reopening, Auto Connect is restored
        // and the scan filters on the Heart Rate service UUID 0x180D.
        assertTrue(a.hrtAutoConnect);
        open(0);
        assertTrue(view(d, CheckBox.class, "Auto Connect").isChecked());
        assertEquals("0000180d-0000-1000-8000-00805f9b34fb", scanner().getActiveScans().get(0).scanFilters().get(0).getServiceUuid().toString());
        tap("Stop");
        assertTrue(scanner().getScanCallbacks().isEmpty());
        d.dismiss();
        open(1);
        // The power row keeps its own flags, so the hrt choices do not carry over.
        assertFalse(view(d, CheckBox.class, "Only Power sensors").isChecked());
    }

    @Test
    public void selectConnectsSavesDisconnectsReconnectsTimesOutAndForgets() throws Exception {
        Path saved = a.getFilesDir().toPath().resolve("bt_devices.txt");
        // Saved devices are stored one per line as key|address|name.
        String kickr = "pwr|00:11:22:33:44:09|Kickr\n";
        Files.writeString(saved, kickr);
        open(0);
        found("Polar H10", -60, "");
        row("Polar H10").performClick();
        assertEquals("bt_connect hrt " + A, cmd());
        send("what", "state", "key", "hrt", "state", "connected", "name", "Polar H10", "address", A);
        send("what", "state", "key", "pwr", "state", "disconnected");
        assertEquals(2, a.scan.getConnectionState());
        assertTrue(shown().contains("Polar H10\n" + A + "|"));
        assertTrue(a.rows[1][0].getText().toString().contains("Polar H10  connected"));
        // The connected broadcast appends the hrt device after the existing line.
        assertEquals(kickr + "hrt|" + A + "|Polar H10\n", Files.readString(saved));
        ShadowLooper.idleMainLooper(10, SECONDS); // the scan's own stop keeps the connection's status
        view(d, TextView.class, "Connected");

        // opened again, the dialog starts with the connected device
        d.dismiss();
        a.rows[1][0].performClick();
        idle();
        d = ShadowDialog.getLatestDialog();
        view(d, TextView.class, "Polar H10\n" + A);
        tap("Disconnect");
        assertEquals("bt_disconnect hrt ", cmd());
        // Disconnect also clears the stored hrt name and address.
        assertEquals("", a.hrtName + a.hrtAddress);
        tap("Saved");
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1));
        assertEquals("bt_connect hrt " + A, cmd());
        ShadowLooper.idleMainLooper(10, SECONDS);
        // Without a connected broadcast within 10 s, the dialog reports a connecting timeout.
        view(d, TextView.class, "Connecting Timeout");
        tap("Forget");
        // Forget removes only the hrt line and leaves the pwr entry.
        assertEquals(kickr, Files.readString(saved));
        view(d, TextView.class, "No device");
        Files.writeString(saved, ("hrt|" + A + "|Polar H10\n").repeat(17));
        tap("Saved");
        // With the same entry saved 17 times, item 17 of the Saved list still connects to A.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(17));
        assertEquals("bt_connect hrt " + A, cmd());
    }

    @Test
    public void deviceMenuThermoBeaconScanFailureAndErrors() throws Exception {
        open(1);
        found("Kickr", -60, "");
        tap("Stop");
        menu("Kickr", 3);
        // Item 3 of the pwr device menu sends control code 0x0c and shows the Zero Offset status
        // with a visible progress bar.
        assertEquals("bt_control pwr 0x0c", cmd());
        view(d, TextView.class, "Zero Offset  ...");
        assertEquals(View.VISIBLE, find(d.getWindow().getDecorView(), ProgressBar.class).get(0).getVisibility());
        d.dismiss();

        // manufacturer data (id 0x0010): voltage 11*255+14, temperature (1*255+80)/16, humidity (2*255+48)/16
        open(3);
        found("ThermoBeacon", -75, "15ff1000" + "00".repeat(9) + "0b0e01500230000000");
        // From the formulas above, (1*255+80)/16 = 20.94 shows as 20.9 and (2*255+48)/16 = 34.88
        // shows as 34.9.
        view(d, TextView.class, "tmp: 20.9  hum: 34.9  bat: 83 %");
        for (int item = 2; item <= 4; item++)
            menu("ThermoBeacon", item);
        Intent control = shadowOf(a).getNextStartedActivity();
        assertEquals(BluetoothControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("ThermoBeacon " + A, control.getStringExtra("DEVICE_NAME") + " " + control.getStringExtra("DEVICE_ADDRESS"));
        assertEquals("bt_control tmp 0x01", cmd());
        // The three menu items together started one control activity and one service command, and
        // no other service was started.
        assertNull(shadowOf(a.getApplication()).getNextStartedService());
        send("what", "state", "key", "tmp", "state", "connected", "name", "ThermoBeacon", "address", A);
        // After the connected broadcast, item 4 sends a battery status request.
        menu("ThermoBeacon", 4);
        assertEquals("bt_status tmp battery", cmd());
        BluetoothDevice other = bt().getRemoteDevice("00:11:22:33:44:02");
        shadowOf(other).setName("ThermoBeacon");
        // A second address with the same name updates the shown readings.
        host.onScanResult(1, new ScanResult(other, ScanRecord.parseFromBytes(HexFormat.of().parseHex("15ff1000" + "00".repeat(9) + "0b8e01900290000000")), -75, 0));
        view(d, TextView.class, "tmp: 24.9  hum: 40.9  bat: 87 %");
        host.onScanFailed(2);
        // The error code from the scan failure is shown in the dialog.
        view(d, TextView.class, "BT Scan Failed: err = 2");
        d.dismiss();
        idle();
        send("what", "error", "key", "pwr", "text", "Error: Zero Offset failed.");
        // An error broadcast shows its text as a toast, even after the dialog is closed.
        assertEquals("Error: Zero Offset failed.", ShadowToast.getTextOfLatestToast());
    }
}
