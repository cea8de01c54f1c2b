/*
 * Holds the app's shared state as plain fields and persists it: settings and state fields are
 * named in string arrays and read and written by reflection through field and setField, so each
 * name in SETTINGS or STATE must match a field declared here. onCreate sets up the folders,
 * snapshots the initial values as defaults, loads or first writes settings.txt and registers the
 * receiver for ACTION broadcasts. Commands go out to GpsService as intents through sendCommand,
 * and onServiceBroadcast turns its broadcasts into state changes followed by updateDisplay, which
 * subclasses supply along with onLocation. A capped log buffer and toast helpers serve the rest of
 * the chain.
 */
package com.cyratia.stracks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cyratia.service.GpsService;

import app.progress.Srtm3Reader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * The root of the app's activity chain: its state, the settings file, the log, messages and the
 * link to GpsService (commands out, broadcasts in).
 */
abstract class sTracksRoot extends FragmentActivity {
    /**
     * The broadcast action the receiver is registered for.
     */
    static final String ACTION = "com.cyratia.stracks.SERVICE";
    /**
     * Parallel to SERVER_NAMES.
     */
    static final String[] SERVER_HOSTS = {"localhost", "stracks.local"};
    static final String[] SERVER_NAMES = {"Dieser Rechner", "Server im Netz (stracks.local)"};
    /**
     * Index 1 is the large mode, and in THEMES the dark theme; rebuildPage compares against those
     * entries.
     */
    static final String[] DISPLAY_MODES = {"Normal", "Groß"};
    static final String[] THEMES = {"Hell", "Dunkel"};
    static final String[] LANGUAGES = {"de", "en", "fr"};
    /**
     * Sensor keys; each also prefixes field names such as hrtName, hrtAddress and hrtAutoConnect,
     * which field and setField build at run time.
     */
    static final String[] KEYS = {"hrt", "pwr", "cad", "tmp", "fit"};
    static final int TRACK_COLOR = 0xFFE02020;
    // The settings that resetSettings restores; STATE is saved too, but reset by its own boxes.
    static final String[] SETTINGS = {"serverHost", "serverName", "displayMode", "theme", "language",
            "useOfflineMaps", "offlineTileDir", "showTrack", "showWaypoints", "showScale", "showCompass",
            "showGrid", "showRoute", "showLabels", "nightMode", "hrvSensorId", "hrvEnabled", "hrvMode",
            "hrvLowerLimit", "hrvUpperLimit", "ttsEnabled", "beepEnabled", "audioMode", "soundVolume",
            "announceInterval", "srtmUrl", "tileUrl", "accountName", "accountPassword", "clientId"};
    /**
     * 4 state names plus 4 per sensor key: 24 for five keys.
     */
    static final String[] STATE = new String[4 + 4 * KEYS.length];

    static {
        String[] s = {"trackColor", "pageLayout", "pausedTime", "trackDistance"};
        System.arraycopy(s, 0, STATE, 0, 4);
        // i / 4 picks the key and i % 4 the suffix. Example: i = 5 gives KEYS[1] + Address, that
        // is pwrAddress, stored at STATE[9].
        for (int i = 0; i < 4 * KEYS.length; i++)
            STATE[4 + i] = KEYS[i / 4] + new String[]{"Name", "Address", "AntId", "AutoConnect"}[i % 4];
    }

    String serverHost = SERVER_HOSTS[0], serverName = SERVER_NAMES[0], displayMode = DISPLAY_MODES[0];
    String theme = THEMES[0], language = LANGUAGES[0], srtmUrl = "";
    // the map tiles' base URL: base + z/x/y.png
    String tileUrl = "http://localhost:8000/";
    String accountName = "", accountPassword = "", clientId = "A0.00";
    boolean useOfflineMaps, showTrack = true, showWaypoints = true, showScale = true, showCompass;
    boolean showGrid, showRoute, showLabels = true, nightMode;
    boolean hrvEnabled, ttsEnabled, beepEnabled;
    int hrvSensorId, hrvMode, hrvLowerLimit = 20, hrvUpperLimit = 100, audioMode, pageLayout;
    int trackColor = TRACK_COLOR;
    /**
     * hrvValue -1 means no HRV value yet.
     */
    float soundVolume = 0.8f, announceInterval = 1, trackDistance, hrvValue = -1;
    long pausedTime;
    File configFile, tileDir, offlineTileDir, waypointDir;

    /**
     * Only hrt and pwr have a Sensor field; field returns null for the other keys, which
     * onServiceBroadcast uses to skip them. Battery and Sensor values are not in STATE, so they
     * are not saved.
     */
    String hrtName = "", hrtAddress = "", hrtSensor = "", hrtAntId = "";
    String pwrName = "", pwrAddress = "", pwrSensor = "", pwrAntId = "";
    String cadName = "", cadAddress = "", cadAntId = "";
    String tmpName = "", tmpAddress = "", tmpAntId = "";
    String fitName = "", fitAddress = "", fitAntId = "";
    int hrtBattery, pwrBattery, cadBattery, tmpBattery, fitBattery;
    boolean hrtAutoConnect, pwrAutoConnect, cadAutoConnect, tmpAutoConnect, fitAutoConnect;
    // the last state and data line of each sensor key
    final HashMap<String, String> sensorState = new HashMap<>(), sensorData = new HashMap<>();

    Location homeLocation, currentLocation, lastLocation;
    boolean homeUpdated, serviceStarted, recording;
    int pagerHeight;
    /**
     * -9999 marks no SRTM3 elevation.
     */
    double elevationValue = -9999;
    String recordingNotice = "Die Aufzeichnung läuft weiter.";
    String serviceNotice = "Der GPS-Dienst wird beendet.";
    /**
     * Posts its work to the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    // The server connection's failures (obj: the text) shown as messages.
    final Handler connectionHandler = new Handler(Looper.getMainLooper(), m -> {
        showMessage((String) m.obj);
        return true;
    });
    /**
     * Shared by log and updateDisplay, which both synchronize on it.
     */
    final StringBuilder logText = new StringBuilder();
    final ServiceReceiver receiver = new ServiceReceiver(this);
    Context appContext;
    Properties defaults;
    MapView mapView;
    TrackOverlay trackOverlay;
    Srtm3Reader elevation;
    SoundPlayer soundPlayer;
    TextToSpeech textToSpeech;
    BluetoothCallbacks scan;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        appContext = getApplicationContext();
        File dir = getFilesDir();
        configFile = new File(dir, "settings.txt");
        tileDir = new File(dir, "tiles");
        waypointDir = new File(dir, "waypoints");
        waypointDir.mkdirs();
        // Taken before the file is loaded, so it holds the field initializers' values.
        defaults = settings(SETTINGS);
        // A first start writes the initial values, so the file exists from then on.
        if (configFile.exists())
            loadSettings();
        else
            saveSettings();
        File srtmDir = new File(dir, "srtm3");
        srtmDir.mkdirs();
        // An empty srtmUrl is passed on as null.
        elevation = new ElevationReader(this, srtmDir, srtmUrl.isEmpty() ? null : srtmUrl);
        soundPlayer = new SoundPlayer(soundVolume);
        // Not exported, so broadcasts from other apps do not reach the receiver.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A deleted settings file stays deleted until the next start writes the defaults.
        if (configFile.exists())
            saveSettings();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        soundPlayer.tone.release();
        if (textToSpeech != null)
            textToSpeech.shutdown();
        super.onDestroy();
    }

    abstract void updateDisplay(boolean full);

    abstract void onLocation(Location location);

    Object field(String name) {
        try {
            // Looks only at fields declared in sTracksRoot, not in subclasses; an unknown name or
            // any reflection error gives null.
            return sTracksRoot.class.getDeclaredField(name).get(this);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets a field from a value or from its text; a text that does not parse keeps the value. */
    void setField(String name, Object v) {
        try {
            java.lang.reflect.Field f = sTracksRoot.class.getDeclaredField(name);
            Class<?> t = f.getType();
            // Text is converted by the field type: boolean, int, long and float are parsed, and
            // any other type is taken as a File path, an empty text meaning null. Boolean.valueOf
            // never fails: any text but true, in any case, gives false.
            if (v instanceof String && t != String.class) {
                String s = ((String) v).trim();
                v = t == boolean.class ? Boolean.valueOf(s) : t == int.class ? (Object) Integer.valueOf(s)
                        : t == long.class ? (Object) Long.valueOf(s) : t == float.class ? (Object) Float.valueOf(s)
                        : s.isEmpty() ? null : new File(s);
            }
            // A parse error, or a value of the wrong type rejected here, is only logged, so the
            // field keeps its value.
            f.set(this, v);
        } catch (Exception e) {
            log("setting " + name + ": " + e);
        }
    }

    Properties settings(String[] names) {
        Properties p = new Properties();
        for (String n : names) {
            Object v = field(n);
            // Values become text with String.valueOf, a File as its path; null becomes an empty
            // text, which setField reads back as null.
            p.setProperty(n, v == null ? "" : String.valueOf(v));
        }
        return p;
    }

    void applySettings(Properties p) {
        // Every property is applied; a name with no field here only logs an error.
        for (String n : p.stringPropertyNames())
            setField(n, p.getProperty(n));
    }

    void loadSettings() {
        Properties p = new Properties();
        try (FileReader r = new FileReader(configFile)) {
            p.load(r);
        } catch (IOException e) {
            // A read failure is logged, and whatever properties were loaded up to then are still
            // applied.
            log(e.toString());
        }
        applySettings(p);
    }

    void saveSettings() {
        // SETTINGS and STATE are merged into one file, and loadSettings applies them all alike.
        Properties p = settings(SETTINGS);
        p.putAll(settings(STATE));
        try (FileWriter w = new FileWriter(configFile)) {
            p.store(w, "sTracks settings");
        } catch (IOException e) {
            log(e.toString());
        }
    }

    void log(String msg) {
        Log.v("sTracks", msg);
        synchronized (logText) {
            logText.append(msg).append('\n');
            // Past 20000 chars the oldest 10000 are dropped, so 20005 chars shrink to 10005.
            if (logText.length() > 20000)
                logText.delete(0, 10000);
        }
    }

    String format(String f, Object... args) {
        // Locale.US keeps a decimal point whatever the device locale, so formatted numbers parse
        // back with parseFloat.
        return String.format(Locale.US, f, args);
    }

    float parseFloat(CharSequence text, float value) {
        try {
            return Float.parseFloat(text.toString().trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * The argument order is the reverse of parseFloat's: fallback first, then text; both return
     * the fallback when the text is not a number.
     */
    int parseInt(int value, CharSequence text) {
        try {
            return Integer.parseInt(text.toString().trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }

    void showMessage(String msg) {
        log(msg);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    void showInfo(String msg) {
        log(msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    void sendCommand(String cmd, String a, String b) {
        log("command: " + cmd + " " + a + " " + b);
        // Each command is one startService intent with cmd, arg1 and arg2 extras; serviceStarted
        // is set after every command.
        startService(new Intent(this, GpsService.class).putExtra("cmd", cmd).putExtra("arg1", a).putExtra("arg2", b));
        serviceStarted = true;
    }

    boolean isServiceRunning() {
        // Checks at most 50 running services for GpsService's class name.
        for (ActivityManager.RunningServiceInfo s : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(50))
            if (s.service.getClassName().equals(GpsService.class.getName()))
                return true;
        return false;
    }

    void setNightMode(boolean on) {
        nightMode = on;
        // Night mode only dims the map view to 60 % opacity.
        mapView.setAlpha(on ? 0.6f : 1f);
    }

    /** A broadcast of GpsService: updates the state, then the display. */
    void onServiceBroadcast(Intent i) {
        // A missing what becomes the text null through String.valueOf and falls to the default
        // case.
        String what = String.valueOf(i.getStringExtra("what")), key = i.getStringExtra("key");
        String text = i.getStringExtra("text"), name = i.getStringExtra("name"), address = i.getStringExtra("address");
        // also a service the replay started: the exit countdown tells it to exit
        serviceStarted = true;
        switch (what) {
            case "location":
                onLocation((Location) i.getParcelableExtra("location"));
                break;
            case "hrv":
                hrvValue = i.getFloatExtra("value", -1);
                break;
            case "log":
                log(text);
                // Log lines return early and skip updateDisplay.
                return;
            case "state":
                String state = i.getStringExtra("state");
                sensorState.put(key, state);
                // Name and address are stored only on connected, so saveSettings keeps the last
                // connected device per key.
                if (state.equals("connected")) {
                    setField(key + "Name", name);
                    setField(key + "Address", address);
                }
                if (scan != null)
                    scan.onDeviceState(key, state, name, address);
                break;
            case "data":
                String data = i.getStringExtra("data");
                // A battery line such as bat 80 sets the key's Battery field to 80; any other line
                // becomes the row's data.
                if (data.startsWith("bat "))
                    setField(key + "Battery", data.substring(4));
                else {
                    sensorData.put(key, data);
                    // Only keys with a Sensor field, hrt and pwr, also keep the data there.
                    if (field(key + "Sensor") != null)
                        setField(key + "Sensor", data);
                }
                break;
            case "value":
                // the ANT+ power meter's (type ant_power) calibration reply, on the power row
                sensorData.put("pwr", key + " " + i.getStringExtra("value"));
                break;
            default:
                // Any other kind is logged and shown as the scan dialog's status.
                log(key + ": " + text);
                if (scan != null)
                    scan.showStatus(text);
        }
        // Every case but log ends here with a refresh of the rows.
        updateDisplay(false);
    }
}
