package com.cyratia.stracks;

import android.location.Location;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import app.ui.ProgressPanel;

import java.util.Locale;

/**
 * The track: each location extends it on the map, gets its SRTM3 elevation and may be announced.
 */
abstract class sTracksTrack extends sTracksAccount implements TextToSpeech.OnInitListener {
    int announced;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int status) {
        // Without a speech engine the audio dialog falls back to beeps.
        if (status != TextToSpeech.SUCCESS)
            textToSpeech = null;
    }

    @Override
    void onLocation(Location loc) {
        if (currentLocation != null) {
            trackDistance += currentLocation.distanceTo(loc);
            // standing still (under 1 km/h) since the location before counts as a pause
            if (loc.getSpeed() * 3.6 < 1)
                pausedTime += loc.getTime() - currentLocation.getTime();
        }
        currentLocation = lastLocation = loc;
        elevationValue = elevation.smoothedElevation(loc);
        trackOverlay.addLocation(loc);
        mapView.postInvalidate();
        // one announcement each announceInterval km
        int n = announceInterval > 0 ? (int) (trackDistance / 1000 / announceInterval) : 0;
        if (n > announced) {
            Locale locale = Locale.forLanguageTag(language);
            if (audioMode == 2 && textToSpeech != null) {
                textToSpeech.setLanguage(locale);
                textToSpeech.speak(String.format(locale, "%.1f km", n * announceInterval), TextToSpeech.QUEUE_FLUSH, null, "km");
            } else if (audioMode == 1)
                soundPlayer.beep();
        }
        announced = n;
    }

    /** The track reset dialog's OK: the work ends in TaskRunnable's default case. */
    void resetTrack() {
        elevation.reset();
        trackDistance = 0;
        announced = 0;
        ProgressPanel panel = new ProgressPanel(this);
        panel.setStyle(0);
        panel.setMessage("Spur wird zurückgesetzt ...");
        panel.buildLayout();
        new DialogTask(this, panel).execute();
    }
}
