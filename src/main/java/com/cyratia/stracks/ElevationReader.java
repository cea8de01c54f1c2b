package com.cyratia.stracks;

import app.progress.Srtm3Reader;

import java.io.File;

/**
 * The app's SRTM3 reader: its messages go to the app's log.
 */
final class ElevationReader extends Srtm3Reader {
    final sTracksRoot root;

    ElevationReader(sTracksRoot root, File dir, String baseUrl) {
        super(dir, null, baseUrl);
        this.root = root;
    }

    @Override
    protected void onError(String msg) {
        root.log("SRTM3 error: " + msg);
    }

    @Override
    protected void log(String msg) {
        root.log(msg);
    }
}
