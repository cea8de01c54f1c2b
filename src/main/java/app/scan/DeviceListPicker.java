package app.scan;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui.ListPopupMenu;

/**
 * Popup listing saved connections. Item ids index the names and addresses arrays that
 * DialogClickListener filled.
 */
final class DeviceListPicker extends ListPopupMenu {
    final DialogClickListener parent;
    final String[] names;
    final String[] addresses;

    @Override
    public final void onShowing(View dropdown, int width, int selected) {
        // -1 means no item was chosen, so nothing is selected or connected.
        if (selected == -1) return;
        ScanController owner = parent.owner;
        owner.selectedName = names[selected];
        owner.selectedAddress = addresses[selected];
        owner.setStatus(-11184811, 10000, "Connecting");
        owner.connect(owner.deviceName, owner.selectedAddress);
    }

    DeviceListPicker(DialogClickListener parent, FragmentActivity activity, String[] names, String[] addresses) {
        super(activity);
        this.parent = parent;
        this.names = names;
        this.addresses = addresses;
    }
}
