/*
 * Draws a map from 256 px PNG tiles on disk. The world at zoom z is 256·2^z pixels wide. onDraw
 * turns the canvas by the bearing and covers it with every tile near the centre, loading each tile
 * into memory once. toPoint and toLocation convert between coordinates and view pixels with the
 * same turn, so the overlay and touch positions match the tiles. Changing the centre, zoom,
 * bearing or tile folder only asks for a redraw.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Map of 256 px web-mercator tiles read from tileDir/z/x/y.png, centred on a location, rotated by
 * the bearing; the track overlay is drawn on top.
 */
public class MapView extends View {
    static final int TILE = 256;
    /**
     * Keyed by "zoom/x/y". A missing or unreadable tile is stored as null, so its file is not read
     * again until the cache is cleared.
     */
    final HashMap<String, Bitmap> tiles = new HashMap<>();
    final Paint grey = new Paint();
    File tileDir;
    TrackOverlay overlay;
    Location center = new Location("map");
    int zoom = 2;
    float bearing;

    public MapView(Context context) {
        super(context);
        grey.setColor(0xffc0c0c0);
    }

    public static int lonToTileX(double lon, int zoom) {
        return (int) Math.floor(worldX(lon, zoom) / TILE);
    }

    public static int latToTileY(double lat, int zoom) {
        return (int) Math.floor(worldY(lat, zoom) / TILE);
    }

    static double worldX(double lon, int zoom) {
        // Maps -180..180 degrees linearly onto the world width. For example, longitude 0 at zoom 1
        // gives 0.5·256·2 = 256, the border between tiles 0 and 1.
        return (lon + 180.0) / 360.0 * TILE * (1 << zoom);
    }

    static double worldY(double lat, int zoom) {
        double r = Math.toRadians(lat);
        // Mercator y grows southward from 0 at the north edge. For example, latitude 0 at zoom 0
        // gives (1 - ln 1 / π) / 2 · 256 = 128, the middle of the only tile.
        return (1.0 - Math.log(Math.tan(r) + 1.0 / Math.cos(r)) / Math.PI) / 2.0 * TILE * (1 << zoom);
    }

    public void setTileDir(File dir) {
        tileDir = dir;
        refreshTiles(true);
    }

    public void refreshTiles(boolean reload) {
        // Clearing also drops the cached nulls, so tiles added to the folder since are read on the
        // next draw.
        if (reload) tiles.clear();
        postInvalidate();
    }

    public void centerOn(Location location, int zoomLevel) {
        center = new Location(location);
        // A negative zoomLevel keeps the current zoom. Higher levels are cut to 19.
        if (zoomLevel >= 0) zoom = Math.min(zoomLevel, 19);
        invalidate();
    }

    public int getZoomLevel() {
        return zoom;
    }

    public Location getCenter() {
        return center;
    }

    public void setBearing(float degrees) {
        bearing = degrees;
        invalidate();
    }

    public void runDelayed(Runnable r, long ms) {
        postDelayed(r, ms);
    }

    public void setOverlay(TrackOverlay o) {
        overlay = o;
    }

    // The location at a view pixel: the map is drawn turned by -bearing about the view's centre.
    public Location toLocation(int x, int y) {
        double a = Math.toRadians(bearing), dx = x - getWidth() / 2.0, dy = y - getHeight() / 2.0;
        double size = TILE * (double) (1 << zoom);
        double wx = worldX(center.getLongitude(), zoom) + dx * Math.cos(a) - dy * Math.sin(a);
        double wy = worldY(center.getLatitude(), zoom) + dx * Math.sin(a) + dy * Math.cos(a);
        Location location = new Location("map");
        location.setLongitude(wx / size * 360.0 - 180.0);
        // Inverse of worldY. For example, wy = size / 2 gives sinh(0) = 0, which is latitude 0.
        location.setLatitude(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / size)))));
        return location;
    }

    // The view pixel of a longitude/latitude into out[0], out[1].
    void toPoint(double lon, double lat, float[] out) {
        double a = Math.toRadians(-bearing);
        double dx = worldX(lon, zoom) - worldX(center.getLongitude(), zoom);
        double dy = worldY(lat, zoom) - worldY(center.getLatitude(), zoom);
        out[0] = (float) (getWidth() / 2.0 + dx * Math.cos(a) - dy * Math.sin(a));
        out[1] = (float) (getHeight() / 2.0 + dx * Math.sin(a) + dy * Math.cos(a));
    }

    Bitmap tile(int x, int y) {
        String key = zoom + "/" + x + "/" + y;
        if (!tiles.containsKey(key)) {
            // Bounds memory by emptying the whole cache once it holds more than 100 entries, after
            // which visible tiles are read again.
            if (tiles.size() > 100) tiles.clear();
            Bitmap bitmap = null;
            try (FileInputStream in = new FileInputStream(new File(tileDir, key + ".png"))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
            }
            tiles.put(key, bitmap);
        }
        return tiles.get(key);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), n = 1 << zoom;
        // Half the view's diagonal plus one pixel. Tiles within this distance of the centre cover
        // the view at any rotation.
        double r = Math.hypot(w, h) / 2.0 + 1.0;
        double cx = worldX(center.getLongitude(), zoom), cy = worldY(center.getLatitude(), zoom);
        canvas.save();
        canvas.rotate(-bearing, w / 2f, h / 2f);
        for (int x = (int) Math.floor((cx - r) / TILE); x <= (int) Math.floor((cx + r) / TILE); x++) {
            // Rows are clamped to the world, since there is nothing north or south of it. Columns
            // are not clamped; they wrap below.
            for (int y = Math.max(0, (int) Math.floor((cy - r) / TILE)); y <= Math.min(n - 1, (int) Math.floor((cy + r) / TILE)); y++) {
                // The tile's top-left corner in view pixels, before the rotation applied to the
                // canvas.
                float left = (float) (x * TILE - cx + w / 2.0), top = (float) (y * TILE - cy + h / 2.0);
                // Wraps the column into 0..n-1, so the map repeats east and west. For example,
                // with n = 4, x = -1 gives tile 3.
                Bitmap bitmap = tile(((x % n) + n) % n, y);
                if (bitmap != null) canvas.drawBitmap(bitmap, null, new RectF(left, top, left + TILE, top + TILE), null);
                else canvas.drawRect(left, top, left + TILE, top + TILE, grey);
            }
        }
        canvas.restore();
        // The overlay is drawn after restore, so it is not turned by the canvas. It applies the
        // bearing itself through toPoint.
        if (overlay != null) overlay.draw(canvas);
    }
}
