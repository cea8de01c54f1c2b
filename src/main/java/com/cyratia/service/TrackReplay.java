package com.cyratia.service;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import task.BackgroundTask;

/**
 * Replays the trkpt points of a GPX file as "location" broadcasts: from the start index, waiting
 * the time gaps divided by the speed unless skip, each point with the given accuracy and the speed it
 * had on the track.
 */
final class TrackReplay extends BackgroundTask {
    final GpsService service;
    final String file;
    final float speed, accuracy;
    final int start;
    final boolean skip;
    volatile boolean stopped;

    TrackReplay(GpsService service, Intent intent) {
        this.service = service;
        file = intent.getStringExtra("file");
        speed = intent.getFloatExtra("speed", 1f);
        start = intent.getIntExtra("start", 0);
        accuracy = intent.getFloatExtra("accuracy", 5f);
        skip = intent.getBooleanExtra("skip", false);
    }

    @Override
    public void doInBackground() {
        ArrayList<Location> points = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Location point = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.END_TAG && tag.equals("trkpt")) {
                    // the speed it had on the track: the distance from the point before over the time between them
                    Location before = points.size() > 1 ? points.get(points.size() - 2) : null;
                    if (before != null && point.getTime() > before.getTime())
                        point.setSpeed(point.distanceTo(before) * 1000 / (point.getTime() - before.getTime()));
                    point = null;
                } else if (event != XmlPullParser.START_TAG) {
                } else if (tag.equals("trkpt")) {
                    point = new Location(LocationManager.GPS_PROVIDER);
                    point.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                    point.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    point.setAccuracy(accuracy);
                    // a point without a time follows the one before by a second
                    point.setTime(points.isEmpty() ? 0 : points.get(points.size() - 1).getTime() + 1000);
                    points.add(point);
                } else if (point != null && tag.equals("ele")) {
                    point.setAltitude(Double.parseDouble(parser.nextText().trim()));
                } else if (point != null && tag.equals("time")) {
                    point.setTime(format.parse(parser.nextText().trim()).getTime());
                }
            }
        } catch (Exception e) {
        }
        for (int i = start; i < points.size() && !stopped; i++) {
            if (!skip && i > start) {
                try {
                    Thread.sleep(Math.max(0, (long) ((points.get(i).getTime() - points.get(i - 1).getTime()) / speed)));
                } catch (InterruptedException e) {
                }
            }
            if (!stopped) service.sendBroadcast(service.message("location").putExtra("location", points.get(i)));
        }
    }
}
