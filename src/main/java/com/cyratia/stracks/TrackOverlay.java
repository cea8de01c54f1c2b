/*
 * Holds the track and waypoints as {lon, lat} pairs and paints them after the map's tiles. Each
 * point is converted to view pixels with the map's toPoint on every draw. Layer flags and colour
 * are fields read at the next draw. updateTrack and updateMarkers request a redraw; adding points
 * alone does not. One Paint and one point buffer serve all the helpers, so each helper sets colour
 * and style before drawing. Sizes are scaled by the screen density read at each draw.
 */
package com.cyratia.stracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;

import java.util.ArrayList;

/**
 * Draws the track, route flags, waypoints, home, labels, grid, scale bar and compass on the map.
 */
public class TrackOverlay {
    final MapView map;
    final ArrayList<double[]> track = new ArrayList<>();
    final ArrayList<double[]> waypoints = new ArrayList<>();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The output buffer for toPoint, reused by every helper. Each result is read before the next
     * conversion overwrites it.
     */
    final float[] p = new float[2];
    boolean showTrack = true, showWaypoints = true, showScale = true, showCompass, showGrid, showRoute, showLabels;
    int trackColor = Color.BLUE;
    Location home;
    float density;

    public TrackOverlay(MapView map) {
        this.map = map;
        // Registers itself, so each MapView.onDraw ends by calling draw.
        map.setOverlay(this);
    }

    public void setShowTrack(boolean b) { showTrack = b; }
    public void setShowWaypoints(boolean b) { showWaypoints = b; }
    public void setShowScale(boolean b) { showScale = b; }
    public void setShowCompass(boolean b) { showCompass = b; }
    public void setShowGrid(boolean b) { showGrid = b; }
    public void setShowRoute(boolean b) { showRoute = b; }
    public void setShowLabels(boolean b) { showLabels = b; }
    public void setTrackColor(int argb) { trackColor = argb; }
    public void setHome(Location location) { home = location; }

    public void addWaypoint(double lon, double lat, boolean redraw) {
        waypoints.add(new double[]{lon, lat});
        // Callers adding many waypoints can pass false and call updateMarkers once at the end.
        if (redraw) updateMarkers();
    }

    public void addLocation(Location location) {
        track.add(new double[]{location.getLongitude(), location.getLatitude()});
    }

    public void updateTrack() { map.postInvalidate(); }
    public void updateMarkers() { map.postInvalidate(); }
    /**
     * Clears only the track; waypoints and home are kept.
     */
    public void reset() { track.clear(); }

    public void draw(Canvas c) {
        density = map.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(3 * density);
        paint.setTextSize(12 * density);
        if (showGrid) grid(c);
        if (showTrack && !track.isEmpty()) {
            Path path = new Path();
            for (double[] point : track) {
                map.toPoint(point[0], point[1], p);
                // The first point starts the path and every later point extends it.
                if (path.isEmpty()) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
            }
            stroke(trackColor);
            c.drawPath(path, paint);
        }
        if (showRoute && !track.isEmpty()) {
            // The route flags mark the first recorded point in green and the latest point in red.
            mark(c, track.get(0)[0], track.get(0)[1], 0xff00a000, null, true);
            mark(c, track.get(track.size() - 1)[0], track.get(track.size() - 1)[1], 0xffd00000, null, true);
        }
        if (showWaypoints)
            for (int i = 0; i < waypoints.size(); i++)
                mark(c, waypoints.get(i)[0], waypoints.get(i)[1], 0xffff8000, String.valueOf(i + 1), false);
        if (home != null) mark(c, home.getLongitude(), home.getLatitude(), 0xff008000, "Home", false);
        if (showScale) scale(c);
        if (showCompass) compass(c);
    }

    void stroke(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    void fill(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    // A dot (or a flag on a pole) with its label when labels are shown.
    void mark(Canvas c, double lon, double lat, int color, String label, boolean flag) {
        map.toPoint(lon, lat, p);
        fill(color);
        if (flag) {
            // A pole 2 dp wide and 20 dp tall, with a 12 by 8 dp flag at its top right.
            c.drawRect(p[0] - density, p[1] - 20 * density, p[0] + density, p[1], paint);
            c.drawRect(p[0], p[1] - 20 * density, p[0] + 12 * density, p[1] - 12 * density, paint);
        } else {
            c.drawCircle(p[0], p[1], 6 * density, paint);
        }
        // The label uses the mark's colour and sits 8 dp up and right of the point.
        if (showLabels && label != null) c.drawText(label, p[0] + 8 * density, p[1] - 8 * density, paint);
    }

    // Lines every tile width in degrees over the visible area.
    void grid(Canvas c) {
        // step is one tile's width in degrees at the current zoom, for example 90 at zoom 2.
        // Latitude lines use the same degree step.
        double step = 360.0 / (1 << map.zoom), w = 180, e = -180, s = 90, n = -90;
        for (int i = 0; i < 4; i++) {
            // i = 0..3 gives the corners (0,0), (w,0), (0,h), (w,h). Taking the bounds of all four
            // covers the view at any bearing.
            Location l = map.toLocation(i % 2 * map.getWidth(), i / 2 * map.getHeight());
            w = Math.min(w, l.getLongitude()); e = Math.max(e, l.getLongitude());
            s = Math.min(s, l.getLatitude()); n = Math.max(n, l.getLatitude());
        }
        stroke(0x80404040);
        // Flooring starts the lines on a multiple of step at or west of the visible edge.
        for (double lon = Math.floor(w / step) * step; lon <= e; lon += step) line(c, lon, s, lon, n);
        for (double lat = Math.floor(s / step) * step; lat <= n; lat += step) line(c, w, lat, e, lat);
    }

    void line(Canvas c, double lon1, double lat1, double lon2, double lat2) {
        map.toPoint(lon1, lat1, p);
        float x = p[0], y = p[1];
        map.toPoint(lon2, lat2, p);
        c.drawLine(x, y, p[0], p[1], paint);
    }

    // A bar of 1, 2 or 5 times a power of ten metres, at most 100 dp long, bottom left.
    void scale(Canvas c) {
        // Metres per pixel: about 156543 at zoom 0 on the equator, shrinking with cos(latitude)
        // and halving at each zoom step.
        double mpp = 156543.034 * Math.cos(Math.toRadians(map.center.getLatitude())) / (1 << map.zoom);
        double m = mpp * 100 * density, unit = Math.pow(10, Math.floor(Math.log10(m)));
        // m is the length of 100 dp in metres. For example, m = 340 gives unit 100; 340 is at
        // least 200 but below 500, so the bar shows 200 m.
        double len = m >= 5 * unit ? 5 * unit : m >= 2 * unit ? 2 * unit : unit;
        // The bar's pixel length, at most 100 dp, since len never exceeds m.
        float x = 10 * density, y = map.getHeight() - 10 * density, px = (float) (len / mpp);
        fill(Color.BLACK);
        c.drawRect(x, y - 3 * density, x + px, y, paint);
        // Lengths of 1000 m or more are shown in whole kilometres.
        c.drawText(len >= 1000 ? (long) (len / 1000) + " km" : (long) len + " m", x, y - 6 * density, paint);
    }

    // A needle pointing north, top right.
    void compass(Canvas c) {
        float x = map.getWidth() - 30 * density, y = 40 * density;
        // The needle is turned against the map's bearing, so it keeps pointing to north on screen.
        double a = Math.toRadians(-map.bearing);
        stroke(Color.BLACK);
        c.drawCircle(x, y, 20 * density, paint);
        stroke(0xffd00000);
        // sin and cos give the right and up offsets of an 18 dp needle; at bearing 0 it points
        // straight up.
        c.drawLine(x, y, x + (float) Math.sin(a) * 18 * density, y - (float) Math.cos(a) * 18 * density, paint);
        fill(0xffd00000);
        c.drawText("N", x - 4 * density, y - 22 * density, paint);
    }
}
