package com.cyratia.stracks;

import task.BackgroundTask;

/**
 * Waits 100 ms in the background, then posts mode 11 to the main handler to zoom in at the stored
 * position.
 */
final class DelayedPostTask extends BackgroundTask {
    final int delayMode;
    final int index;
    final MapTouchHandler owner;

    DelayedPostTask(MapTouchHandler owner, int x, int y) {
        this.owner = owner;
        this.delayMode = x;
        this.index = y;
    }

    @Override
    public final void doInBackground() {
        long l = 100L;
        try {
            Thread.sleep(l);
        }
        catch (InterruptedException interruptedException) {
        }
        this.owner.root.handler.post(new TaskRunnable(11, this));
    }
}
