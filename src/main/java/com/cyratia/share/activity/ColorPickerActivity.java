/*
 * Builds a colour picker from three parts: a large ColorView showing the current colour, a
 * horizontally scrolling palette of 42 swatches, and a bar of Hex, Cancel and OK buttons. Tapping
 * a swatch sends it to ColorDialogListener kind 3, which sets colorView and the selected field. OK
 * returns colorView's colour as the extra "color".
 */
package com.cyratia.share.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

/** Picks a colour (extra "color" in and, on OK, out) from a palette or as hex digits. */
public class ColorPickerActivity extends FragmentActivity
{ static final int BUTTON = 0xFFD0D0D0;
  ColorView colorView;
  View selected;
  float density;
  HorizontalScrollView scroller;

  @Override
  protected void onCreate(Bundle state)
  { super.onCreate(state);
    density = getResources().getDisplayMetrics().density;
    // The incoming colour defaults to red; size is 48 dp in pixels, so 96 px at density 2.
    int color = getIntent().getIntExtra("color", Color.RED), size = (int) (48 * density);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(0xFFF0F0F0);
    colorView = new ColorView(this);
    colorView.setColor(color);
    // Height 0 with weight 1 gives the colour view all the height that the palette and button bar
    // leave.
    layout.addView(colorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    scroller = new HorizontalScrollView(this);
    LinearLayout palette = new LinearLayout(this);
    // 12 hues bright, pale and dark, then six greys from black to white
    for (int i = 0; i < 42; i++)
    { int c = i < 36 ? Color.HSVToColor(new float[] { i % 12 * 30, i < 24 ? 1f : 0.5f, i < 12 || i >= 24 ? 1f : 0.6f })
                     : 0xFF000000 | 0x333333 * (i - 36);
      // For example, i = 13 is hue 30 at saturation 1 and value 0.6, i = 36 is black, and i = 41
      // is 0x333333 × 5 = white. Each swatch keeps its colour as its tag, which the click listener
      // reads back.
      View swatch = new View(this);
      swatch.setBackgroundColor(c);
      swatch.setTag(c);
      swatch.setOnClickListener(new ColorDialogListener(this, 3));
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
      lp.setMargins(size / 8, size / 8, size / 8, size / 8);
      palette.addView(swatch, lp);
      // The swatch equal to the incoming colour becomes selected; the default red matches swatch 0
      // (hue 0, saturation 1, value 1).
      if (c == color) { selected = swatch; }
    }
    // When no swatch matches, the first one stands as selected.
    if (selected == null) { selected = palette.getChildAt(0); }
    scroller.addView(palette);
    layout.addView(scroller);
    LinearLayout bar = new LinearLayout(this);
    FileExplorerActivity.button(this, bar, "Hex", BUTTON, 0, new ActionClickListener(0, this));
    FileExplorerActivity.button(this, bar, "Cancel", BUTTON, 0, new ColorDialogListener(this, 1));
    FileExplorerActivity.button(this, bar, "OK", BUTTON, 0, new ColorDialogListener(this, 0));
    layout.addView(bar);
    setContentView(layout);
    // The action is posted to the scroller's queue, so it runs only after onCreate has returned
    // and the content view is set.
    scroller.post(new DelayedAction(0, this));
  }
}
