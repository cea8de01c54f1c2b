package com.cyratia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyratia.share1.ant.AntManager;
import com.cyratia.share1.ant.AntPowerMeter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's started service: takes the commands of sTracksRoot.sendCommand and broadcasts what
 * the sensors report back to the app.
 */
public class GpsService extends Service {
    static final String[] KEYS = {"hrt", "pwr", "cad", "tmp", "fit"};
    final HashMap<String, SensorClient> clients = new HashMap<>();
    AntPowerMeter antPower;
    TrackReplay replay;
    final ArrayList<Integer> rr = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        for (String key : KEYS) {
            SensorClient client = new SensorClient(this, key);
            client.registerReceiver();
            clients.put(key, client);
        }
        antPower = new AntPowerMeter(new AntManager(this), 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String sensor = intent.getStringExtra("arg1");
        String arg = intent.getStringExtra("arg2");
        switch (String.valueOf(intent.getStringExtra("cmd"))) {
            case "bt_connect":
                clients.get(sensor).connect(arg);
                break;
            case "bt_disconnect":
                for (String key : KEYS) {
                    if (sensor.equals("all") || sensor.equals(key)) clients.get(key).disconnect();
                }
                break;
            case "bt_control": {
                // 0x0c is the zero offset of a power meter's control point; startZeroOffset also
                // repeats it after the next connect.
                int code = Integer.decode(arg);
                if (code == 12) clients.get(sensor).startZeroOffset();
                clients.get(sensor).writeZeroOffset(code, 1);
                break;
            }
            case "bt_status":
                clients.get(sensor).readSensor(arg);
                break;
            case "play":
                if (replay != null) replay.stopped = true;
                replay = new TrackReplay(this, intent);
                replay.execute();
                break;
            case "exit":
                // onDestroy disconnects the sensors
                if (replay != null) replay.stopped = true;
                stopSelf();
                break;
            case "ant_reset_hrv":
                rr.clear();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (SensorClient client : clients.values()) {
            client.disconnect();
            client.unregister();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Keeps the RR intervals (ms) of an "hrt" line ("hrt 72 1000 ...") and broadcasts their RMSSD. */
    void addHeartData(String[] data) {
        for (int i = 2; i < data.length; i++) rr.add(Integer.parseInt(data[i]));
        while (rr.size() > 60) rr.remove(0);
        if (rr.size() < 2 || data.length < 3) return;
        double sum = 0;
        for (int i = 1; i < rr.size(); i++) sum += Math.pow(rr.get(i) - rr.get(i - 1), 2);
        sendBroadcast(message("hrv").putExtra("value", (float) Math.sqrt(sum / (rr.size() - 1))));
    }

    /** A broadcast to the app of the given kind ("what"); the caller adds the extras. */
    public Intent message(String what) {
        return new Intent("com.cyratia.stracks.SERVICE").setPackage(getPackageName()).putExtra("what", what);
    }
}
