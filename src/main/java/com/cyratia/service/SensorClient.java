/*
 * Forwards the callbacks of one BLE sensor to the app as GpsService broadcasts tagged with the
 * client's key, and passes heart-rate lines on to GpsService for its RR-interval statistics.
 */
package com.cyratia.service;

import com.cyratia.share.bluetooth.BleClient;

/**
 * GpsService's client for the BLE sensor of one key: its callbacks go to the app as broadcasts.
 */
final class SensorClient extends BleClient {
    final GpsService service;
    final String key;

    SensorClient(GpsService service, String key) {
        super(service, key);
        this.service = service;
        this.key = key;
    }

    /**
     * Data, error and status callbacks all use this: a broadcast of kind what that carries the
     * sensor key plus one string extra.
     */
    void send(String what, String name, String value) {
        service.sendBroadcast(service.message(what).putExtra("key", key).putExtra(name, value));
    }

    @Override
    public void log(String text) {
        // Log broadcasts carry no key, so the app cannot tell which sensor wrote them.
        service.sendBroadcast(service.message("log").putExtra("text", text));
    }

    @Override
    public void logDetail(String text) {
    }

    @Override
    public void onConnectionState(String name, String address, String state, String data) {
        service.sendBroadcast(service.message("state").putExtra("key", key).putExtra("state", state)
                .putExtra("name", name).putExtra("address", address).putExtra("data", data));
    }

    @Override
    public void onData(String[] data) {
        // null only resets the display on connect and disconnect
        if (data != null) send("data", "data", String.join(" ", data));
        // Only the "hrt" client feeds addHeartData, which reads RR intervals from the third token
        // on; "hrt 72 1000 980" adds 1000 and 980.
        if (data != null && key.equals("hrt")) service.addHeartData(data);
    }

    @Override
    public void onError(String text) {
        send("error", "text", text);
    }

    @Override
    public void showStatus(String text) {
        send("status", "text", text);
    }
}
