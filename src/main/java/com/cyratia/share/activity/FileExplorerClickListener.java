/*
 * Handles the file explorer's button clicks: action 0 moves the listing up to the parent
 * directory, and every other action value sends message 1 through the activity's handler.
 */
package com.cyratia.share.activity;

import android.view.View;

import java.io.File;

final class FileExplorerClickListener implements View.OnClickListener {
    public final int action;
    final FileExplorerActivity activity;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // go up one level, but not above the root directory
                File parent = activity.currentDir.getParentFile();
                if(parent!=null) {
                    // The root is recognised by name only, so a directory whose name equals
                    // rootName is never left, even when it has a parent.
                    if(!activity.currentDir.getName().equals(activity.rootName)) {
                        activity.openDirectory(parent);
                    }
                }
                break;
            }
            default: {
                activity.handler.send(1, 0, 0);
                break;
            }
        }
    }

    public FileExplorerClickListener(FileExplorerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
