/*
 * Keeps the picked colour in a field and paints it as its background; setColor updates both
 * together.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.view.View;

/** Shows the picker's colour. */
final class ColorView extends View
{ int color;
  ColorView(Context context) { super(context); }
  final int getColor() { return color; }
  final void setColor(int c)
  { color = c;
    setBackgroundColor(c);
  }
}
