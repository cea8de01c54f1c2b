/*
 * Turns a choice in a found device's long-press menu into a call on its ScanController. The
 * device's name and address are kept from construction until the click.
 */
package app.scan;

import android.view.View;

import app.ui.ListPopupMenu;

/**
 * The long-press menu of a found device; item ids: 0 connect, 1 control screen, 2 the sensor's
 * command (zero offset or temperature), 3 battery.
 */
final class DeviceMenu extends ListPopupMenu {
    final ScanController owner;
    final String name;
    final String address;

    @Override
    public final void onItemClick(View view, int position, int id) {
        // The switch is on the id given to addItem in ScanController.showDeviceMenu, not on the
        // row position, and an id with no case does nothing.
        switch (id) {
            case 0:
                // The scan stops first and the selection is set before connecting, so the dialog
                // shows this device while the connection is pending. The connect call passes the
                // dialog's sensor key, not the device name.
                owner.stopScan();
                owner.selectedName = name;
                owner.selectedAddress = address;
                owner.setStatus(-11184811, 10000, "Connecting");
                owner.connect(owner.deviceName, address);
                return;
            case 1:
                owner.onOpenControl(name, address);
                return;
            case 2:
                owner.onDeviceCommand(owner.deviceName);
                return;
            case 3:
                owner.onStatusRequest(owner.deviceName);
                return;
        }
    }

    DeviceMenu(ScanController owner, String name, String address) {
        super(owner.context);
        this.owner = owner;
        this.name = name;
        this.address = address;
    }
}
