package com.cyratia.share.bluetooth;

import android.os.Binder;

/**
 * The binder a BluetoothLeService hands to the clients bound in the same process.
 */
final class LocalBinder extends Binder {
    final BluetoothLeService service;

    LocalBinder(final BluetoothLeService service) {
        this.service = service;
    }
}
