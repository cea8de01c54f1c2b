/*
 * Runs one of five actions on the owning activity, chosen by mode when the object is built. A
 * dialog button click takes the same switch as a view click, so the object serves as either kind
 * of listener.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.cyratia.share.activity.FileExplorerActivity;
import com.cyratia.share.activity.FileViewerActivity;

import java.io.File;

/**
 * The app's plain buttons: 0 help text, 1 offline tile folder, 2 track reset, 3 stop the exit
 * countdown, 4 a sensor row (opens the sensor dialog for its key).
 */
final class ButtonAction implements View.OnClickListener, DialogInterface.OnClickListener {
    final sTracksRoot owner;
    final int mode;
    final Object arg;

    ButtonAction(sTracksRoot owner, int mode, Object arg) {
        this.owner = owner;
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which dialog button was pressed is ignored, and no view is passed on, since only mode
        // and arg choose the action.
        onClick(null);
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                owner.startActivity(new Intent(owner, FileViewerActivity.class).putExtra("file", ((File) arg).getPath()));
                break;
            case 1:
                // The chosen folder comes back to the owner's activity result under the request
                // code sTracksDialog.PICK_FOLDER.
                owner.startActivityForResult(new Intent(owner, FileExplorerActivity.class), sTracksDialog.PICK_FOLDER);
                break;
            case 2:
                ((sTracksTrack) owner).resetTrack();
                break;
            case 3:
                ((CountDownTimer) arg).cancel();
                break;
            default:
                // Every mode above 3 ends here, so arg must be the sensor key as a String.
                owner.scan.open((String) arg);
        }
    }
}
