/*
 * Opens the offline tiles dialog through menu item 12, with the map laid out as a 500 × 500 px
 * square centred on latitude and longitude 0 at zoom 2. The tests check the tile count each
 * level's check box shows, the total of the checked levels, and that the counts stay the same when
 * the dialog is opened from the data page instead of the map page. The download test serves three
 * of the four level-2 tiles from a local HTTP server. It then checks both the tile folder and the
 * pixels the map draws afterwards.
 */
package com.cyratia.stracks;

import static com.cyratia.stracks.sTracksActivityTest.await;
import static com.cyratia.stracks.sTracksActivityTest.idle;
import static com.cyratia.stracks.sTracksActivityTest.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The offline tiles dialog from the app's menu: the tiles of a 500 px map at zoom 2 around 0/0. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileDialogTest {
    sTracksActivity a;
    TileDialog d;

    @Before
    public void open() {
        a = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        idle();
        // A new Location has latitude and longitude 0, so the map centre lies where four tiles
        // meet at every level above 0.
        a.mapView.centerOn(new Location("test"), 2);
        // The counts depend on this size; without a layout the map would have no extent.
        a.mapView.layout(0, 0, 500, 500);
        shadowOf(a).clickMenuItem(12);
        idle();
        d = (TileDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void countsTilesAndSelection() {
        // Worked numbers: at level 2 the world is 1024 px wide and the square spans 262..762
        // around 512, touching tiles 1 and 2 each way, 4 tiles; at level 3 the same ground spans
        // 524..1524 of 2048 px, tiles 2..5, 16 tiles; at level 4 tiles 4..11, 64; levels 0 and 1
        // hold 1 and 4 tiles in all.
        String[] counts = {"1", "4", "4", "16", "64"};
        for (int z = 0; z < counts.length; z++)
            view(d, CheckBox.class, "Level " + z + ":  " + counts[z] + " tiles");
        view(d, TextView.class, "Selected Tiles:  0");
        view(d, CheckBox.class, "Level 1:  4 tiles").performClick();
        view(d, CheckBox.class, "Level 3:  16 tiles").performClick();
        idle();
        // The total is the sum of the checked levels, 4 + 16 = 20.
        view(d, TextView.class, "Selected Tiles:  20");
    }

    /**
     * Joins the labels of all check boxes in layout order, one per line, so two dialogs can be
     * compared as one string.
     */
    static String counts(TileDialog d) {
        StringBuilder s = new StringBuilder();
        for (CheckBox box : sTracksActivityTest.find(d.getWindow().getDecorView(), CheckBox.class))
            s.append(box.getText()).append('\n');
        return s.toString();
    }

    @Test
    public void countsFromTheDataPageAreThoseOfTheMapPage() {
        // opened at once after the start, on the data page: the map is laid out all the same
        a = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        a.mapView.centerOn(new Location("test"), 2);
        shadowOf(a).clickMenuItem(12);
        idle();
        String data = counts((TileDialog) ShadowDialog.getLatestDialog());
        // Page 2 is the map page; the dialog opened there must list the same counts as the one
        // opened from the data page.
        a.pager.setCurrentPage(2, false);
        idle();
        shadowOf(a).clickMenuItem(12);
        idle();
        assertEquals(counts((TileDialog) ShadowDialog.getLatestDialog()), data);
    }

    @Test
    public void downloadSkipsMissingTileAndMapShowsTheRest() throws Exception {
        // Tiles are served from a temporary folder laid out as level/x/y.png; 2/1/1 is left out,
        // so its request gets a 404.
        File served = Files.createTempDirectory("tiles").toFile();
        Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        for (String t : new String[]{"2/1/2", "2/2/1", "2/2/2"}) {
            File f = new File(served, t + ".png");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Port 0 lets the system pick a free port, read back below to build the tile URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", x -> {
            File f = new File(served, x.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            // A length of -1 sends the 404 with no body; a found file is sent with its exact
            // length.
            x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        a.tileUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        Bitmap screen = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        a.mapView.draw(new Canvas(screen));
        view(d, CheckBox.class, "Level 2:  4 tiles").performClick();
        view(d, Button.class, "Download").performClick();
        // The dialog closes once the download has finished, which happens off the main thread, so
        // it is polled.
        await(() -> !d.isShowing());
        server.stop(0);
        // The 404 tile leaves no file, while a served one is stored under the same level/x/y path.
        assertFalse(new File(a.tileDir, "2/1/1.png").exists());
        assertTrue(new File(a.tileDir, "2/2/1.png").exists());
        a.mapView.draw(new Canvas(screen));
        // the missing tile (upper left) stays grey, the three downloaded ones are drawn
        assertEquals(0xffc0c0c0, screen.getPixel(150, 150));
        assertEquals(Color.RED, screen.getPixel(350, 150));
        assertEquals(Color.RED, screen.getPixel(150, 350));
        assertEquals(Color.RED, screen.getPixel(350, 350));
    }
}
