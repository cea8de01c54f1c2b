package com.cyratia.stracks;

import android.widget.SeekBar;

/**
 * A SeekBar of a dialog: while it is dragged its value is applied each time it rests
 * (BackgroundAction 1), and at the release (BackgroundAction 0).
 */
final class UpdateListener implements SeekBar.OnSeekBarChangeListener {
    final DelayedUpdate update;

    UpdateListener(DelayedUpdate update) {
        this.update = update;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        update.value = progress;
        if (!update.scheduled) {
            update.scheduled = true;
            new BackgroundAction(1, this).execute();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        update.state = 1;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        update.execute();
        new BackgroundAction(0, new UpdateCallback(update)).execute();
    }
}
