/*
 * Passes every intent it receives, unchanged, to the root's onServiceBroadcast; it keeps no state
 * of its own.
 */
package com.cyratia.stracks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GpsService's broadcasts for the app.
 */
final class ServiceReceiver extends BroadcastReceiver {
    final sTracksRoot root;

    ServiceReceiver(sTracksRoot root) {
        this.root = root;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        root.onServiceBroadcast(intent);
    }
}
