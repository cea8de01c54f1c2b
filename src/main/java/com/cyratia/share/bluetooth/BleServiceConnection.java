/*
 * Hands the bound BluetoothLeService to its BleClient. On connect it stores the service from the
 * LocalBinder, copies the client's device type and enabled flag into it, routes the service's
 * logging through LogForwarder and starts a BleTask. On disconnect it closes the service and
 * clears the client's reference.
 */
package com.cyratia.share.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class BleServiceConnection implements ServiceConnection {
    final BleClient client;
    final String address;

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.client.log("onServiceConnected");
        final LocalBinder localBinder = (LocalBinder)binder;
        final BleClient client = this.client;
        client.service = localBinder.service;
        if (client.service == null) {
            this.client.log("btLeService = null");
            return;
        }
        final BluetoothLeService service = this.client.service;
        final BleClient client2 = this.client;
        final String deviceType = this.client.deviceType;
        final boolean enabled = client2.enabled;
        service.deviceType = deviceType;
        // enabled is read here, at bind time, so a later setEnabled call does not reach this
        // service.
        service.autoConnect = enabled;
        service.logger = new LogForwarder(this);
        new BleTask(1, this).execute();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.client.log("onServiceDisconnected");
        if (this.client.service != null) {
            this.client.service.close();
        }
        final BleClient client = this.client;
        client.service = null;
    }
    
    BleServiceConnection(final BleClient client, final String address) {
        super();
        this.client = client;
        this.address = address;
    }
}
