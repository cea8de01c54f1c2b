/*
 * Gives explorer navigation buttons a pressed color and runs their action on release, chosen by
 * ExplorerNavButton.kind. Kind 0 goes to the parent folder and kind 1 to the root folder. Any
 * other kind returns the current folder path to the caller and closes the explorer.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class ExplorerButtonTouchListener implements View.OnTouchListener
{ final ExplorerButton owner;
  public final boolean onTouch(View v, MotionEvent event)
  { if (event.getAction() == MotionEvent.ACTION_DOWN)
    { v.setBackgroundColor(owner.activity.pressedColor); }
    if (event.getAction() == MotionEvent.ACTION_UP)
    { v.setBackgroundColor(owner.activity.buttonColor);
      ExplorerNavButton nav = (ExplorerNavButton) owner;
      switch (nav.kind)
      { case 0: nav.explorer.openDirectory(nav.explorer.currentDir.getParentFile()); break;
        case 1: nav.explorer.openDirectory(nav.explorer.rootDir); break;
        default: Intent intent = new Intent();
                 intent.putExtra("dir_path", nav.explorer.currentDir.getPath());
                 nav.explorer.setResult(Activity.RESULT_OK, intent);
                 nav.explorer.finish();
      }
    }
    // Because every event is consumed, no click listener on the button runs.
    return true;
  }
  ExplorerButtonTouchListener(ExplorerButton owner) { this.owner = owner; }
}
