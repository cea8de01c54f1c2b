package com.cyratia.share.bluetooth;

import util.LogListener;

/**
 * Sends the service's log lines through the owning client's log.
 */
final class LogForwarder extends LogListener {
    final BleServiceConnection connection;

    @Override
    public final void log(final String s) {
        this.connection.client.log(s);
    }

    LogForwarder(final BleServiceConnection connection) {
        super();
        this.connection = connection;
    }
}
