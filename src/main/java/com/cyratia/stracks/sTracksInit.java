package com.cyratia.stracks;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import geo.Waypoint;

import java.io.File;

/**
 * The start: the sensor dialogs, the stored waypoints and home, the sensors to connect.
 */
abstract class sTracksInit extends sTracksTrack {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        scan = new BluetoothCallbacks(this, this);
        // the sensor dialogs' scan and GpsService's connects need these granted (Android 6 and 12 on)
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 0);
        for (File f : waypointDir.listFiles()) {
            Waypoint w = Waypoint.read(f);
            if (w == null)
                continue;
            if (w.getName().equals("Home")) {
                homeLocation = new Location("gps");
                homeLocation.setLongitude(w.getLongitude());
                homeLocation.setLatitude(w.getLatitude());
                homeLocation.setAltitude(w.getAltitude());
            } else
                trackOverlay.addWaypoint(w.getLongitude(), w.getLatitude(), false);
        }
        // the position to centre on before the first location
        lastLocation = homeLocation;
        refreshMap();
        for (String k : KEYS)
            if ((boolean) field(k + "AutoConnect") && !field(k + "Address").equals(""))
                sendCommand("bt_connect", k, (String) field(k + "Address"));
    }
}
