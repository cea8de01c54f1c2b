/*
 * Shows a themed ListPopupWindow whose rows come from four parallel lists (labels, icons, tags,
 * colors), which addItem and addColoredItem always extend together so that one index names one row
 * in all of them. Setters store the size, padding, text size, anchor, modality and animation in
 * fields. The first show builds the popup from those fields, and PopupItemAdapter reads the same
 * fields to draw each row. Later calls to show only reposition, animate and reopen the popup.
 * Subclasses get clicks and dismissal by overriding onItemClick and onDismiss.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

import com.cyratia.stracks.R;

/**
 * Popup list whose items are kept in parallel lists; subclasses hook onItemClick and onDismiss.
 */
public abstract class ListPopupMenu {

	public static int[] themes = new int[]{
			0,
			android.R.style.Theme_Holo,
			android.R.style.Theme_Holo_Light,
			android.R.style.Theme_Material,
			android.R.style.Theme_Material_Light
	};

	int animationStyle = 0;
	boolean modal = true;
	int padding;
	int textSize;
	int popupWidth;
	int popupHeight;
	ArrayList icons;
	ArrayList labels;
	ArrayList tags;
	ContextThemeWrapper context;
	ArrayList colors;
	ListPopupWindow popup;
	Handler handler;
	View anchor;
	ArrayAdapter adapter = null;
	CharSequence[] items = null;


	public ListPopupMenu(Context context)
	{
		// Index 2 selects Theme_Holo_Light, so every menu uses that theme.
		this.context = new ContextThemeWrapper(context, themes[2]);
		handler = new Handler();
		labels = new ArrayList<>();
		icons = new ArrayList<>();
		tags = new ArrayList<>();
		colors = new ArrayList<>();
		// Sizes are kept in pixels, so 200 dp becomes 400 px at 320 dpi.
		popupWidth = dpToPx(200);
		popupHeight = ListPopupWindow.WRAP_CONTENT;
		textSize = 18;
		padding = dpToPx(7);
	}


	/*** Instance interface ******************************/
	public final void addItem(String title, int icon, int tag)
	{
		labels.add(title);
		icons.add(icon);
		tags.add(tag);
		colors.add(Color.BLACK);
	}


	public final void addColoredItem(String title, final int color, int tag)
	{
		labels.add(title);
		icons.add(0);
		colors.add(color);
		tags.add(tag);
	}


	public final void show(int horzOffset, int verticalOffset, int animation)
	{
		if(adapter == null) // first call builds the popup
		{
			// Labels are copied only once, here. Items added after the first show do not reach the
			// popup, and neither does a later setModal, setPopupWidth, setPopupHeight or
			// setAnchor.
			items = (CharSequence[])labels.toArray(new CharSequence[0]);
			adapter = new PopupItemAdapter(this, context, 0, items, 1);
			popup = new ListPopupWindow(context);
			popup.setAdapter(adapter);
			// Modal unless setModal(false) was called before the first show.
			popup.setModal(modal);
			popup.setWidth(popupWidth);
			popup.setHeight(popupHeight);
			popup.setAnchorView(anchor);
			popup.setHorizontalOffset(0);
			popup.setVerticalOffset(0);

			if(animationStyle != 0)
				popup.setAnimationStyle(animationStyle);

			popup.setOnItemClickListener(new ItemClickListener(this));
			popup.setOnDismissListener(new DismissListener(this));
		}

		// The shorthand 1 and -1 become horizontal offsets of 1000 and -1000 px, and a vertical -1
		// becomes -100 px; other values pass through as given.
		if(horzOffset == 1)
			horzOffset = 1000;

		if(horzOffset == -1)
			horzOffset = -1000;

		if(verticalOffset == -1)
			verticalOffset = -100;

		// A zero offset leaves the popup's current offset, so an offset set by an earlier show
		// stays in place.
		if(horzOffset != 0)
			popup.setHorizontalOffset(horzOffset);

		if(verticalOffset != 0)
			popup.setVerticalOffset(verticalOffset);

		if(animation != 0)
			popup.setAnimationStyle(animation);

		popup.show();
	}


	public void onItemClick(View view, int position, int tag)
	{
	}


	public final void dismiss()
	{
		popup.dismiss();
	}


	public void onDismiss()
	{
	}


	public final String getItemText(int whatIndex)
	{
		return labels.get(whatIndex).toString();
	}


	public final int getItemCount()
	{
		return labels.size();
	}


	/*** Private interface ******************************/

	final int dpToPx(float dip)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int n = displayMetrics.densityDpi;
		// Scales by densityDpi over 160 and rounds half up, so 7 dp at 480 dpi gives 21 px.
		return (int)(n / 160F * dip + 0.5);
	}

	/*** Developer interface ******************************/

	public final void setAnchor(View anchor)
	{
		this.anchor = anchor;
	}


	public final void setDefaultAnimation()
	{
		animationStyle = R.style.PopupAnimation;
	}


	public final void setModal(boolean onOff)
	{
		modal = onOff;
	}


	public final void setPopupHeight(int h)
	{
		// Zero means wrap content; any other value is taken as dp.
		popupHeight = h == 0 ? ListPopupWindow.WRAP_CONTENT : dpToPx(h);
	}


	public final void setCompactPadding()
	{
		padding = dpToPx(6);
	}


	public final void setSmallText()
	{
		textSize = 17;
	}


	public final void setPopupWidth(int w)
	{
		popupWidth = dpToPx(w);
	}
}
