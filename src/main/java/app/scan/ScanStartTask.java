/*
 * Starts the controller's BLE scan after a one-second pause, using filters and settings only when
 * filterEnabled is set. It then posts a DelayedTask that stops the scan ten seconds later.
 */
package app.scan;

import android.bluetooth.le.ScanSettings;

import task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

final class ScanStartTask extends BackgroundTask {
    final ScanController owner;
    final List filters;
    final ScanSettings settings;

    @Override
    public final void doInBackground() {
        // Delay before starting scan:
        try {
            // An interrupted sleep is ignored, and the scan still starts.
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        if (owner.filterEnabled) {
            owner.scanner.startScan(filters, settings, owner.callback);
        } else {
            owner.scanner.startScan(owner.callback);
        }
        owner.handler.postDelayed(new DelayedTask(1, this), 10000);
    }

    ScanStartTask(ScanController owner, ArrayList filters, ScanSettings settings) {
        this.owner = owner;
        this.filters = filters;
        this.settings = settings;
    }
}
