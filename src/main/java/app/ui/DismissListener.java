/*
 * Forwards a popup window's dismissal to its ListPopupMenu's onDismiss.
 */
package app.ui;

import android.widget.PopupWindow;

final class DismissListener implements PopupWindow.OnDismissListener {

	final ListPopupMenu menu;


	DismissListener(ListPopupMenu menu)
	{
		this.menu = menu;
	}


	@Override
	public final void onDismiss()
	{
		menu.onDismiss();
	}
}
