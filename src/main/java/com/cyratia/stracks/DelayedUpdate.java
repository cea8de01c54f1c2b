package com.cyratia.stracks;

import task.BackgroundTask;

/**
 * The value of a dragged SeekBar, applied by owner.apply(value, option) once it rests; state is 1
 * while the bar is touched, and execute() (at the release) ends that by TaskRunnable 2.
 */
final class DelayedUpdate extends BackgroundTask {
    final sTracksConfig owner;
    final int option;
    volatile int value;
    int state;
    boolean scheduled;

    DelayedUpdate(sTracksConfig owner, int option) {
        this.owner = owner;
        this.option = option;
    }

    @Override
    public void doInBackground() {
        owner.handler.post(new TaskRunnable(2, this));
    }
}
