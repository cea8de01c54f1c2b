package com.cyratia.stracks;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: its start ends by building the screen (TaskRunnable 5).
 */
public final class sTracksActivity extends sTracksInit {
    // 0 = a normal start; else the launch only closes the app
    int launchMode;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        new TaskRunnable(5, this).run();
    }

    void finishLaunch(boolean restart) {
        if (restart)
            startActivity(new Intent(this, sTracksActivity.class));
        finish();
    }
}
