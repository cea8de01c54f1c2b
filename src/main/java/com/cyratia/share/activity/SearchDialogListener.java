package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

/** OK of the viewer's Filter (kind 0: keep the lines holding the text) and Find (kind 1) dialogs. */
final class SearchDialogListener implements DialogInterface.OnClickListener
{ public final int kind;
  final FileViewerActivity activity;
  final EditText text;
  public final void onClick(DialogInterface dialog, int whichButton)
  { switch (kind)
    { case 0: activity.lineFilter = text.getText().toString();
              activity.updateView();
              break;
      default: activity.searchText = text.getText().toString();
               activity.findNext();
    }
  }
  SearchDialogListener(FileViewerActivity activity, EditText text, int kind)
  { this.kind = kind;
    this.activity = activity;
    this.text = text;
  }
}
