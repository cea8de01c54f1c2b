package com.cyratia.stracks;

import android.view.MotionEvent;
import android.view.View;

/**
 * The map's touch listener: a double tap zooms in at its point (DelayedPostTask); the centre
 * button centres the map on the location (TaskRunnable 10).
 */
final class MapTouchHandler implements View.OnTouchListener, View.OnClickListener {
    final sTracksRoot root;
    long lastDown = -1000;

    MapTouchHandler(sTracksRoot root) {
        this.root = root;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (e.getEventTime() - lastDown < 300)
                new DelayedPostTask(this, (int) e.getX(), (int) e.getY()).execute();
            lastDown = e.getEventTime();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        root.handler.post(new TaskRunnable(10, this));
    }
}
