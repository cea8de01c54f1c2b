/*
 * Runs the app's activity under Robolectric and checks its jobs from a real start, through menu
 * clicks, the dialogs those clicks open, and broadcasts that stand in for the service's messages.
 * Before each test a SRTM3 height file is written to the app's files folder, and only then is the
 * activity built. restart tears the activity down and builds a new one, so anything a test expects
 * to survive must have been saved to a file. Commands to the service are read back from
 * Robolectric's queue of started services, one intent per call. The static helpers for idling,
 * polling and finding views are also used by the other test classes.
 */
package com.cyratia.stracks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;


import com.cyratia.share.activity.ColorPickerActivity;
import com.cyratia.share.activity.FileExplorerActivity;
import com.cyratia.share.activity.FileViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app's jobs from its own start, through its menu, dialogs and the service's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class sTracksActivityTest {
    /**
     * Kept so restart can take the same activity through pause, stop and destroy.
     */
    ActivityController<sTracksActivity> controller;
    sTracksActivity a;

    @Before
    public void srtmTile() throws Exception {
        // a SRTM3 tile of 500 m everywhere, where the test locations lie
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "srtm3");
        dir.mkdirs();
        // N47E008 is the tile covering 47 to 48° N and 8 to 9° E, where the test locations at
        // 47.5/8.5 and nearby lie.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, "N47E008.hgt.zip")))) {
            z.putNextEntry(new ZipEntry("N47E008.hgt"));
            // A row holds 1201 samples of two bytes each, and 1201 rows make the full 1201 × 1201
            // grid of a SRTM3 tile.
            byte[] row = new byte[2402];
            for (int i = 0; i < row.length; i += 2) {
                // Each sample is the bytes 1 and 0xF4, read big-endian as 256 + 244 = 500 m.
                row[i] = 1;
                row[i + 1] = (byte) 0xF4;
            }
            for (int y = 0; y < 1201; y++)
                z.write(row);
        }
        // Built only after the height file exists, so it is in place from the activity's first
        // moment.
        start();
    }

    void start() {
        // setup takes the activity through creation to resumed and visible, as a normal launch
        // would.
        controller = Robolectric.buildActivity(sTracksActivity.class).setup();
        a = controller.get();
    }

    void restart() {
        // The old activity is destroyed first, so state held only in its fields is lost for the
        // new one.
        controller.pause().stop().destroy();
        start();
    }

    static void idle() {
        // Runs the tasks due on the main looper now; delayed ones need ShadowLooper.idleMainLooper
        // with a time, as used below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, about 4 s in all, idling the main looper each
        // round so results posted from other threads get handled; the closing assert fails the
        // test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    Dialog menu(int item) {
        shadowOf(a).clickMenuItem(item);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first walk that collects the root and every descendant of the given type in child
     * order, so list indexes follow the layout order.
     */
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v))
            found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    /**
     * Matches the exact text; with no match the AssertionError carries the text, naming the
     * missing view in the failure.
     */
    static <T extends TextView> T view(Dialog d, Class<T> type, String text) {
        for (T v : find(d.getWindow().getDecorView(), type))
            if (v.getText().toString().equals(text))
                return v;
        throw new AssertionError(text);
    }

    /**
     * Fills the first texts.length EditTexts in layout order; more texts than fields throws
     * IndexOutOfBoundsException.
     */
    static void type(Dialog d, String... texts) {
        List<EditText> edits = find(d.getWindow().getDecorView(), EditText.class);
        for (int i = 0; i < texts.length; i++)
            edits.get(i).setText(texts[i]);
    }

    static void ok(Dialog d) {
        // Idling after the click lets the dialog's posted work run before the test checks its
        // results.
        view(d, Button.class, "OK").performClick();
        idle();
    }

    /**
     * Extras come as key, value pairs; a Location or Float value is put with its own type and
     * anything else is cast to String, so another type throws ClassCastException and an odd count
     * runs past the array.
     */
    void broadcast(String what, Object... extras) {
        // setPackage limits delivery to this app's own receivers.
        Intent i = new Intent(sTracksRoot.ACTION).setPackage(a.getPackageName()).putExtra("what", what);
        for (int k = 0; k < extras.length; k += 2)
            if (extras[k + 1] instanceof Location)
                i.putExtra((String) extras[k], (Location) extras[k + 1]);
            else if (extras[k + 1] instanceof Float)
                i.putExtra((String) extras[k], (float) extras[k + 1]);
            else
                i.putExtra((String) extras[k], (String) extras[k + 1]);
        a.sendBroadcast(i);
        idle();
    }

    void location(double lat, double lon) {
        location(lat, lon, 0, 0);
    }

    void location(double lat, double lon, long time, float speed) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        l.setSpeed(speed);
        broadcast("location", "location", l);
    }

    Intent service() {
        // Each call removes the next intent from the queue, so consecutive calls see the commands
        // in the order they were sent.
        return shadowOf(a.getApplication()).getNextStartedService();
    }

    @Test
    public void startBuildsThePagesTheMapAndTheHelp() throws Exception {
        // The default layout has three pages, with the map last at index 2.
        assertEquals(3, a.pages.length);
        assertSame(a.mapPage, a.pages[2]);
        assertSame(a.trackOverlay, a.mapView.overlay);
        assertEquals(View.GONE, a.helpButton.getVisibility());
        float size = a.rows[0][0].getTextSize();
        // Laid out at only 320 × 120 px, the rows must shrink their text below the size they had
        // before layout.
        a.pager.layout(0, 0, 320, 120);
        assertTrue(a.rows[0][0].getTextSize() < size);

        // The help button shows only when the help file exists at start, hence the restart.
        Files.write(a.helpFile.toPath(), "Hilfe".getBytes());
        restart();
        assertEquals(View.VISIBLE, a.helpButton.getVisibility());
        a.helpButton.performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(a.helpFile.getPath(), viewer.getStringExtra("file"));
    }

    @Test
    public void settingsAndMapOptionsAreSavedAndReadBack() throws Exception {
        Dialog d = menu(0);
        // the four groups scroll; both buttons stand whole in the window
        for (String text : new String[]{"OK", "Abbrechen"}) {
            Button b = view(d, Button.class, text);
            Rect r = new Rect();
            // getGlobalVisibleRect returns false for a view that is hidden entirely, and a clipped
            // view has a visible height below its own.
            assertTrue(b.getGlobalVisibleRect(r) && r.height() == b.getHeight() && b.getHeight() >= b.getMinimumHeight());
        }
        // The clicked ids pick the choices asserted here and after restart; the language must
        // already read fr right after OK.
        for (int id : new int[]{1000, 2001, 3001, 4002})
            d.findViewById(id).performClick();
        ok(d);
        assertEquals("fr", a.language);
        d = menu(1);
        view(d, TextView.class, "Kartenordner:  -").performClick();
        // The folder row starts FileExplorerActivity for a result; its dir_path extra is fed back
        // as if that folder had been picked.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FileExplorerActivity.class.getName(), pick.getComponent().getClassName());
        File tiles = new File(a.getFilesDir(), "offline");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("dir_path", tiles.getPath()));
        view(d, CheckBox.class, "Offline-Karten").setChecked(true);
        view(d, CheckBox.class, "Spur").setChecked(false);
        ok(d);
        assertEquals(tiles, a.mapView.tileDir);
        assertFalse(a.trackOverlay.showTrack);

        // Every value below must come back from the saved config, while the server host keeps its
        // default.
        restart();
        assertEquals("localhost", a.serverHost);
        assertEquals("Groß", a.displayMode);
        assertEquals("Dunkel", a.theme);
        assertEquals("fr", a.language);
        assertEquals(0xFFEEEEEE, a.rows[0][0].getCurrentTextColor());
        assertEquals(tiles, a.mapView.tileDir);
        assertFalse(a.trackOverlay.showTrack);
        assertTrue(a.trackOverlay.showWaypoints);
    }

    @Test
    public void restartForgetsSettingsAndSensors() throws Exception {
        // A known sensor address, so forgetting the sensors has something to clear.
        a.hrtAddress = "AA:BB";
        Dialog d = menu(2);
        view(d, CheckBox.class, "Einstellungen löschen").setChecked(true);
        view(d, CheckBox.class, "Sensoren vergessen").setChecked(true);
        ok(d);
        Intent s = service();
        assertEquals("bt_disconnect", s.getStringExtra("cmd"));
        assertEquals("all", s.getStringExtra("arg1"));
        assertEquals("", a.hrtAddress);
        assertFalse(a.configFile.exists());
        // The activity finishes through posted work, so it is awaited; it then starts a new
        // sTracksActivity, seen as the next started activity.
        await(a::isFinishing);
        assertEquals(sTracksActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hrvAndAudioDialogsDriveTheSensorsPageAndTheAnnouncements() throws Exception {
        Dialog d = menu(3);
        view(d, CheckBox.class, "HRV anzeigen").setChecked(true);
        List<SeekBar> bars = find(d.getWindow().getDecorView(), SeekBar.class);
        // The second SeekBar holds the HRV upper limit, as the awaited field shows.
        bars.get(1).setProgress(80);
        // the dragged value is applied once it rests, before OK
        await(() -> a.hrvUpperLimit == 80);
        ok(d);
        assertEquals("ant_reset_hrv", service().getStringExtra("cmd"));
        broadcast("hrv", "value", 95f);
        // With the upper limit at 80, the value 95 is shown with a trailing "!".
        assertEquals("HRV  95.0 ms  !", a.rows[1][5].getText().toString());

        d = menu(4);
        view(d, CheckBox.class, "Sprachausgabe").setChecked(true);
        type(d, "laut", "1");
        d.findViewById(3001).performClick();
        ok(d);
        assertEquals(2, a.audioMode);
        assertEquals(0.8f, a.soundVolume, 0);
        assertEquals("en", a.language);
        location(47.5, 8.5);
        // 0.01° of latitude is about 1.11 km, so the second fix passes the first kilometre, which
        // is spoken as 1.0 km.
        location(47.51, 8.5);
        assertEquals("1.0 km", shadowOf(a.textToSpeech).getLastSpokenText());

        restart();
        assertTrue(a.hrvEnabled);
        assertEquals(80, a.hrvUpperLimit);
        assertEquals(2, a.audioMode);
    }

    @Test
    public void replayPlaysAChosenTrackOnTheMap() throws Exception {
        // Item 5 opens a file picker limited to .gpx files; the returned file_path then leads to
        // the replay dialog.
        shadowOf(a).clickMenuItem(5);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{".gpx"}, pick.getStringArrayExtra("extensions"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", "/t/ride.gpx"));
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The three fields are filled in layout order; the 3 and the 2 come back as the accuracy
        // and start extras of the play command.
        type(d, "schnell", "3", "2");
        ok(d);
        Intent s = service();
        assertEquals("play", s.getStringExtra("cmd"));
        assertEquals("/t/ride.gpx", s.getStringExtra("file"));
        assertEquals(1f, s.getFloatExtra("speed", 0), 0);
        assertEquals(3f, s.getFloatExtra("accuracy", 0), 0);
        assertEquals(2, s.getIntExtra("start", 0));

        location(47.5, 8.5);
        location(47.51, 8.5);
        // Replayed fixes arrive as ordinary location broadcasts, and each one adds a track point.
        assertEquals(2, a.trackOverlay.track.size());
        // The height comes from the test tile, 500 m at 47.51/8.5.
        assertEquals("Höhe SRTM3  500 m", a.rows[0][3].getText().toString());

        // With the map turned, Mitte must centre it on the last fix at once and turn it back north
        // within 300 ms of looper time.
        a.mapView.setBearing(30);
        view(a.mapPage, "Mitte").performClick();
        idle();
        assertEquals(47.51, a.mapView.getCenter().getLatitude(), 1e-9);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0, a.mapView.bearing, 0);

        int zoom = a.mapView.getZoomLevel();
        long t = SystemClock.uptimeMillis();
        // Two ACTION_DOWN events 100 ms apart at the same point make a double tap, which must zoom
        // in one level; the new zoom is awaited.
        for (int i = 0; i < 2; i++)
            a.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> a.mapView.getZoomLevel() == zoom + 1);

        // a minute standing still is a pause, a minute moving is none
        location(47.51, 8.5, 60000, 0);
        location(47.52, 8.5, 120000, 18);
        // From 0 to 60000 ms at speed 0 counts as 1 min of pause, and from 60000 to 120000 ms at
        // speed 18 adds none.
        assertEquals("Pause  1 min", a.rows[0][5].getText().toString());
    }

    /**
     * Like view(Dialog, ...), but it searches any view tree, such as the map page, and finds
     * buttons only.
     */
    static Button view(View root, String text) {
        for (Button b : find(root, Button.class))
            if (b.getText().toString().equals(text))
                return b;
        throw new AssertionError(text);
    }

    @Test
    public void waypointsAndHomeAreWrittenAndReadBack() throws Exception {
        Dialog d = menu(6);
        // A height of 0 is refused with a toast, and no file is written.
        type(d, "Hütte", "8.5", "47.5", "0");
        ok(d);
        assertEquals("Bitte eine Höhe angeben.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.waypointDir, "Hütte.wpt").exists());
        d = menu(6);
        type(d, "Hütte", "8.5", "47.5", "700");
        ok(d);
        assertTrue(new File(a.waypointDir, "Hütte.wpt").exists());
        assertEquals(1, a.trackOverlay.waypoints.size());
        d = menu(6);
        // A waypoint named Home sets the home location; after restart the waypoint count is still
        // 1 and the home is read back.
        type(d, "Home", "8.25", "47.25", "400");
        ok(d);
        assertEquals(47.25, a.homeLocation.getLatitude(), 1e-4);

        restart();
        assertEquals(8.25, a.trackOverlay.home.getLongitude(), 1e-4);
        assertEquals(1, a.trackOverlay.waypoints.size());
    }

    @Test
    public void resetAndAutoConnectDialogs() throws Exception {
        // Values that differ from the defaults, so the reset dialog has something to change back.
        a.theme = "Dunkel";
        a.trackDistance = 5000;
        a.setPageLayout(1);
        Dialog d = menu(6);
        type(d, "Home", "8.25", "47.25", "400");
        ok(d);
        d = menu(7);
        // Every box is checked, so theme, track distance, home and page layout are all reset in
        // one go.
        for (CheckBox b : find(d.getWindow().getDecorView(), CheckBox.class))
            b.setChecked(true);
        ok(d);
        assertEquals("Hell", a.theme);
        assertEquals(0, a.trackDistance, 0);
        assertNull(a.homeLocation);
        assertFalse(new File(a.waypointDir, "Home.wpt").exists());
        assertEquals(0, a.pageLayout);
        assertEquals(3, a.pages.length);

        a.hrtAddress = "AA:BB";
        d = menu(8);
        view(d, CheckBox.class, "Puls").setChecked(true);
        ok(d);
        // With auto connect saved, the new activity asks the service to connect to the saved
        // address, passed as arg2.
        restart();
        assertTrue(a.hrtAutoConnect);
        Intent s = service();
        assertEquals("bt_connect", s.getStringExtra("cmd"));
        assertEquals("AA:BB", s.getStringExtra("arg2"));
    }

    @Test
    public void trackResetClearsTheTrackAndShowsTheMap() throws Exception {
        location(47.5, 8.5);
        // A non-zero pause time, which the reset must set to 0 and also write to the config file.
        a.pausedTime = -5;
        ok(menu(9));
        // The pager must end on the map page, index 2; it is polled because the switch is not done
        // at once.
        await(() -> a.pager.getCurrentPage() == 2);
        assertTrue(a.trackOverlay.track.isEmpty());
        assertEquals(0, a.pausedTime);
        assertTrue(new String(Files.readAllBytes(a.configFile.toPath())).contains("pausedTime=0"));
    }

    @Test
    public void pageLayoutFromTheSpinnerDialog() {
        SpinnerDialog d = (SpinnerDialog) menu(10);
        // Layout 1 leaves two pages, with page flag 3 on and page flag 1 off.
        d.spinner.setSelection(1);
        ok(d);
        assertEquals(1, a.pageLayout);
        assertEquals(2, a.pages.length);
        assertTrue(a.pageEnabled[3]);
        assertFalse(a.pageEnabled[1]);
    }

    @Test
    public void trackColourIsPickedDrawnAndReset() {
        shadowOf(a).clickMenuItem(11);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ColorPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is handed the current colour, here still the default.
        assertEquals(sTracksRoot.TRACK_COLOR, pick.getIntExtra("color", 0));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("color", 0xFF00FF00));
        assertEquals(0xFF00FF00, a.trackOverlay.trackColor);
        Dialog d = menu(7);
        view(d, CheckBox.class, "Spurfarbe").setChecked(true);
        ok(d);
        // The reset check box brings back the default colour.
        assertEquals(sTracksRoot.TRACK_COLOR, a.trackOverlay.trackColor);
    }

    @Test
    public void exitCountdownClosesTheAppAndTheIdleService() {
        // a replay's location: the service runs
        location(47.5, 8.5);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(a, com.cyratia.service.GpsService.class);
        // Robolectric reports no running services unless told, so GpsService is entered as running
        // before the exit.
        shadowOf((ActivityManager) a.getSystemService(Activity.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        menu(14);
        // The countdown runs on the main looper, and 16 s of looper time let it reach its end.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
        assertEquals("exit", service().getStringExtra("cmd"));
    }

    @Test
    public void sensorMenuOpensTheScanDialogAndShowsTheServiceState() {
        // The permission request made at start must have BLUETOOTH_SCAN as its second entry.
        assertTrue(shadowOf(a).getLastRequestedPermission().requestedPermissions[1].endsWith("BLUETOOTH_SCAN"));
        assertTrue(menu(20).isShowing());
        // The state, battery and data broadcasts all use the key hrt, and together they fill the
        // heart-rate row asserted below.
        broadcast("state", "key", "hrt", "state", "connected", "name", "Gurt", "address", "AA:BB");
        broadcast("data", "key", "hrt", "data", "bat 87");
        broadcast("data", "key", "hrt", "data", "hrt 72 1000");
        assertEquals(2, a.scan.getConnectionState());
        assertEquals("AA:BB", a.hrtAddress);
        assertEquals(87, a.hrtBattery);
        assertEquals("Puls:  Gurt  connected  hrt 72 1000  Akku 87%", a.rows[1][0].getText().toString());
        // A calibration value from the power meter must appear in the second sensor row.
        broadcast("value", "type", "ant_power", "key", "calibration", "value", "0C0100");
        assertTrue(a.rows[1][1].getText().toString().contains("calibration 0C0100"));
    }
}
