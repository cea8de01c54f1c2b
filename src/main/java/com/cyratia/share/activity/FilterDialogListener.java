package com.cyratia.share.activity;

import android.content.DialogInterface;

final class FilterDialogListener implements DialogInterface.OnClickListener
{ public final int kind;
  final FileViewerActivity activity;
  public final void onClick(DialogInterface dialog, int whichButton)
  { switch (kind)
    { case 0: activity.pending = null;
              activity.updateView();
              break;
      // Cancelling the find dialog clears the filter and the highlighted row.
      default: activity.filter = "";
               activity.selectedIndex = -1;
               activity.adapter.notifyDataSetChanged();
               break;
    }
  }
  public FilterDialogListener(FileViewerActivity activity, int kind)
  { this.kind = kind;
    this.activity = activity;
  }
}
