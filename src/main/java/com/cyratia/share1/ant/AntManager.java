package com.cyratia.share1.ant;

import com.cyratia.service.GpsService;

/**
 * Reports the ANT+ sensors to the app through GpsService's broadcasts.
 */
public class AntManager {
    final GpsService service;

    public AntManager(GpsService service) {
        this.service = service;
    }

    public void sendValue(String type, int channel, String key, String value) {
        service.sendBroadcast(service.message("value").putExtra("type", type).putExtra("channel", channel)
                .putExtra("key", key).putExtra("value", value));
    }

    /** AntPowerMeter's listener: the power as pwr data, in the line form of the BLE power meter. */
    public void onPower(float watts) {
        service.sendBroadcast(service.message("data").putExtra("key", "pwr")
                .putExtra("data", "pwr " + Math.round(watts) + " -1 -1 -1 -1 -1 -1"));
    }
}
