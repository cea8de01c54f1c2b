/*
 * Handles two unrelated button clicks, chosen by kind. Kind 0 opens a dialog for typing a color
 * picker's color as hex. Any other kind reruns the file viewer's current search or reloads the
 * viewer.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.EditText;

import app.ui.DialogBase;

final class ActionClickListener implements View.OnClickListener
{ public final int kind;
  final Object target;
  public final void onClick(View view)
  { switch (kind)
    { case 0: { ColorPickerActivity picker = (ColorPickerActivity) target;
                DialogBase dlg = new DialogBase(picker, "Color");
                EditText text = dlg.createEditText();
                // Only the low 24 bits are shown, so alpha is dropped: 0xFF3366CC becomes
                // "3366cc".
                text.setText(String.format("%06x", picker.colorView.getColor() & 0xffffff));
                text.setTextSize(20);
                dlg.setContentView(text);
                dlg.setPositiveButton("OK", new ColorInputListener(picker, text));
                dlg.setNegativeButton("Cancel", new ColorDialogListener(picker, 2));
                dlg.setCancelable(false);
                break; }
      // An empty search text means a plain reload that returns to the previous position; otherwise
      // the search runs again.
      default: if (((ViewerController) target).activity.searchText.equals(""))
               { ((ViewerController) target).activity.updateView();
                 ((ViewerController) target).activity.goTo(((ViewerController) target).activity.position - 1); }
               else { ((ViewerController) target).activity.findNext(); }
    }
  }
  public ActionClickListener(int kind, Object target)
  { this.kind = kind;
    this.target = target;
  }
}
