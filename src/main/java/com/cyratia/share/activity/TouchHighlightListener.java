/*
 * Colors a view while it is touched, with colors chosen by kind. Kind 0 uses a fixed gray with
 * white text and hands the view to HighlightResetRunnable after 500 ms. Kind 1 uses the explorer's
 * pressed and normal colors, and other kinds use the viewer's.
 */
package com.cyratia.share.activity;

import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

final class TouchHighlightListener implements View.OnTouchListener
{ public final int kind;
  final FragmentActivity activity;
  public TouchHighlightListener(FragmentActivity activity, int kind)
  { this.kind = kind;
    this.activity = activity;
  }
  /**
   * Kind 0 casts the view to Button, so that kind may only be attached to buttons.
   */
  public final boolean onTouch(View v, MotionEvent event)
  { switch (kind)
    { case 0: if (event.getAction() == MotionEvent.ACTION_DOWN)
              { v.setBackgroundColor(0xFF707070);
                ((Button) v).setTextColor(Color.WHITE);
                new Handler().postDelayed(new HighlightResetRunnable(this, v), 500); }
              break;
      case 1: if (event.getAction() == MotionEvent.ACTION_DOWN)
              { v.setBackgroundColor(((FileExplorerActivity) activity).pressedColor); }
              else { if (event.getAction() == MotionEvent.ACTION_UP)
                     { v.setBackgroundColor(((FileExplorerActivity) activity).normalColor); }
                   } 
              break;
      default: if (event.getAction() == MotionEvent.ACTION_DOWN)
               { v.setBackgroundColor(((FileViewerActivity) activity).pressedColor); }
               else { if (event.getAction() == MotionEvent.ACTION_UP)
                      { v.setBackgroundColor(((FileViewerActivity) activity).normalColor); }
                    } 
    } 
    // Returning false leaves the event unconsumed, so the view's own click handling still runs.
    return false;
  }
}
