/*
 * When the dialog appears, a scan starts only if autoStart is set and nothing is selected. The
 * device's saved settings are then loaded.
 */
package app.scan;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
    final ScanController owner;

    @Override
    public final void onShow(DialogInterface dialog) {
        if (owner.autoStart) {
            if (owner.selectedName.equals("")) owner.startScan();
        }
        owner.loadSettings(owner.deviceName);
    }

    DialogShowListener(ScanController owner) {
        this.owner = owner;
    }
}
