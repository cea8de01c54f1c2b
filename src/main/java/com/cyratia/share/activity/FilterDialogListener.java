/*
 * Handles the cancel button of the viewer's filter dialog (kind 0) and find dialog (other kinds).
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

final class FilterDialogListener implements DialogInterface.OnClickListener
{ public final int kind;
  final FileViewerActivity activity;
  /**
   * For kind 0, cancelling the filter dialog drops the line filter and rebuilds the view.
   */
  public final void onClick(DialogInterface dialog, int whichButton)
  { switch (kind)
    { case 0: activity.lineFilter = null;
              activity.updateView();
              break;
      // Cancelling the find dialog clears the search text and the highlighted row.
      default: activity.searchText = "";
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
