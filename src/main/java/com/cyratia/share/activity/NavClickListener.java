/*
 * Handles two viewer buttons: kind 0 goes to the first line, and any other kind opens the viewer's
 * popup menu.
 */
package com.cyratia.share.activity;

import android.view.View;

final class NavClickListener implements View.OnClickListener
{ public final int kind;
  final FileViewerActivity activity;
  public final void onClick(View view)
  { switch (kind)
    { case 0: activity.goTo(0); break;
      default: activity.popupMenu.show(1, 0, 0);
    }
  }
  public NavClickListener(FileViewerActivity activity, int kind)
  { this.kind = kind;
    this.activity = activity;
  }
}
