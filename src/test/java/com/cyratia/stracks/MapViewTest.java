/*
 * Renders MapView into a 512 by 512 bitmap and checks chosen pixels, and checks that screen points
 * and map coordinates convert back and forth. The first test serves a folder of z/x/y.png tiles
 * with one red tile and draws a TrackOverlay on top. The second rotates the map and converts both
 * ways.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
    final MapView map = new MapView(RuntimeEnvironment.getApplication());

    // at: tile, no tile, track, waypoint, scale
    void assertDrawn(int... colours) {
        Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(b));
        // Sample points: (100,100) in tile 1/0/0, (400,100) in the missing tile to its right,
        // (400,400) on the track, (100,400) on the waypoint and (20,500) on the scale bar.
        int[] xy = {100, 100, 400, 100, 400, 400, 100, 400, 20, 500};
        for (int i = 0; i < 5; i++) assertEquals(colours[i], b.getPixel(xy[2 * i], xy[2 * i + 1]));
    }

    @Test
    public void drawsFolderTilesAndOverlay() throws Exception {
        File dir = Files.createTempDirectory("tiles").toFile();
        new File(dir, "1/0").mkdirs();
        Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(dir, "1/0/0.png")));
        map.layout(0, 0, 512, 512);
        map.setTileDir(dir);
        // A new Location sits at 0,0. At zoom 1 the world is two 256-pixel tiles across, so four
        // tiles fill the view and tile 0/0 covers the top left quarter.
        map.centerOn(new Location("gps"), 1);
        TrackOverlay overlay = new TrackOverlay(map);
        overlay.addLocation(map.toLocation(300, 400));
        overlay.addLocation(map.toLocation(500, 400));
        Location wp = map.toLocation(100, 400);
        overlay.addWaypoint(wp.getLongitude(), wp.getLatitude(), true);
        int grey = 0xffc0c0c0;
        assertDrawn(0xffff0000, grey, 0xff0000ff, 0xffff8000, 0xff000000);
        overlay.setShowTrack(false);
        overlay.setShowWaypoints(false);
        overlay.setShowScale(false);
        // With the overlay hidden, the track, waypoint and scale points show the grey of a missing
        // tile.
        assertDrawn(0xffff0000, grey, grey, grey, grey);
    }

    @Test
    public void roundTrip() {
        map.layout(0, 0, 512, 512);
        Location c = new Location("gps");
        c.setLongitude(11.5);
        c.setLatitude(48.1);
        map.centerOn(c, 12);
        map.setBearing(30);
        Location at = map.toLocation(100, 50);
        float[] p = new float[2];
        map.toPoint(at.getLongitude(), at.getLatitude(), p);
        assertEquals(100, p[0], 0.01);
        assertEquals(50, p[1], 0.01);
        // A zoom of -1 keeps the current level, 12, and only moves the centre to the point.
        map.centerOn(at, -1);
        assertEquals(12, map.getZoomLevel());
        assertEquals(at.getLongitude(), map.toLocation(256, 256).getLongitude(), 1e-9);
        assertEquals(at.getLatitude(), map.toLocation(256, 256).getLatitude(), 1e-9);
    }
}
