package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

/** OK of the hex dialog: six hex digits give an opaque colour; text that is no hex number keeps the colour. */
final class ColorInputListener implements DialogInterface.OnClickListener
{ final ColorPickerActivity picker;
  final EditText text;
  public final void onClick(DialogInterface dialog, int whichButton)
  { try { picker.colorView.setColor(0xFF000000 | Integer.parseInt(text.getText().toString().trim(), 16)); }
    catch (NumberFormatException e) { }
  }
  ColorInputListener(ColorPickerActivity picker, EditText text)
  { this.picker = picker;
    this.text = text;
  }
}
