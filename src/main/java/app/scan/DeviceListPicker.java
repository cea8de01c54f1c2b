/*
 * Turns a tap on a saved connection into a connect attempt. The chosen entry's name and address
 * become the controller's selection, and connect is called with the controller's deviceName and
 * that address.
 */
package app.scan;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui.ListPopupMenu;

import java.util.ArrayList;

/**
 * Popup listing saved connections. Item ids index the names and addresses lists that
 * DialogClickListener filled.
 */
final class DeviceListPicker extends ListPopupMenu {
    final DialogClickListener parent;
    final ArrayList<String> names;
    final ArrayList<String> addresses;

    @Override
    public final void onItemClick(View view, int position, int tag) {
        // -1 is the id given to the "Connections" header item, which has no entry in either list.
        if (tag == -1) return;
        ScanController owner = parent.owner;
        owner.selectedName = names.get(tag);
        owner.selectedAddress = addresses.get(tag);
        owner.setStatus(-11184811, 10000, "Connecting");
        owner.connect(owner.deviceName, owner.selectedAddress);
    }

    DeviceListPicker(DialogClickListener parent, FragmentActivity activity, ArrayList<String> names, ArrayList<String> addresses) {
        super(activity);
        this.parent = parent;
        this.names = names;
        this.addresses = addresses;
    }
}
