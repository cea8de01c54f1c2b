/*
 * Wraps a ToneGenerator on the notification stream. Its volume is set when the generator is
 * created, so a new volume needs a new generator.
 */
package com.cyratia.stracks;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The announcement beep at the audio dialog's volume (0 to 1).
 */
final class SoundPlayer {
    ToneGenerator tone;

    SoundPlayer(float volume) {
        setVolume(volume);
    }

    void setVolume(float volume) {
        // The old generator is released before it is replaced.
        if (tone != null)
            tone.release();
        // Scales 0..1 to the generator's range and clamps it. For example, 0.5 gives half of
        // MAX_VOLUME, and 1.5 is cut to MAX_VOLUME.
        tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, Math.max(ToneGenerator.MIN_VOLUME, Math.min(ToneGenerator.MAX_VOLUME, (int) (volume * ToneGenerator.MAX_VOLUME))));
    }

    void beep() {
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
    }
}
