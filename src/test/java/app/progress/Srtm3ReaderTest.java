/*
 * Tests Srtm3Reader against tiles built on disk as zipped 1201 by 1201 grids of big-endian 16-bit
 * heights. Each height comes from a function of the global sample indices, so every expected
 * elevation can be worked out by hand. The tests cover interpolation inside one tile and across
 * tile edges, the mean over recent fixes, snapping to the grid, and loading tiles over HTTP and
 * over the xs: scheme. The first query in an area not yet loaded answers -9999 and a later query
 * gets the value. Errors go to the shared errors list through an overridden onError.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntBinaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.StringBuilderFactory;
import xs.XsServer;

@RunWith(RobolectricTestRunner.class)
public class Srtm3ReaderTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Synchronized because download failures can be reported on another thread, which is why the
     * xs test polls this list.
     */
    final List<String> errors = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each reader shares one errors list, so a test that checks errors must clear it or count what
     * is already there.
     */
    Srtm3Reader reader(File dir, String baseUrl) {
        return new Srtm3Reader(dir, null, baseUrl) {
            @Override protected void onError(String msg) { errors.add(msg); }
        };
    }

    static Location at(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    // A tile with its south-west corner at lat0/lon0; h gets the global grid indices (lat*1200, lon*1200).
    static File tile(File dir, int lat0, int lon0, IntBinaryOperator h) throws IOException {
        // The name gives the tile's south-west corner, e.g. lat0 = -49 and lon0 = -13 give
        // "S49W013.hgt".
        String name = String.format("%s%02d%s%03d.hgt", lat0 < 0 ? "S" : "N", Math.abs(lat0), lon0 < 0 ? "W" : "E", Math.abs(lon0));
        File f = new File(dir, name + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry(name));
            DataOutputStream out = new DataOutputStream(zip);
            // 1201 samples of two bytes each make 2402 bytes a row.
            byte[] row = new byte[2402];
            // Rows and columns both run to 1200 inclusive, so neighbouring tiles repeat their
            // shared edge row or column with the same heights.
            for (int r = 0; r <= 1200; r++) {
                for (int c = 0; c <= 1200; c++) {
                    // Row 0 is the north edge. For lat0 = 47 it gets global latitude index 48 *
                    // 1200 = 57600, and each later row is one index further south.
                    int v = h.applyAsInt((lat0 + 1) * 1200 - r, lon0 * 1200 + c);
                    row[2 * c] = (byte) (v >> 8);
                    row[2 * c + 1] = (byte) v;
                }
                out.write(row);
            }
        }
        return f;
    }

    // A plane: 1 m per sample east, 3 m per sample north, 0 at lat/lon (off / 1200).
    static IntBinaryOperator plane(int latOff, int lonOff) {
        // Example with latOff = 47 * 1200 and lonOff = 11 * 1200: the point 47.3, 11.3 lies 360
        // samples north and 360 east, giving 360 + 3 * 360 = 1440, which equals 3600 * 0.3 + 1200
        // * 0.3.
        return (a, o) -> (o - lonOff) + 3 * (a - latOff);
    }

    /**
     * Polls for up to 500 times 10 ms, about 5 s, until the file has content. It does not fail by
     * itself; the assertions that follow do.
     */
    static void await(File f) throws InterruptedException {
        for (int i = 0; i < 500 && f.length() == 0; i++)
            Thread.sleep(10);
    }

    @Test
    public void elevationInOneTwoAndFourTiles() throws Exception {
        File dir = tmp.newFolder();
        Srtm3Reader srtm = reader(dir, null);
        // With downloads off, a missing tile stays missing, so this test reads only the tiles
        // written here.
        srtm.setDownloadEnabled(false);
        // north-east and south-west: one tile, a latitude border, a longitude border, a corner
        // (a new area answers from the second call), then the other quarters of the corner area
        double[][] points = {{.3, .3}, {1.1, .3}, {.3, 1.1}, {1.1, 1.1}, {1.2, .7}, {.7, 1.2}, {.7, .7}};
        // Both areas use a plane with its origin at the area's south-west corner, so heights carry
        // on without a step across the four tiles.
        for (int[] o : new int[][] {{47, 11}, {-49, -13}}) {
            for (int lat = o[0]; lat <= o[0] + 1; lat++)
                for (int lon = o[1]; lon <= o[1] + 1; lon++)
                    tile(dir, lat, lon, plane(o[0] * 1200, o[1] * 1200));
            for (int i = 0; i < points.length; i++) {
                double[] p = points[i];
                // The first four points each reach an area not loaded yet, so their first query
                // answers -9999.
                if (i < 4)
                    assertEquals(-9999, srtm.getElevation(at(o[0] + p[0], o[1] + p[1])), 0);
                // E.g. the point 1.1, 0.3 from the origin expects 3600 * 1.1 + 1200 * 0.3 = 4320.
                assertEquals(3600 * p[0] + 1200 * p[1], srtm.getElevation(at(o[0] + p[0], o[1] + p[1])), 1e-6);
            }
        }
        // the area's south and east edges belong to the next area
        assertEquals(-9999, srtm.interpolate(-48.5, -12.2), 0);
        // Relative to the origin -49, -13 the point is 0.5 north and 0.8 east: 1800 + 960 = 2760.
        assertEquals(3600 * .5 + 1200 * .8, srtm.interpolate(-48.5, -12.2), 1e-6);
        assertEquals(-9999, srtm.interpolate(-48.2, -11.5), 0);
        // Here the point is 0.8 north and 1.5 east: 2880 + 1800 = 4680.
        assertEquals(3600 * .8 + 1200 * 1.5, srtm.interpolate(-48.2, -11.5), 1e-6);

        // undefined samples take the last defined one of their row, 0 at its start
        tile(dir, 50, 11, (a, o) -> o % 1200 == 0 || o % 1200 >= 600 ? -32768 : 500);
        // The first query in this new area answers -9999.
        assertEquals(-9999, srtm.interpolate(50.5, 11.5), 0);
        // A quarter of a sample east of column 0, which is undefined and so counts as 0, towards
        // column 1 at 500: 0.75 * 0 + 0.25 * 500 = 125.
        assertEquals(125, srtm.interpolate(50.5, 11 + 0.25 / 1200), 1e-6);
        // Column 900 is undefined, so it takes 500 from column 599, the last defined sample of its
        // row.
        assertEquals(500, srtm.interpolate(50.5, 11.75), 1e-6);
        // the last row of the area stays undefined
        assertEquals(-9999, srtm.interpolate(50 + 0.5 / 1200, 11.5), 0);
        // a missing tile answers -9999 on every call
        for (int i = 0; i < 2; i++)
            assertEquals(-9999, srtm.interpolate(52.3, 11.3), 0);
        // With downloads disabled, asking for a missing tile creates no file.
        assertFalse(new File(dir, "N52E011.hgt.zip").exists());
    }

    @Test
    public void smoothsOverEightSamplesAndSnaps() throws Exception {
        File dir = tmp.newFolder();
        // Column 360 of the tile, at longitude 11.3, has height 0. Each step of 0.01 degrees is 12
        // samples, so each step adds 12 m.
        tile(dir, 47, 11, (a, o) -> o - 11 * 1200 - 360);
        Srtm3Reader srtm = reader(dir, null);
        // This first query loads the area, so it answers -9999 and enters nothing into the mean.
        assertEquals(-9999, srtm.smoothedElevation(at(47.5, 11.3)), 0);
        // samples 12, 24, ..., 120 m: the mean of the first three, then of the last eight
        double[] expected = {12, 18, 24, 30, 36, 42, 48, 54, 66, 78};
        // E.g. the third fix gives (12 + 24 + 36) / 3 = 24, and the tenth gives the mean of 36
        // through 120, which is 78.
        for (int i = 0; i < 10; i++)
            assertEquals(expected[i], srtm.smoothedElevation(at(47.5, 11.3 + (i + 1) * 0.01)), 1e-6);
        // an undefined height leaves the mean
        assertEquals(78, srtm.smoothedElevation(at(47 + 0.5 / 1200, 11.5)), 1e-6);
        // reset empties the history, so the next fix at column 600, height 600 - 360 = 240, is the
        // whole mean.
        srtm.reset();
        assertEquals(240, srtm.smoothedElevation(at(47.5, 11.5)), 1e-6);

        // Snapping rounds to the nearest sample: 0.0004 * 1200 = 0.48 rounds to 0, and 0.0005 *
        // 1200 = 0.6 rounds to 1.
        Location snapped = Srtm3Reader.snapLocation(at(47.0004, 11.0005));
        assertEquals(47.0, snapped.getLatitude(), 1e-12);
        assertEquals(11 + 1 / 1200.0, snapped.getLongitude(), 1e-12);
    }

    @Test
    public void downloadsOverHttpWithRedirectAndDailyLimit() throws Exception {
        File web = tmp.newFolder(), dir = tmp.newFolder();
        tile(web, 47, 11, (a, o) -> 300);
        tile(web, 48, 11, (a, o) -> 400);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        HttpServer http = HttpServer.create(new InetSocketAddress(0), 0);
        String base = "http://localhost:" + http.getAddress().getPort() + "/";
        CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicInteger slowRequests = new AtomicInteger();
        // The handler serves files from the web folder by the last path segment. /slow/ requests
        // wait for release, and /moved/ requests are sent on with a 302.
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The segment keeps its leading slash. File(parent, child) still resolves it inside
            // web.
            File f = new File(web, path.substring(path.lastIndexOf('/')));
            if (path.startsWith("/slow/")) {
                slowRequests.incrementAndGet();
                asked.countDown();
                try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) {}
            }
            if (path.startsWith("/moved/")) {
                // substring(6) drops "/moved" and keeps the slash, so "/moved/N47E011.hgt.zip" is
                // sent to base + "tiles/N47E011.hgt.zip".
                ex.getResponseHeaders().set("Location", base + "tiles" + path.substring(6));
                ex.sendResponseHeaders(302, -1);
            } else if (f.isFile()) {
                ex.sendResponseHeaders(200, f.length());
                Files.copy(f.toPath(), ex.getResponseBody());
            } else {
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        // A thread pool lets the blocked slow request wait without holding up other requests.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        try {
            // an unreadable zip is deleted, and the next load fetches the tile again
            File tile = new File(dir, "N47E011.hgt.zip");
            // Three bytes that are not a zip make the first load fail.
            Files.write(tile.toPath(), new byte[] {1, 2, 3});
            Srtm3Reader srtm = reader(dir, base + "moved/");
            assertEquals(-9999, srtm.getElevation(at(47.3, 11.3)), 0);
            assertFalse(tile.exists());
            // The unreadable tile was deleted, so this query starts a download through the
            // redirect.
            assertEquals(-9999, srtm.getElevation(at(47.3, 11.3)), 0);
            File count = new File(dir, "downloads.txt");
            await(count);
            String today = StringBuilderFactory.formatDate("yyyy-MM-dd", new Date());
            // The counter file holds today's date and the number of downloads made on that date.
            assertEquals(today + "\n1\n", new String(Files.readAllBytes(count.toPath())));
            assertEquals(-9999, srtm.getElevation(at(47.3, 11.3)), 0);
            assertEquals(300, srtm.getElevation(at(47.3, 11.3)), 1e-6);

            // 64 downloads a day
            Files.write(count.toPath(), (today + "\n63\n").getBytes());
            // 63 is under the limit, so one more download is allowed and the count becomes 64.
            assertTrue(srtm.downloadTile(new File(dir, "N48E011.hgt.zip"), null));
            assertEquals(today + "\n64\n", new String(Files.readAllBytes(count.toPath())));
            File more = new File(dir, "N48E012.hgt.zip");
            tile(web, 48, 12, (a, o) -> 1);
            // At 64 the download is refused before any file is written, and no error is reported.
            assertFalse(srtm.downloadTile(more, null));
            assertFalse(more.exists());
            assertTrue(errors.isEmpty());

            // a 404 fails and leaves no tile
            Files.write(count.toPath(), "2000-01-01\n64\n".getBytes());
            // An older date in the counter file lifts the limit, so the 404 test does make a
            // request.
            File missing = new File(dir, "N49E011.hgt.zip");
            assertFalse(reader(dir, base + "tiles/").downloadTile(missing, null));
            assertEquals("[srtm3: download failed.]", errors.toString());
            assertFalse(missing.exists());
            // The failed download leaves the counter untouched.
            assertEquals("2000-01-01\n64\n", new String(Files.readAllBytes(count.toPath())));

            // fixes while the tile downloads start no second download and read no part of it
            File slowDir = tmp.newFolder();
            // A folder of its own gives this reader no tile and a fresh counter.
            Srtm3Reader slow = reader(slowDir, base + "slow/");
            assertEquals(-9999, slow.getElevation(at(47.3, 11.3)), 0);
            // The server has now received the request and is holding it.
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            // Queries made while the download is pending answer -9999 and must start no second
            // request.
            for (int i = 0; i < 2; i++)
                assertEquals(-9999, slow.getElevation(at(47.3, 11.3)), 0);
            // Leaves time for any duplicate request to arrive before the first is released, so
            // slowRequests can count it.
            Thread.sleep(200);
            release.countDown();
            await(new File(slowDir, "downloads.txt"));
            assertEquals(-9999, slow.getElevation(at(47.3, 11.3)), 0);
            assertEquals(300, slow.getElevation(at(47.3, 11.3)), 1e-6);
            // Only one request reached the server for all the queries above.
            assertEquals(1, slowRequests.get());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void fetchesOverXsFromTheServer() throws Exception {
        // The server serves the parent folder, so the tiles sit under "srtm", which matches the
        // path in "xs:localhost/srtm".
        File served = new File(tmp.newFolder(), "srtm"), dir = tmp.newFolder();
        served.mkdirs();
        tile(served, 47, 11, (a, o) -> 700);
        Srtm3Reader srtm = reader(dir, "xs:localhost/srtm");
        // no server yet: the failed connection leaves no .tmp behind, so a later load fetches the tile
        assertEquals(-9999, srtm.getElevation(at(47.3, 11.3)), 0);
        // Waits for up to about 5 s for two errors, because the failure is reported from the
        // download thread.
        for (int i = 0; i < 500 && errors.size() < 2; i++)
            Thread.sleep(10);
        assertEquals("srtm3: download failed.", errors.get(1));
        // a connection lost during the file fails the download and leaves no tile
        try (ServerSocket cut = new ServerSocket(9667)) {
            Thread peer = new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getOutputStream().write("1\nok\nok\n1000\nxyz".getBytes());
                    s.shutdownOutput();
                    s.getInputStream().readAllBytes();
                } catch (IOException e) {}
            });
            peer.start();
            File cutTile = new File(dir, "N49E011.hgt.zip");
            // A broken transfer fails and leaves neither the tile nor its .tmp file.
            assertFalse(srtm.downloadTile(cutTile, null));
            assertFalse(cutTile.exists());
            assertFalse(new File(dir, "N49E011.hgt.zip.tmp").exists());
            peer.join();
        }
        errors.clear();
        // A real server on the same port now serves the folder.
        ServerSocket server = XsServer.start(served.getParentFile(), 9667);
        try {
            File count = new File(dir, "downloads.txt");
            assertEquals(-9999, srtm.getElevation(at(47.3, 11.3)), 0);
            await(count);
            assertEquals(-9999, srtm.getElevation(at(47.3, 11.3)), 0);
            assertEquals(700, srtm.getElevation(at(47.3, 11.3)), 1e-6);

            // a tile the server lacks: an empty file, read as zeros
            count.delete();
            // The server has no tile for 48, 11.
            assertEquals(-9999, srtm.getElevation(at(48.3, 11.3)), 0);
            await(count);
            // The download still stores a file for the tile, but with no bytes.
            assertEquals(0, new File(dir, "N48E011.hgt.zip").length());
            assertEquals(-9999, srtm.getElevation(at(48.3, 11.3)), 0);
            // The empty tile reads as height 0 rather than -9999.
            assertEquals(0, srtm.getElevation(at(48.3, 11.3)), 1e-6);
            assertTrue(errors.isEmpty());
        } finally {
            server.close();
        }
    }
}
