/*
 * Applies the OK action of several dialogs, chosen by mode. Mode 0 stores hrv settings, mode 1
 * stores audio and language settings, mode 2 starts track playback in GpsService, and any other
 * mode writes a waypoint from typed coordinates. The first constructor takes generic views; the
 * second always selects mode 2 and stores its widgets in the same fields. Each branch casts the
 * fields to the widget types it expects, so a field's name does not tell what it holds in a given
 * mode.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.service.GpsService;

import geo.Waypoint;
import net.ServerConnection;
import app.ui.DialogBase;
import util.StringBuilderFactory;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    final sTracksDialog dialog;
    final TextView primaryView;
    final Object payload;
    final TextView secondaryView;
    final TextView tertiaryView;
    final View valueView;

    public DialogActionListener(sTracksDialog dialog, TextView firstView, TextView secondView, TextView thirdView, View fourthView, Object o, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.primaryView = firstView;
        this.secondaryView = secondView;
        this.tertiaryView = thirdView;
        this.valueView = fourthView;
        this.payload = o;
    }

    /**
     * Maps speed, accuracy and start text to the secondary, tertiary and value fields, the skip
     * checkbox to primaryView and the file path to payload. This matches the casts in case 2.
     */
    public DialogActionListener(sTracksDialog dialog, EditText speedText, EditText accuracyText, EditText startText, CheckBox skipBox, String file) {
        this.mode = 2;
        this.dialog = dialog;
        this.secondaryView = speedText;
        this.tertiaryView = accuracyText;
        this.valueView = startText;
        this.primaryView = skipBox;
        this.payload = file;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.mode) {
            case 0: {
                sTracksConfig config = (sTracksConfig) this.dialog;
                // The reset command carries the current hrvSensorId, formatted as a decimal, and
                // is sent before any new value is read from the dialog.
                config.sendCommand("ant_reset_hrv", config.format("%d", config.hrvSensorId), null);
                ((sTracksConfig) this.dialog).hrvEnabled = ((CheckBox) this.primaryView).isChecked();
                ((sTracksConfig) this.dialog).hrvMode = 0;
                // The later check wins. With both boxes checked hrvMode ends as 2, and with
                // neither it stays 0.
                if (((CheckBox) this.secondaryView).isChecked()) {
                    ((sTracksConfig) this.dialog).hrvMode = 1;
                }
                if (((CheckBox) this.tertiaryView).isChecked()) {
                    ((sTracksConfig) this.dialog).hrvMode = 2;
                }
                ((sTracksConfig) this.dialog).hrvLowerLimit = ((SeekBar) this.valueView).getProgress();
                ((sTracksConfig) this.dialog).hrvUpperLimit = ((SeekBar) this.payload).getProgress();
                ((sTracksConfig) this.dialog).saveSettings();
                ((sTracksConfig) this.dialog).updateDisplay(true);
                break;
            }
            case 1: {
                ((sTracksConfig) this.dialog).ttsEnabled = ((CheckBox) this.primaryView).isChecked();
                ((sTracksConfig) this.dialog).beepEnabled = ((CheckBox) this.secondaryView).isChecked();
                sTracksConfig config = (sTracksConfig) this.dialog;
                // Speech is chosen only when textToSpeech is non-null and enabled. Otherwise beeps
                // give audioMode 1, and neither gives 0. For example, ttsEnabled true with a null
                // textToSpeech and beeps off yields 0.
                if (config.textToSpeech != null && config.ttsEnabled) {
                    config.audioMode = 2;
                } else if (config.beepEnabled) {
                    config.audioMode = 1;
                } else {
                    config.audioMode = 0;
                }
                config.soundVolume = config.parseFloat(((EditText) this.tertiaryView).getText(), ((sTracksConfig) this.dialog).soundVolume);
                sTracksRoot root = (sTracksConfig) this.dialog;
                root.soundPlayer.setVolume(root.soundVolume);
                sTracksConfig config2 = (sTracksConfig) this.dialog;
                config2.announceInterval = config2.parseFloat(((EditText) this.valueView).getText(), ((sTracksConfig) this.dialog).announceInterval);
                // Here the language radio ids start at 3000, unlike the 4000 offset in the config
                // dialog's language group. For example, id 3002 selects LANGUAGES[2]. The chosen
                // language is both stored and passed to showInfo.
                int index = ((RadioGroup) this.payload).getCheckedRadioButtonId() - 3000;
                sTracksConfig config3 = (sTracksConfig) this.dialog;
                config3.showInfo(config3.language = sTracksRoot.LANGUAGES[index]);
                // Unlike mode 0, this branch dismisses the dialog before saving and redrawing.
                dialogInterface.dismiss();
                ((sTracksConfig) this.dialog).saveSettings();
                ((sTracksConfig) this.dialog).updateDisplay(true);
                break;
            }
            case 2: {
                float speed = this.dialog.parseFloat(((EditText) this.secondaryView).getText(), 1.0f);
                float accuracy = this.dialog.parseFloat(((EditText) this.tertiaryView).getText(), 5.0f);
                // parseInt receives its literal 0 as the first argument, whereas parseFloat takes
                // its literal after the text.
                int start = this.dialog.parseInt(0, ((EditText) this.valueView).getText());
                boolean skip = ((CheckBox) this.primaryView).isChecked();
                this.dialog.log(StringBuilderFactory.create("play: file = ").append((String) this.payload).append("  speed = ").append(speed).toString());
                sTracksDialog sTracksDialog = this.dialog;
                String pathToFile = (String) this.payload;
                // The service is started through the dialog with an intent built on appContext,
                // carrying cmd play plus the five values as extras.
                Intent intent = new Intent(sTracksDialog.appContext, GpsService.class);
                intent.putExtra("cmd", "play");
                intent.putExtra("skip", skip);
                intent.putExtra("file", pathToFile);
                intent.putExtra("speed", speed);
                intent.putExtra("start", start);
                intent.putExtra("accuracy", accuracy);
                sTracksDialog.startService(intent);
                break;
            }
            default: {
                String string = ((EditText) this.primaryView).getText().toString();
                // The second field is read as longitude and the third as latitude. Each is parsed
                // as a float and widened to double, so the typed values keep only float precision,
                // about seven significant digits.
                double longitude = this.dialog.parseFloat(((EditText) this.secondaryView).getText(), 0.0f);
                double latitude = this.dialog.parseFloat(((EditText) this.tertiaryView).getText(), 0.0f);
                double altitude = this.dialog.parseFloat(((EditText) this.valueView).getText(), 0.0f);
                // Zero or negative altitude is rejected with a message, and nothing is saved.
                if (altitude <= 0.0) {
                    this.dialog.showMessage("Bitte eine Höhe angeben.");
                } else {
                    Location location = new Location("gps");
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    location.setAltitude(altitude);
                    sTracksDialog sTracksDialog = this.dialog;
                    // Day and time are formatted from one Date, so the waypoint's two fields
                    // describe the same instant.
                    Date date = new GregorianCalendar().getTime();
                    String day = StringBuilderFactory.formatDate("yyyy-MM-dd", date);
                    String time = StringBuilderFactory.formatDate("HH:mm:ss", date);
                    Waypoint waypoint = new Waypoint(string, day, time, location.getLongitude(), location.getLatitude(), location.getAltitude());
                    // The typed name plus .wpt becomes the file name in waypointDir, so reusing a
                    // name targets the same file.
                    File waypointFile = new File(sTracksDialog.waypointDir, StringBuilderFactory.concat(string, ".wpt"));
                    waypoint.write(waypointFile);
                    // Upload happens only when an account name is set. It connects to serverHost
                    // on port 9667 with the stored client id and credentials, and runs UploadTask
                    // in mode 1 on the written file.
                    if (!sTracksDialog.accountName.equals("")) {
                        ServerConnection connection = new ServerConnection(sTracksDialog, sTracksDialog.connectionHandler);
                        connection.setHost(sTracksDialog.serverHost);
                        connection.setPort(9667);
                        connection.setClientId(sTracksDialog.clientId);
                        connection.setUser(sTracksDialog.accountName);
                        connection.setPassword(sTracksDialog.accountPassword);
                        new UploadTask(sTracksDialog, connection, waypointFile, 1).execute();
                    }
                    // A waypoint named exactly Home becomes the home location on the root and the
                    // overlay instead of a regular waypoint marker.
                    if (string.equals("Home")) {
                        sTracksRoot root = this.dialog;
                        root.homeLocation = location;
                        root.trackOverlay.setHome(location);
                    } else {
                        this.dialog.trackOverlay.addWaypoint(waypoint.getLongitude(), waypoint.getLatitude(), true);
                    }
                    // Here payload is the waypoint dialog. It is dismissed only on this path;
                    // after the altitude message it stays open.
                    this.dialog.mapView.postInvalidate();
                    ((DialogBase) this.payload).dismiss();
                }
            }
        }
    }
}
