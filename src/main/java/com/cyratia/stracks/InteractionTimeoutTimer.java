/*
 * Counts down 15 seconds in one-second ticks, showing the remaining seconds plus a recording or
 * service notice in a text view, then ends the activity.
 */
package com.cyratia.stracks;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;


final class InteractionTimeoutTimer
        extends CountDownTimer {
    final sTracksDialog dialog;
    final TextView countdownView;

    InteractionTimeoutTimer(sTracksDialog dialog, TextView countdownView) {
        super(15000L, 1000L);
        this.dialog = dialog;
        this.countdownView = countdownView;
    }

    @Override
    public final void onFinish() {
        this.dialog.log("FINISH (Interaction Timeout)");
        // The exit command is sent only if the service was started, nothing is recording and the
        // service still runs, so an active recording keeps the service.
        if (this.dialog.serviceStarted && !this.dialog.recording && this.dialog.isServiceRunning()) {
            this.dialog.sendCommand("exit", "", null);
        }
        // Finishes with RESULT_OK and removes the task.
        this.dialog.setResult(Activity.RESULT_OK);
        this.dialog.finishAndRemoveTask();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division floors the seconds, so 14999 ms shows 14.
        String text = "Die App schließt in " + millisUntilFinished / 1000L + " sec.\n";
        if (this.dialog.recording) {
            text = text + "\n" + this.dialog.recordingNotice;
        } else if (this.dialog.serviceStarted) {
            text = text + "\n" + this.dialog.serviceNotice;
        }
        this.countdownView.setText(text);
    }
}
