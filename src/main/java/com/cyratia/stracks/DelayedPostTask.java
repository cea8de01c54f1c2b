/*
 * Waits about 100 ms in a background task, ignoring interruption, and then posts TaskRunnable mode
 * 11 to the root's handler. Mode 11 centres the map one zoom level closer on the saved screen
 * point x, y.
 */
package com.cyratia.stracks;

import task.BackgroundTask;

final class DelayedPostTask extends BackgroundTask {
    final int x;
    final int y;
    final MapTouchHandler owner;

    DelayedPostTask(MapTouchHandler owner, int x, int y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void doInBackground() {
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException interruptedException) {
        }
        this.owner.root.handler.post(new TaskRunnable(11, this));
    }
}
