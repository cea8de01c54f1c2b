package com.cyratia.share.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

/**
 * The picker's buttons: kind 0 OK returns the colour, 1 Cancel; kind 2 is the hex dialog's Cancel,
 * which keeps the colour; kind 3 is a palette swatch, which takes its colour.
 */
final class ColorDialogListener implements View.OnClickListener, DialogInterface.OnClickListener
{ public final int kind;
  final ColorPickerActivity picker;
  public final void onClick(View view)
  { switch (kind)
    { case 0: picker.setResult(Activity.RESULT_OK, new Intent().putExtra("color", picker.colorView.getColor()));
              picker.finish();
              break;
      case 1: picker.finish();
              break;
      default: picker.selected = view;
               picker.colorView.setColor((Integer) view.getTag());
    }
  }
  public final void onClick(DialogInterface dialog, int whichButton) { }
  ColorDialogListener(ColorPickerActivity picker, int kind)
  { this.kind = kind;
    this.picker = picker;
  }
}
