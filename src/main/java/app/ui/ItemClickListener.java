package app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A chosen popup row closes the popup and reports its view, position and tag to the menu.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

	final ListPopupMenu menu;


	ItemClickListener(ListPopupMenu menu)
	{
		this.menu = menu;
	}


	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		menu.popup.dismiss();
		menu.onItemClick(view, position, (Integer)menu.tags.get(position));
	}
}
