package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A popup row's press colour; release or cancel restores the row's background bg[0].
 */
final class RowTouchListener implements View.OnTouchListener {

	final PopupItemAdapter adapter;
	final int[] bg;
	public final int kind;


	RowTouchListener(PopupItemAdapter adapter, int[] bg, int kind)
	{
		this.adapter = adapter;
		this.bg = bg;
		this.kind = kind;
	}


	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			v.setBackgroundColor(0xFFBBDDFF);
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			v.setBackgroundColor(bg[0]);
		// The row's click still goes to the list.
		return false;
	}
}
