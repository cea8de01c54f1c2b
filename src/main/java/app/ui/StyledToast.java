/*
 * Shows a short toast holding a custom padded text view, on either a white background or a
 * GradientDrawable resource given rounded corners. Each show builds a new view from the current
 * text, color, background and offset fields, so setters only affect later shows.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class StyledToast {

	//@formatter:off
	Context context;
	int textColor;
	int backgroundRes;
	String text;
	float verticalOffsetRatio = 0.75f;
	LinearLayout container;
	TextView textView;
	//@formatter:on

	public StyledToast(Context context)
	{
		this.context = context;
		text = "";
		backgroundRes = 0;
		textColor = Color.BLACK;
	}


	public final void show()
	{
		Toast toast = new Toast(context);

		Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point p = new Point();
		d.getSize(p);

		int h = p.y;
		container = new LinearLayout(context);

		// One dp in pixels, truncated after adding 0.5: 480 dpi gives 3, which makes the corner
		// radius 45 px.
		final int mDensity = (int)(context.getResources().getDisplayMetrics().densityDpi / 160F * 1F + 0.5);
		textView = new TextView(context);
		textView.setPadding(10 * mDensity, 6 * mDensity, 10 * mDensity, 6 * mDensity);
		textView.setTextColor(textColor);
		textView.setTextSize(18);
		textView.setTypeface(null, Typeface.NORMAL);
		textView.setText(text);

		if(backgroundRes == 0)
			textView.setBackgroundColor(Color.WHITE);
		else
		{
			// The resource must be a GradientDrawable, or this cast fails.
			GradientDrawable gd = (GradientDrawable)context.getResources().getDrawable(backgroundRes);
			gd.setCornerRadius(15 * mDensity);
			textView.setBackground(gd);
		}

		container.addView(textView);
		textView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

		toast.setView(container);
		// The offset from the top is a fraction of the screen height: 0.75 of 1920 px places the
		// toast 1440 px down, and setFullVerticalOffset makes it the full height.
		toast.setGravity(Gravity.TOP, 0, (int)(verticalOffsetRatio * h));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}


	public final void setBackgroundRes(int whatValue)
	{
		backgroundRes = whatValue;
	}


	public final void setFullVerticalOffset()
	{
		verticalOffsetRatio = 1f;
	}


	public final void setText(String text)
	{
		this.text = text;
	}


	public final void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}
}
