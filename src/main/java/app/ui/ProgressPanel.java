/*
 * Builds a non-cancelable dialog with a message line, a progress bar and, for every style except
 * 0, a progress text line. Settings made before buildLayout are kept in fields and applied when
 * the views are created. Setters called afterwards also push their value into the existing views.
 * Progress text is written only while a format string is set, and it is filled with the current
 * and the maximum progress.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public final class ProgressPanel extends DialogBase {

	public static final int DEFAULT_MODE = 0;

	//@formatter:off
	FragmentActivity activity;
	TextView progressText;
	TextView messageText;
	ProgressBar progressBar;
	int style = 1;
	int maxProgress = 100;
	int progress = 0;
	Drawable progressDrawable = null;
	String progressFormat = "";
	String message = "";
	//@formatter:on


	public ProgressPanel(FragmentActivity parent)
	{
		super(parent);
		activity = parent;
	}


	@Override
	public final void buildLayout()
	{
		// One dp in pixels, rounded: 2 at 320 dpi, which makes the padding below 20, 10, 20 and 20
		// px.
		final int d = (int)(activity.getResources().getDisplayMetrics().densityDpi / 160F * 1F + 0.5);
		final LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(10 * d, 5 * d, 10 * d, 10 * d);

		messageText = createTextView();
		messageText.setTextSize(20);
		messageText.setText(message);
		mainLayout.addView(messageText);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)messageText.getLayoutParams();
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

		// setup progress bar
		if(style == 1)
		{
			// Style 1 gets a determinate horizontal bar; any other style gets a large spinner, and
			// max and progress are not applied to it.
			progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);

			if(progressDrawable != null)
				progressBar.setProgressDrawable(progressDrawable);

			progressBar.setMax(maxProgress);
			progressBar.setProgress(progress);
		} else
		{
			progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);

			if(progressDrawable != null)
				progressBar.setIndeterminateDrawable(progressDrawable);
		}

		mainLayout.addView(progressBar);

		layoutParams = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

		// Only style 0 gets the tall 100 dp spinner with no progress text. Every other style gets
		// a 10 dp bar height and a text line, including spinners of style 2 or higher.
		if(style == 0)
			layoutParams.height = 100 * d;
		else
		{
			layoutParams.height = 10 * d;
			layoutParams.topMargin = 5 * d;

			progressText = createTextView();
			progressText.setTextSize(17);
			mainLayout.addView(progressText);


			layoutParams = (LinearLayout.LayoutParams)progressText.getLayoutParams();
			layoutParams.height = 30 * d;
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.topMargin = 0;
		}

		setContentView(mainLayout);
		// Resets progress to zero and discards any value set before the layout was built.
		setProgress(0);

		backgroundColor = 0xFFEEEEEE;
		setCancelable(false);
	}


	public final void setMaxProgress(int whatValue)
	{
		maxProgress = whatValue;

		if(progressBar != null)
		{
			progressBar.setMax(maxProgress);
			// Once the bar exists, changing the maximum restarts progress at zero.
			setProgress(0);
		}
	}


	public final void setMessage(String whatMessage)
	{
		message = whatMessage;

		if(messageText != null)
			messageText.setText(message);
	}


	public final void setProgress(int whatValue)
	{
		progress = whatValue;

		if(progressBar != null)
			progressBar.setProgress(progress);

		if(progressText != null)
			if(!progressFormat.equals(""))
			{
				// The format receives progress first and the maximum second, so "%d of %d" with 5
				// and 100 gives "5 of 100".
				progressText.setText(String.format(progressFormat, progress, maxProgress));
			}
	}


	public final void setProgressFormat(final String whatFormat)
	{
		progressFormat = whatFormat;

		if(progressText == null)
			return;

		// Only an empty format clears the text; a new non-empty format appears on the next
		// setProgress.
		if(progressFormat.equals(""))
			progressText.setText("");
	}


	public final void incrementProgress()
	{
		// Reads the bar's own value, so buildLayout must have run first.
		setProgress(progressBar.getProgress() + 1);
	}


	public final void setProgressDrawable(Drawable whatDrawable)
	{
		progressDrawable = whatDrawable;
	}


	public final void setStyle(int whatStyle)
	{
		style = whatStyle;
	}
}
