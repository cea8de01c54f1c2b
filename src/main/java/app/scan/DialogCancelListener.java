/*
 * When the dialog is cancelled, both checkbox states are stored for the device and every pending
 * callback on the controller's handler is dropped, including the countdown tick and the delayed
 * scan stop.
 */
package app.scan;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ScanController owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.autoConnect = owner.autoConnectBox.isChecked();
        owner.saveFlag(owner.deviceName, "auto_connect", owner.autoConnect);
        owner.filterEnabled = owner.filterBox.isChecked();
        owner.saveFlag(owner.deviceName, "filter", owner.filterEnabled);
        owner.handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    DialogCancelListener(ScanController owner) {
        this.owner = owner;
    }
}
