package com.cyratia.stracks;

/**
 * The release of a dragged SeekBar: its value is applied at once (BackgroundAction 0).
 */
final class UpdateCallback {
    final DelayedUpdate update;

    UpdateCallback(DelayedUpdate update) {
        this.update = update;
    }
}
