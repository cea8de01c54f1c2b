/*
 * Renders the rows of a popup list in one of two layouts, chosen by viewType. Type 0 styles the
 * stock text row by the theme of a DialogBase owner. Any other type builds an icon-and-text row
 * from the ListPopupMenu owner's parallel lists, padding and text size. The owner is held as
 * Object and cast in each branch, so it must match the type that branch expects.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PopupItemAdapter extends ArrayAdapter {

	//@formatter:off
	final Object owner;
	public final int viewType;
	//@formatter:on


	public PopupItemAdapter(Object owner, Context context, int resource, CharSequence[] labels, int viewType)
	{
		super(context, resource, labels);
		this.viewType = viewType;
		this.owner = owner;
	}


	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		switch(viewType)
		{
		case 0:
			final TextView textView = (TextView)super.getView(position, convertView, parent);
			textView.setTextSize(20);
			int padding = ((DialogBase)owner).dpToPx(6F);
			textView.setPadding(padding * 2, padding, padding, padding);

			// Theme 1 and any unlisted value, including 3, give light gray text; theme 0 also
			// paints a black background.
			switch(((DialogBase)owner).theme)
			{
			default:
			case 1:
				textView.setTextColor(Color.LTGRAY);
				break;
			case 0:
				textView.setBackgroundColor(Color.BLACK);
				textView.setTextColor(0xFFDDDDDD);
				break;
			case 2:
				textView.setTextColor(0xFF333333);
				break;
			case 4:
				textView.setTextColor(0xFF555555);
				break;
			}
			return textView;

		default:
			LinearLayout r = new LinearLayout(((ListPopupMenu)owner).context);
			int p = ((ListPopupMenu)owner).padding;

			r.setPadding(
					p,
					p,
					p,
					p);

			int[] bg = new int[]{Color.WHITE};
			r.setBackgroundColor(bg[0]);

			r.setGravity(Gravity.CENTER_VERTICAL);

			// A position in the items array also indexes icons and colors, because those lists
			// grow in step with labels.
			int image = (Integer)((ListPopupMenu)owner).icons.get(position);
			int c = (Integer)((ListPopupMenu)owner).colors.get(position);

			if(image != 0)
			{
				ImageView n = new ImageView(((ListPopupMenu)owner).context);
				n.setImageResource(image);
				r.addView(n);
				((LinearLayout.LayoutParams)n.getLayoutParams()).rightMargin = ((ListPopupMenu)owner).dpToPx(12);
			}

			TextView t = new TextView(((ListPopupMenu)owner).context);
			t.setTextSize(((ListPopupMenu)owner).textSize);
			t.setSingleLine(true);
			t.setTextColor(c);
			t.setText(((ListPopupMenu)owner).items[position]);
			r.addView(t);
			t.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

			// The background color is passed in a one-element array that is shared with the touch
			// listener.
			r.setOnTouchListener(new RowTouchListener(this, bg, 1));

			return r;
		}
	}
}
