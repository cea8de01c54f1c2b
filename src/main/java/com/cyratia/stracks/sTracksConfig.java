package com.cyratia.stracks;

/**
 * The resets of the reset dialog and the live value of a dragged SeekBar (DelayedUpdate).
 */
abstract class sTracksConfig extends sTracksDialog {
    // read by TaskRunnable 2 when a drag has ended
    boolean busy;

    /** A SeekBar of the HRV dialog at rest: option 0 is the lower limit, 1 the upper one. */
    void apply(int value, int option) {
        if (option == 0)
            hrvLowerLimit = value;
        else
            hrvUpperLimit = value;
        showInfo(format("%s: %d ms", option == 0 ? "Untergrenze" : "Obergrenze", value));
        updateDisplay(false);
    }

    void resetSettings() {
        log("reset settings");
        applySettings(defaults);
        saveSettings();
    }

    void resetColors() {
        trackColor = TRACK_COLOR;
        trackOverlay.setTrackColor(trackColor);
        saveSettings();
    }

    void resetCounters() {
        trackDistance = 0;
        pausedTime = 0;
        saveSettings();
    }
}
