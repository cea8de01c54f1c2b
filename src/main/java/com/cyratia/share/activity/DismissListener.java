/*
 * Refreshes the explorer list when its dialog button is pressed. Every kind does the same thing,
 * so kind only tells which dialog created the listener.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{ public final int kind;
  final FileExplorerActivity activity;
  public final void onClick(DialogInterface dialog, int whichButton)
  { switch (kind)
    { case 0: activity.refresh();
              break;
      case 1: activity.refresh();
              break;
      case 2: activity.refresh();
              break;
      default: activity.refresh();
    }
  }
  public DismissListener(FileExplorerActivity activity, int kind)
  { this.kind = kind;
    this.activity = activity;
  }
}
