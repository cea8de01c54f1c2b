/*
 * Keeps the viewer's position label and match count label current as the list scrolls.
 */
package com.cyratia.share.activity;

import android.widget.AbsListView;

final class ViewerScrollListener implements AbsListView.OnScrollListener
{ final FileViewerActivity activity;
  public final void onScrollStateChanged(AbsListView view, int scrollState) {}
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  { activity.positionText.setText((firstVisibleItem + visibleItemCount) + " / " + totalItemCount);
    activity.countText.setText("" + activity.matchCount);
  }
  ViewerScrollListener(FileViewerActivity a) { activity = a; }
}
