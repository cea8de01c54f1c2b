/*
 * A long press on a device row opens its menu with the name and address from the row tag.
 * Returning true keeps a click from following.
 */
package app.scan;

import android.view.View;

final class RowLongClickListener implements View.OnLongClickListener {
    final ScanController owner;

    @Override
    public final boolean onLongClick(View view) {
        String[] parts = ((String) view.getTag()).split("\\|");
        owner.showDeviceMenu(parts[0], parts[1]);
        return true;
    }

    RowLongClickListener(ScanController owner) {
        this.owner = owner;
    }
}
