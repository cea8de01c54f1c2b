/*
 * Base for the explorer's flat navigation buttons, styled from the activity's colors. Its touch
 * listener casts every instance to ExplorerNavButton, so subclasses must be of that type.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.widget.Button;

abstract class ExplorerButton extends Button
{ final FileExplorerActivity activity;
  ExplorerButton(FileExplorerActivity activity, Context context, String text)
  { super(context);
    this.activity = activity;
    super.setBackgroundColor(activity.buttonColor);
    super.setTextColor(activity.buttonTextColor);
    super.setText(text);
    super.setTextSize(19);
    super.setOnTouchListener(new ExplorerButtonTouchListener(this));
  }
}
