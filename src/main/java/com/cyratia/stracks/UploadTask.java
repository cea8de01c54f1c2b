/*
 * Sends one file through a given server connection off the main thread. The progress panel named
 * after the file is built at construction. After upload returns, TaskRunnable 4 is posted to the
 * main thread.
 */
package com.cyratia.stracks;

import net.ServerConnection;

import app.ui.ProgressPanel;
import task.BackgroundTask;

import java.io.File;

/**
 * Uploads a file (kind 1: a waypoint) to the server behind a progress panel, which TaskRunnable 4
 * closes.
 */
final class UploadTask extends BackgroundTask {
    final sTracksRoot root;
    final ServerConnection connection;
    final File file;
    final ProgressPanel progressPanel;

    UploadTask(sTracksRoot root, ServerConnection connection, File file, int kind) {
        this.root = root;
        this.connection = connection;
        this.file = file;
        // The panel is built here, before execute, so it exists on the main thread while the
        // upload runs.
        progressPanel = new ProgressPanel(root);
        progressPanel.setStyle(0);
        progressPanel.setMessage("Hochladen: " + file.getName());
        progressPanel.buildLayout();
    }

    @Override
    public void doInBackground() {
        connection.upload(file);
        // Posted once upload returns, whatever the upload did.
        root.handler.post(new TaskRunnable(4, this));
    }
}
