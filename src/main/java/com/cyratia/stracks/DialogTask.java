package com.cyratia.stracks;

import task.BackgroundTask;

/**
 * The work of a dialog off the main thread, closed by TaskRunnable: 3 after a login the server
 * took, the default case for a track reset.
 */
final class DialogTask extends BackgroundTask {
    final Object owner;
    final Object dialog;

    DialogTask(Object owner, Object dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void doInBackground() {
        boolean login = owner instanceof LoginHandler;
        sTracksRoot root = (sTracksRoot) (login ? ((LoginHandler) owner).account : owner);
        if (!login || ((LoginHandler) owner).login())
            root.handler.post(new TaskRunnable(login ? 3 : -1, this));
    }
}
