/*
 * Builds a dialog from one vertical column: title, message, a content frame, a list and a button
 * row, each hidden until a setter fills it. The constructor posts show() to the main looper, so
 * setup finished before control returns to that loop lands before the window appears. A dismiss()
 * before then keeps the window from showing, through the closed flag. Buttons added with
 * setPositiveButton or setNegativeButton call their listener and then dismiss.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's dialog: a title, a message or content view, an optional list and two buttons. The
 * caller only sets it up; it shows itself once the setup code has returned to the main loop.
 */
public class DialogBase extends Dialog {

	//@formatter:off
	/** Index into ListPopupMenu.themes; 2 and 4 are the light themes. */
	public int theme = 2;
	/** 0 keeps the theme's background. */
	public int backgroundColor = 0;
	final LinearLayout root;
	final TextView titleView;
	final TextView messageView;
	final FrameLayout content;
	final ListView listView;
	final LinearLayout buttonRow;
	View initialFocus;
	/**
	 * Set by dismiss and never cleared.
	 */
	boolean closed;
	//@formatter:on


	public DialogBase(Context context)
	{
		// The window theme is always themes[2]; the theme field only sets createTextView's colour.
		super(context, ListPopupMenu.themes[2]);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dpToPx(10);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		titleView = createTextView();
		titleView.setTextSize(22);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);
		messageView = createTextView();
		messageView.setTextSize(18);
		messageView.setVisibility(View.GONE);
		root.addView(messageView);
		content = new FrameLayout(context);
		// the root wraps its rows: taller content shrinks to the room the buttons leave
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		listView = new ListView(context);
		listView.setVisibility(View.GONE);
		root.addView(listView);
		buttonRow = new LinearLayout(context);
		buttonRow.setVisibility(View.GONE);
		root.addView(buttonRow);
		// Calls super's version because this class's setContentView override puts views into
		// content instead.
		super.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				// A dialog dismissed before this runs stays hidden.
				if(!closed)
					show();
			}
		});
	}


	public DialogBase(Context context, String title)
	{
		this(context);
		setTitle(title);
	}


	public void buildLayout()
	{
	}


	@Override
	public void show()
	{
		// A nonzero backgroundColor is applied on each show, over the theme's window background.
		if(backgroundColor != 0)
			getWindow().getDecorView().setBackgroundColor(backgroundColor);
		super.show();
		if(initialFocus != null)
		{
			// Focus goes to the view set by setInitialFocus, and the soft keyboard is asked to
			// show.
			initialFocus.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}


	@Override
	public void dismiss()
	{
		// closed is set before super.dismiss, so a show still queued from the constructor does
		// nothing.
		closed = true;
		super.dismiss();
	}


	public final int dpToPx(float dip)
	{
		// densityDpi / 160 is the scale, rounded half up: at 240 dpi, 9 dp is 13.5, plus 0.5,
		// truncated to 14.
		return (int)(getContext().getResources().getDisplayMetrics().densityDpi / 160F * dip + 0.5);
	}


	public final TextView createTextView()
	{
		TextView v = new TextView(getContext());
		// Light themes 2 and 4 get dark text, the others light text. The theme is read when the
		// view is made, so it must be set before views are created.
		v.setTextColor(theme == 2 || theme == 4 ? 0xFF333333 : 0xFFDDDDDD);
		return v;
	}


	public final EditText createEditText()
	{
		EditText v = new EditText(getContext());
		v.setSingleLine(true);
		return v;
	}


	@Override
	public void setContentView(View view)
	{
		// Replaces any earlier content, and the title, list and buttons stay around the frame.
		content.removeAllViews();
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}


	@Override
	public void setTitle(CharSequence title)
	{
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}


	public final void setTitleSize(float size)
	{
		titleView.setTextSize(size);
	}


	public void setMessage(String message)
	{
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}


	public final void enableList()
	{
		// setItems alone leaves the list hidden until this is called.
		listView.setVisibility(View.VISIBLE);
	}


	/**
	 * A row click calls listener.onClick(dialog, position).
	 */
	public final void setItems(ListAdapter adapter, final DialogInterface.OnClickListener listener)
	{
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row position goes in as which, and a row click does not close the dialog.
				listener.onClick(DialogBase.this, position);
			}
		});
	}


	public final void setInitialFocus(View view)
	{
		initialFocus = view;
	}


	public final void setPositiveButton(String text, DialogInterface.OnClickListener listener)
	{
		addButton(text, listener, BUTTON_POSITIVE);
	}


	public final void setNegativeButton(String text, DialogInterface.OnClickListener listener)
	{
		addButton(text, listener, BUTTON_NEGATIVE);
	}


	/**
	 * Negative buttons stand left of positive ones. A button calls its listener, then closes the
	 * dialog.
	 */
	final void addButton(String text, final DialogInterface.OnClickListener listener, final int which)
	{
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Even with a null listener the button still closes the dialog.
				if(listener != null)
					listener.onClick(DialogBase.this, which);
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		// Inserting at index 0 puts each negative button leftmost, ahead of any buttons added
		// earlier.
		if(which == BUTTON_NEGATIVE)
			buttonRow.addView(b, 0, lp);
		else
			buttonRow.addView(b, lp);
		buttonRow.setVisibility(View.VISIBLE);
	}
}
