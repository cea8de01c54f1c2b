package app.ui;

import android.content.Context;
import android.widget.ListPopupWindow;

/**
 * The popup window behind ListPopupMenu.
 */
final class CompatPopupWindow extends ListPopupWindow {

	CompatPopupWindow(Context context)
	{
		super(context);
	}
}
