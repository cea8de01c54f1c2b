/*
 * Brings a viewer list row into view using a jump followed by a short smooth scroll.
 */
package com.cyratia.share.activity;

final class ListScrollRunnable implements Runnable
{ final FileViewerActivity activity;
  final int position;
  public final void run()
  { int first = activity.listView.getFirstVisiblePosition();
    int target = position;
    // jump close to a far target first, then scroll the rest smoothly
    if (target > first) { if (target > first + 50) { activity.listView.setSelection(target - 50); }  target += 10; }
    if (target < first) { if (target < first - 25) { activity.listView.setSelection(target + 25); }  target -= 5; }
    // Overshooting by 10 rows down or 5 rows up keeps the target clear of the edge. For example,
    // with the first row at 100, row 300 jumps to 250 and then scrolls to 310.
    activity.listView.smoothScrollToPosition(target);
  }
  ListScrollRunnable(FileViewerActivity a, int pos)
  { activity = a;
    position = pos;
  }
}
