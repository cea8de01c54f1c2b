/*
 * Turns the viewer's lines into monospaced TextViews, reusing a recycled row when the list offers
 * one, and paints the row at the activity's selectedIndex yellow.
 */
package com.cyratia.share.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** The viewer's lines; the selectedIndex row is highlighted. */
final class LineAdapter extends ArrayAdapter<String>
{ final FileViewerActivity activity;
  public final View getView(int i, View v, ViewGroup parent)
  { TextView t = (TextView) v;
    if (t == null)
    { t = new TextView(activity);
      t.setTextSize(15);
      t.setTypeface(Typeface.MONOSPACE);
      t.setTextColor(0xFF202020);
      t.setPadding(8, 2, 8, 2); }
    t.setText(getItem(i));
    // The background is set on every call because a recycled row may still carry the highlight of
    // the line it showed before.
    t.setBackgroundColor(i == activity.selectedIndex ? 0xFFFFE070 : Color.TRANSPARENT);
    return t;
  }
  LineAdapter(FileViewerActivity a)
  { super(a, 0);
    activity = a;
  }
}
