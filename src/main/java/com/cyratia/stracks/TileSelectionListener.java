package com.cyratia.stracks;

import android.widget.CompoundButton;

/**
 * A level box of the offline tiles dialog: a change recounts the selection (TaskRunnable 7).
 */
final class TileSelectionListener implements CompoundButton.OnCheckedChangeListener {
    final TileDialog tileDialog;

    TileSelectionListener(TileDialog tileDialog) {
        this.tileDialog = tileDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        tileDialog.task.root.handler.post(new TaskRunnable(7, this));
    }
}
