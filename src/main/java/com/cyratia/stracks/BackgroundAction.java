package com.cyratia.stracks;

import task.BackgroundTask;

/**
 * Background work that ends on the main thread: 0 and 1 apply a SeekBar value once it has rested
 * 300 ms (TaskRunnable 0, 1), 8 restarts the app, 12 updates the track (TaskRunnable 12).
 */
final class BackgroundAction extends BackgroundTask implements Runnable {
    final int mode;
    final Object target;

    BackgroundAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void doInBackground() {
        switch (mode) {
            case 0:
            case 1:
                DelayedUpdate u = mode == 0 ? ((UpdateCallback) target).update : ((UpdateListener) target).update;
                int value;
                do {
                    value = u.value;
                    sleep(mode == 0 ? 0 : 300);
                } while (value != u.value);
                u.owner.handler.post(new TaskRunnable(mode, this));
                break;
            case 8:
                sleep(200);
                ((ConfigOptionsClickListener) target).dialog.handler.post(this);
                break;
            default:
                ((sTracksRoot) target).handler.post(new TaskRunnable(mode, this));
        }
    }

    /** The restart, on the main thread. */
    @Override
    public void run() {
        ((sTracksActivity) ((ConfigOptionsClickListener) target).dialog).finishLaunch(true);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
