/*
 * Drives GpsService through start commands and records its broadcasts, filtered by their "what"
 * extra. One test replays a GPX track from a chosen point without waiting, checks the locations
 * and speed it sends, and ends with exit. The other feeds heart lines to the "hrt" client and
 * checks the HRV value, which is the RMSSD of the RR intervals kept since the last ant_reset_hrv.
 */
package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GpsReplayTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<GpsService> service = Robolectric.buildService(GpsService.class).create();

    List<Intent> sent(String what) {
        // Only broadcasts whose "what" extra equals the given key are kept, in the order they were
        // sent.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> what.equals(i.getStringExtra("what"))).collect(Collectors.toList());
    }

    void command(String cmd, Intent intent) {
        service.withIntent(intent.putExtra("cmd", cmd)).startCommand(0, 0);
    }

    @Test
    public void playsFromStartWithoutWaitsThenExits() throws Exception {
        File gpx = new File(app.getFilesDir(), "track.gpx");
        // With the number i put into all three places, point i sits at latitude 48.i and elevation
        // 5i0, at minute i.
        String pt = "<trkpt lat=\"48.%d\" lon=\"11\"><ele>5%d0</ele><time>2020-01-01T10:0%d:00Z</time></trkpt>";
        Files.writeString(gpx.toPath(), "<gpx><trk><trkseg>" + String.format(pt + pt + pt, 0, 0, 0, 1, 1, 1, 2, 2, 2) + "</trkseg></trk></gpx>");
        // start 1 skips the first point, so exactly two locations follow, each given accuracy 3.
        command("play", new Intent().putExtra("file", gpx.getPath()).putExtra("start", 1).putExtra("accuracy", 3f).putExtra("skip", true));
        // Waits up to 3 s for the two locations.
        for (long end = System.currentTimeMillis() + 3000; sent("location").size() < 2 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        List<Intent> sent = sent("location");
        assertEquals(2, sent.size());
        Location a = sent.get(0).getParcelableExtra("location"), b = sent.get(1).getParcelableExtra("location");
        assertEquals("48.1 510.0 3.0 48.2", a.getLatitude() + " " + a.getAltitude() + " " + a.getAccuracy() + " " + b.getLatitude());
        // each point's speed on the track: 0.1° of latitude in a minute
        assertEquals(b.distanceTo(a) / 60, b.getSpeed(), 0.01);
        command("exit", new Intent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    void heart(String line) {
        // The line is split on spaces into tokens, as the client takes them.
        service.get().clients.get("hrt").onData(line.split(" "));
    }

    float hrv() {
        List<Intent> s = sent("hrv");
        return s.get(s.size() - 1).getFloatExtra("value", 0);
    }

    @Test
    public void hrvIsRmssdOfRrKeptSinceReset() {
        heart("hrt 72 1000 1010");
        heart("hrt 72 990");
        // RR 1000, 1010, 990 gives differences 10 and -20: sqrt((100 + 400) / 2) = 15.81.
        assertEquals(15.81f, hrv(), 0.01f);
        command("ant_reset_hrv", new Intent().putExtra("arg1", "1"));
        // After the reset only 1000 and 1100 are kept: one difference of 100 gives 100.
        heart("hrt 72 1000 1100");
        assertEquals(100f, hrv(), 0.01f);
    }
}
