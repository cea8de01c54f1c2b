package com.cyratia.stracks;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: builds the screen once the start has returned to the main loop (TaskRunnable 5).
 */
public final class sTracksActivity extends sTracksInit {
    // 0 = a normal start; else the launch only closes the app
    int launchMode;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        launchMode = getIntent().getIntExtra("launch_mode", 0);
        handler.post(new TaskRunnable(5, this));
    }

    void finishLaunch(boolean restart) {
        if (restart)
            startActivity(new Intent(this, sTracksActivity.class));
        finish();
    }
}
