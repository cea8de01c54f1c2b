package com.cyratia.stracks;

import android.os.CountDownTimer;
import android.widget.TextView;


final class InteractionTimeoutTimer
        extends CountDownTimer {
    final sTracksDialog dialog;
    final TextView countdownView;

    InteractionTimeoutTimer(sTracksDialog dialog, TextView textView) {
        // Counts down 15 seconds with one-second ticks.
        super(15000L, 1000L);
        this.dialog = dialog;
        this.countdownView = textView;
    }

    @Override
    public final void onFinish() {
        this.dialog.log("FINISH (Interaction Timeout)");
        sTracksDialog sTracksDialog = this.dialog;
        // The service is told to exit only when it was started, is running, and is not recording.
        if (sTracksDialog.serviceStarted && !sTracksDialog.recording && sTracksDialog.isServiceRunning()) {
            sTracksDialog.sendCommand("exit", "", null);
        }
        // Finishes with result -1 and removes the task.
        this.dialog.setResult(-1);
        this.dialog.finishAndRemoveTask();
    }

    @Override
    public final void onTick(long l) {
        // Ticks show whole seconds, e.g. 14999 ms shows 14.
        String text = "Die App schließt in " + l / 1000L + " sec.\n";
        sTracksRoot sTracksRoot = this.dialog;
        if (sTracksRoot.recording) {
            text = text + "\n" + this.dialog.recordingNotice;
        } else if (sTracksRoot.serviceStarted) {
            text = text + "\n" + this.dialog.serviceNotice;
        }
        this.countdownView.setText(text);
    }
}
