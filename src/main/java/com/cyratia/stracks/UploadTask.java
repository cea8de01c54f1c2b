package com.cyratia.stracks;

import net.ServerConnection;

import task.BackgroundTask;

import java.io.File;

/**
 * Uploads a file to the server behind a progress panel; filled by the server issue.
 */
final class UploadTask extends BackgroundTask {
    final Object dialog;
    final ServerConnection connection;
    final File file;
    final int kind;
    Object progressPanel;

    UploadTask(Object dialog, ServerConnection connection, File file, int kind) {
        this.dialog = dialog;
        this.connection = connection;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void doInBackground() {
    }
}
