/*
 * Handles the scan dialog's buttons, with option choosing the action. 0 toggles scanning, 1 acts
 * on the connect button's current label, and 2 forgets the device. Any other value opens a popup
 * of saved connections for this device, read from the storage file. The popup shares its lists
 * with DeviceListPicker, which reads them when an item is tapped.
 */
package app.scan;

import android.content.DialogInterface;

import app.ui.ListPopupMenu;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int option;
    final ScanController owner;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (option) {
            case 0:
                // A "Stop" label means the press stops the scan; any other label starts one.
                if (owner.ui.getActionButton().getText().toString().equals("Stop")) {
                    owner.stopScan();
                } else {
                    owner.startScan();
                }
                return;
            case 1:
                {
                    // Dropping the pending callbacks first ends the countdown and the delayed scan
                    // stop before the checkbox states are saved.
                    owner.handler.removeCallbacksAndMessages(null);
                    String buttonText = owner.ui.getConnectButton().getText().toString();
                    owner.autoConnect = owner.autoConnectBox.isChecked();
                    owner.saveFlag(owner.deviceName, "auto_connect", owner.autoConnect);
                    owner.filterEnabled = owner.filterBox.isChecked();
                    owner.saveFlag(owner.deviceName, "filter", owner.filterEnabled);
                    // The three label tests are independent, so a label that matches more than one
                    // runs each matching branch.
                    if (buttonText.equals("Done")) owner.ui.dismissDialog();
                    if (buttonText.equals(owner.connectLabel)) {
                        owner.setStatus(-11184811, 10000, "Connecting");
                        owner.connect(owner.deviceName, owner.selectedAddress);
                    }
                    if (buttonText.equals(owner.disconnectLabel)) {
                        owner.disconnect(owner.deviceName);
                        // The selection is cleared only when the disconnect leaves stage at 0.
                        if (owner.stage == 0) {
                            owner.selectedAddress = "";
                            owner.selectedName = "";
                            owner.resetSelection();
                        }
                    }
                    return;
                }
            case 2:
                owner.forgetDevice(owner.deviceName);
                return;
            default:
                {
                    final ArrayList<String> names = new ArrayList<>();
                    final ArrayList<String> addresses = new ArrayList<>();
                    // The picker keeps these same list objects, so the entries added below are the
                    // ones its item ids index.
                    ListPopupMenu popup = new DeviceListPicker(this, owner.context, names, addresses);
                    popup.setAnchor(owner.ui.getAnchorView());
                    popup.setPopupWidth(225);
                    popup.addColoredItem("Connections", -16777056, -1);
                    // Each line is device|address|name. Only lines for this device are listed, and
                    // offset counts just those, so item id N matches index N in both lists. A
                    // matching line with fewer than three fields throws, because only IOException
                    // is caught. An IOException keeps the entries already read.
                    if (owner.storageFile != null) {
                        try (BufferedReader reader = new BufferedReader(new FileReader(owner.storageFile))) {
                            int offset = 0;
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) break;
                                String[] parts = line.split("\\|");
                                if (!parts[0].equals(owner.deviceName)) continue;
                                names.add(parts[2]);
                                addresses.add(parts[1]);
                                popup.addItem(parts[2], 0, offset);
                                offset += 1;
                            }
                        } catch (IOException e) {}
                    }
                    popup.show(-150, -owner.dp(15.0f), 0);
                    return;
                }
        }
    }

    public DialogClickListener(ScanController owner, int option) {
        this.option = option;
        this.owner = owner;
    }
}
