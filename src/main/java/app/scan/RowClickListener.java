/*
 * Click handler for list rows. Kind 0 selects a scanned device row and connects to it; any other
 * kind only shows the selected name as status.
 */
package app.scan;

import android.view.View;

final class RowClickListener implements View.OnClickListener {
    public final int kind;
    final ScanController owner;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    // Select:
                    owner.stopScan();
                    // Scanning stops, and the old selection, stage, list and pending name are
                    // cleared before connecting, so the new attempt starts from empty state. The
                    // checkbox states are saved along the way.
                    owner.selectedAddress = "";
                    owner.selectedName = "";
                    owner.stage = 0;
                    owner.resetSelection();
                    owner.autoConnect = owner.autoConnectBox.isChecked();
                    owner.saveFlag(owner.deviceName, "auto_connect", owner.autoConnect);
                    owner.filterEnabled = owner.filterBox.isChecked();
                    owner.saveFlag(owner.deviceName, "filter", owner.filterEnabled);
                    owner.deviceList.removeAllViews();
                    owner.pendingName = "";
                    owner.refreshList();
                    owner.setStatus(-11184811, 10000, "Connecting");
                    // The tag was set to name|address when the row was built, so parts[1] is the
                    // address passed to connect.
                    String[] parts = ((String) view.getTag()).split("\\|");
                    String name = parts[0];
                    String address = parts[1];
                    owner.connect(owner.deviceName, address);
                    return;
                }
            default:
                owner.showStatus(owner.selectedName);
                return;
        }
    }

    public RowClickListener(ScanController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
