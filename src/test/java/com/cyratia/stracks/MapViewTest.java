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

    Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTilesOfTheFolderAndTheOverlay() throws Exception {
        File dir = Files.createTempDirectory("tiles").toFile();
        new File(dir, "1/0").mkdirs();
        Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1/0/0.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        map.layout(0, 0, 512, 512);
        map.setTileDir(dir);
        map.centerOn(new Location("gps"), 1);
        TrackOverlay overlay = new TrackOverlay(map);
        overlay.addLocation(map.toLocation(300, 400));
        overlay.addLocation(map.toLocation(500, 400));
        Location wp = map.toLocation(100, 400);
        overlay.addWaypoint(wp.getLongitude(), wp.getLatitude(), true);
        Bitmap shown = draw();
        assertEquals(0xffff0000, shown.getPixel(100, 100));
        assertEquals(0xffc0c0c0, shown.getPixel(400, 100));
        assertEquals(0xff0000ff, shown.getPixel(400, 400));
        assertEquals(0xffff8000, shown.getPixel(100, 400));
        assertEquals(0xff000000, shown.getPixel(20, 500));
        overlay.setShowTrack(false);
        overlay.setShowWaypoints(false);
        overlay.setShowScale(false);
        Bitmap hidden = draw();
        assertEquals(0xffc0c0c0, hidden.getPixel(400, 400));
        assertEquals(0xffc0c0c0, hidden.getPixel(100, 400));
        assertEquals(0xffc0c0c0, hidden.getPixel(20, 500));
    }

    @Test
    public void toLocationAndCenterOnRoundTrip() {
        map.layout(0, 0, 512, 512);
        Location start = new Location("gps");
        start.setLongitude(11.5);
        start.setLatitude(48.1);
        map.centerOn(start, 12);
        map.setBearing(30);
        Location at = map.toLocation(100, 50);
        float[] p = new float[2];
        map.toPoint(at.getLongitude(), at.getLatitude(), p);
        assertEquals(100, p[0], 0.01);
        assertEquals(50, p[1], 0.01);
        map.centerOn(at, -1);
        Location center = map.toLocation(256, 256);
        assertEquals(12, map.getZoomLevel());
        assertEquals(at.getLongitude(), center.getLongitude(), 1e-9);
        assertEquals(at.getLatitude(), center.getLatitude(), 1e-9);
    }
}
