package com.cyratia.share.activity;

final class ListScrollRunnable implements Runnable
{ final FileViewerActivity activity;
  final int position;
  public final void run()
  { int first = activity.listView.getFirstVisiblePosition();
    int _pos = position;
    // jump close to a far target first, then scroll the rest smoothly
    if (_pos > first) { if (_pos > first + 50) { activity.listView.setSelection(_pos - 50); }  _pos += 10; }
    if (_pos < first) { if (_pos < first - 25) { activity.listView.setSelection(_pos + 25); }  _pos -= 5; }
    activity.listView.smoothScrollToPosition(_pos);
  }
  ListScrollRunnable(FileViewerActivity a, int pos)
  { activity = a;
    position = pos;
  }
}
