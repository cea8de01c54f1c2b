package com.cyratia.share.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

/** Gives a button touched under TouchHighlightListener kind 0 its light look back. */
final class HighlightResetRunnable implements Runnable
{ final View view;
  public final void run()
  { view.setBackgroundColor(ColorPickerActivity.BUTTON);
    ((Button) view).setTextColor(Color.BLACK);
  }
  HighlightResetRunnable(TouchHighlightListener listener, View view)
  { this.view = view; }
}
