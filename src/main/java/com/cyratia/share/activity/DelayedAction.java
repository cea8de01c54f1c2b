/*
 * Runs a deferred UI step: kind 0 scrolls a color picker to its selected swatch, and kind 1
 * refreshes the explorer.
 */
package com.cyratia.share.activity;

final class DelayedAction implements Runnable
{ public final int kind;
  final Object target;
  public final void run()
  { switch (kind)
    { case 0: { int x = (int) (((ColorPickerActivity) target).selected.getLeft() - ((ColorPickerActivity) target).density * 1.5f);
                if (x < 0) { x = 0; }
                ((ColorPickerActivity) target).scroller.smoothScrollTo(x, 0);
                break; }
      case 1: ((DeleteFolderTask) target).activity.refresh(); break;
    }
  }
  public DelayedAction(int kind, Object target)
  { this.kind = kind;
    this.target = target;
  }
}
