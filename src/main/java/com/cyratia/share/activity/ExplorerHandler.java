/*
 * Runs explorer work on the main looper. send queues a message with two int arguments;
 * handleMessage acts only on what 1, showing the activity's popup menu.
 */
package com.cyratia.share.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The explorer's main-thread handler; message 1 opens the options popup. */
final class ExplorerHandler extends Handler
{ final FileExplorerActivity activity;
  public final void handleMessage(Message msg)
  { if (msg.what == 1) { activity.popupMenu.show(1, 0, 0); }
  }
  final void send(int what, int arg1, int arg2) { sendMessage(obtainMessage(what, arg1, arg2)); }
  ExplorerHandler(FileExplorerActivity a)
  { super(Looper.getMainLooper());
    activity = a;
  }
}
