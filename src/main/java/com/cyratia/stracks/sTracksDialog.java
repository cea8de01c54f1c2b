/*
 * Builds the options menu and, for each menu item, a form dialog whose fields are prefilled from
 * the current settings and handed to a listener that applies them on OK. Forms are assembled with
 * small helpers that stack labels, check boxes, text fields, radio groups and seek bars in one
 * vertical column wrapped in a scroll view. Items that need another activity (track file, colour)
 * start it for a result, and onActivityResult picks the follow-up by request code. buttons() gives
 * a form an Abbrechen button without a listener and an OK button with the form's listener.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.share.activity.ColorPickerActivity;
import com.cyratia.share.activity.FileExplorerActivity;

import app.ui.DialogBase;

import java.io.File;
import java.util.Arrays;

/**
 * The app's menu and the dialogs it opens; their buttons go to the listeners of this package.
 */
abstract class sTracksDialog extends sTracksLayout {
    /**
     * Menu item ids are the indexes into this array, so reordering it changes which case in
     * onOptionsItemSelected handles each entry; Beenden, at 14, has no case of its own and reaches
     * the default branch.
     */
    static final String[] MENU = {"Einstellungen", "Kartenoptionen", "Neustart", "HRV", "Audio", "Wiedergabe",
            "Wegpunkt", "Zurücksetzen", "Auto-Verbinden", "Spur zurücksetzen", "Seitenlayout", "Spurfarbe", "Offline-Kacheln",
            "Anmelden", "Beenden"};
    /**
     * Parallel to LANGUAGES: the label at index i selects the code at index i.
     */
    static final String[] LANGUAGE_NAMES = {"Deutsch", "English", "Français"};
    /**
     * Request codes for startActivityForResult; onActivityResult treats any code other than
     * PICK_TRACK and PICK_FOLDER as a colour result.
     */
    static final int PICK_TRACK = 1, PICK_FOLDER = 2, PICK_COLOR = 3;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id and order are both the index, so the menu shows the entries in array order.
        for (int i = 0; i < MENU.length; i++)
            menu.add(Menu.NONE, i, i, MENU[i]);
        // the sensor dialogs (ids 20 to 24), before Beenden
        for (int i = 0; i < KEYS.length; i++)
            menu.add(Menu.NONE, 20 + i, 13, SENSOR_NAMES[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh column for the form, built for every item even where the case shows no form.
        LinearLayout c = column();
        switch (item.getItemId()) {
            case 0:
                // Each radio group gets its own id base (1000, 2000, 3000, 4000), so the button
                // ids of the four groups stay distinct within the dialog; the trailing number of
                // the listener (0, 1, 2) differs per dialog.
                RadioGroup server = radios(c, "Server", SERVER_NAMES, SERVER_HOSTS, 1000, serverHost);
                RadioGroup mode = radios(c, "Anzeige", DISPLAY_MODES, DISPLAY_MODES, 2000, displayMode);
                RadioGroup colours = radios(c, "Farben", THEMES, THEMES, 3000, theme);
                RadioGroup lang = radios(c, "Sprache", LANGUAGE_NAMES, LANGUAGES, 4000, language);
                buttons(dialog("Einstellungen", c), new ConfigOptionsClickListener(this, server, mode, colours, lang, 0));
                break;
            case 1:
                CheckBox offline = check(c, "Offline-Karten", useOfflineMaps);
                CheckBox track = check(c, "Spur", showTrack), points = check(c, "Wegpunkte", showWaypoints);
                CheckBox scale = check(c, "Maßstab", showScale);
                TextView folder = label(c, "Kartenordner:  " + (offlineTileDir == null ? "-" : offlineTileDir.getPath()));
                // The folder line itself is clickable and hands code 1 to ButtonAction; it shows -
                // while no offline folder is set.
                folder.setOnClickListener(new ButtonAction(this, 1, null));
                buttons(dialog("Kartenoptionen", c), new ConfigOptionsClickListener(this, offline, track, points, scale, 1));
                break;
            case 2:
                // The two destructive boxes start unchecked and only the restart box starts
                // checked; the dialog itself is passed to the listener too.
                CheckBox config = check(c, "Einstellungen löschen", false), sensors = check(c, "Sensoren vergessen", false);
                CheckBox restart = check(c, "App neu starten", true);
                DialogBase d = dialog("Neustart", c);
                buttons(d, new ConfigOptionsClickListener(this, config, sensors, restart, d, 2));
                break;
            case 3:
                CheckBox hrv = check(c, "HRV anzeigen", hrvEnabled);
                // Two separate boxes stand for hrvMode 1 and 2; when hrvMode is 0 neither is
                // checked.
                CheckBox mode1 = check(c, "Modus 1", hrvMode == 1), mode2 = check(c, "Modus 2", hrvMode == 2);
                // The limits use seek bars of range 0 to 200 (see seekBar); option 0 for the lower
                // and 1 for the upper limit is passed on to DelayedUpdate.
                SeekBar lower = seekBar(c, "Untergrenze (ms)", hrvLowerLimit, 0);
                SeekBar upper = seekBar(c, "Obergrenze (ms)", hrvUpperLimit, 1);
                buttons(dialog("HRV", c), new DialogActionListener(this, hrv, mode1, mode2, lower, upper, 0));
                break;
            case 4:
                CheckBox speech = check(c, "Sprachausgabe", ttsEnabled), beep = check(c, "Signalton", beepEnabled);
                // Numbers are shown with one decimal through format, which uses Locale.US, so the
                // field holds a point, as in 0.8, that parseFloat accepts back.
                EditText volume = edit(c, "Lautstärke (0 bis 1)", format("%.1f", soundVolume));
                EditText interval = edit(c, "Ansage alle ... km", format("%.1f", announceInterval));
                // Base 3000 is reused here; this group sits in a different dialog from the
                // settings one, so its ids do not meet the colour group's.
                RadioGroup speak = radios(c, "Sprache", LANGUAGE_NAMES, LANGUAGES, 3000, language);
                buttons(dialog("Audio", c), new DialogActionListener(this, speech, beep, volume, interval, speak, 1));
                break;
            case 5:
                // Only .gpx files are offered, read-only; the chosen path returns in
                // onActivityResult as PICK_TRACK.
                Intent pick = new Intent(this, FileExplorerActivity.class).putExtra("extensions", new String[]{".gpx"});
                startActivityForResult(pick.putExtra("writable", false), PICK_TRACK);
                break;
            case 6:
                // Prefills the waypoint with the last fix, or the map centre before any fix;
                // longitude and latitude get six decimals and altitude whole metres.
                Location l = currentLocation != null ? currentLocation : mapView.getCenter();
                EditText name = edit(c, "Name", "");
                EditText lon = edit(c, "Länge", format("%.6f", l.getLongitude()));
                EditText lat = edit(c, "Breite", format("%.6f", l.getLatitude()));
                EditText alt = edit(c, "Höhe (m)", format("%.0f", l.getAltitude()));
                d = dialog("Wegpunkt", c);
                buttons(d, new DialogActionListener(this, name, lon, lat, alt, d, 3));
                break;
            case 7:
            case 8:
                // Both items share one form of five boxes: item 7 lists what to reset, item 8
                // lists the sensors. Only item 8 prechecks a box, from the sensor's AutoConnect
                // field read by reflection, so the loop relies on KEYS having five entries.
                String[] boxes = item.getItemId() == 7
                        ? new String[]{"Einstellungen", "Spurfarbe", "Zähler", "Heimatposition", "Seitenlayout"} : SENSOR_NAMES;
                CheckBox[] b = new CheckBox[5];
                for (int i = 0; i < 5; i++)
                    b[i] = check(c, boxes[i], item.getItemId() == 8 && (boolean) field(KEYS[i] + "AutoConnect"));
                // The listener's mode is the item id minus 7: 0 for the reset and 1 for
                // auto-connect. The cast needs the running activity to be an sTracksConfig.
                buttons(dialog(MENU[item.getItemId()], c), new ResetOptionsClickListener((sTracksConfig) this,
                        b[0], b[1], b[2], b[3], b[4], item.getItemId() - 7));
                break;
            case 9:
                // A plain confirmation whose OK hands code 2 to ButtonAction.
                d = new DialogBase(this, "Spur zurücksetzen");
                d.setMessage("Die Spur wird gelöscht.");
                buttons(d, new ButtonAction(this, 2, null));
                break;
            case 10:
                new SpinnerDialog(this);
                break;
            case 11:
                startActivityForResult(new Intent(this, ColorPickerActivity.class).putExtra("color", trackColor), PICK_COLOR);
                break;
            case 12:
                new TileDialog(this);
                break;
            case 13:
                ((sTracksAccount) this).showLogin();
                break;
            case 20: case 21: case 22: case 23: case 24:
                // Ids 20 to 24 map back to KEYS[0] to KEYS[4], the same order as SENSOR_NAMES used
                // for their titles.
                scan.open(KEYS[item.getItemId() - 20]);
                break;
            default:
                // Beenden and any unmatched id: a text-only dialog without OK; the timer gets the
                // text view, and Abbrechen passes the same timer to ButtonAction with code 3.
                d = new DialogBase(this, "Beenden");
                TextView text = d.createTextView();
                text.setTextSize(18);
                d.setContentView(text);
                InteractionTimeoutTimer timer = new InteractionTimeoutTimer(this, text);
                d.setNegativeButton("Abbrechen", new ButtonAction(this, 3, timer));
                timer.start();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // A cancelled picker or a missing result intent changes nothing.
        if (result != RESULT_OK || data == null)
            return;
        if (request == PICK_TRACK) {
            LinearLayout c = column();
            // Replay defaults: speed factor 1, accuracy 5 m, start at point 0, waits kept; the
            // picked file path goes along to the listener.
            EditText speed = edit(c, "Tempo (Faktor)", "1"), accuracy = edit(c, "Genauigkeit (m)", "5");
            EditText start = edit(c, "Startpunkt", "0");
            CheckBox skip = check(c, "Ohne Wartezeiten", false);
            buttons(dialog("Wiedergabe", c), new DialogActionListener(this, speed, accuracy, start, skip, data.getStringExtra("file_path")));
        } else if (request == PICK_FOLDER) {
            // The folder is stored and the map refreshed at once, though refreshMap uses this
            // folder only while offline maps are on.
            offlineTileDir = new File(data.getStringExtra("dir_path"));
            saveSettings();
            refreshMap();
        } else {
            // Any other request is taken as the colour picker; without a colour extra the current
            // colour is kept.
            trackColor = data.getIntExtra("color", trackColor);
            trackOverlay.setTrackColor(trackColor);
            saveSettings();
            new BackgroundAction(12, this).execute();
        }
    }

    LinearLayout column() {
        LinearLayout c = new LinearLayout(this);
        c.setOrientation(LinearLayout.VERTICAL);
        return c;
    }

    DialogBase dialog(String title, View content) {
        DialogBase d = new DialogBase(this, title);
        // The scroll view lets long forms, such as the settings one, scroll on small screens.
        ScrollView s = new ScrollView(this);
        s.addView(content);
        d.setContentView(s);
        return d;
    }

    void buttons(DialogBase d, android.content.DialogInterface.OnClickListener ok) {
        // Abbrechen gets no listener; the dialog's work is done by the OK listener.
        d.setNegativeButton("Abbrechen", null);
        d.setPositiveButton("OK", ok);
    }

    TextView label(LinearLayout c, String text) {
        TextView t = new TextView(this);
        t.setText(text);
        // The 12 px top padding separates a label from the control above it.
        t.setPadding(0, 12, 0, 0);
        c.addView(t);
        return t;
    }

    CheckBox check(LinearLayout c, String text, boolean on) {
        CheckBox b = new CheckBox(this);
        b.setText(text);
        b.setChecked(on);
        c.addView(b);
        return b;
    }

    EditText edit(LinearLayout c, String text, String value) {
        label(c, text);
        EditText e = new EditText(this);
        e.setSingleLine(true);
        e.setText(value);
        c.addView(e);
        return e;
    }

    /** Radio buttons with ids from base; the one of value (in values) is checked. */
    RadioGroup radios(LinearLayout c, String text, String[] labels, String[] values, int base, String value) {
        label(c, text);
        RadioGroup g = new RadioGroup(this);
        for (int i = 0; i < labels.length; i++) {
            RadioButton b = new RadioButton(this);
            b.setId(base + i);
            b.setText(labels[i]);
            g.addView(b);
        }
        // indexOf gives -1 when value is not in values, and Math.max turns that into the first
        // button. Example: language en with base 4000 is index 1, so button 4001 is checked; an
        // unknown code checks 4000. labels and values must be parallel.
        g.check(base + Math.max(0, Arrays.asList(values).indexOf(value)));
        c.addView(g);
        return g;
    }

    SeekBar seekBar(LinearLayout c, String text, int value, int option) {
        label(c, text);
        SeekBar s = new SeekBar(this);
        // Limits range 0 to 200; setProgress clamps a stored value above 200 to the end of the
        // bar.
        s.setMax(200);
        s.setProgress(value);
        // Moves reach a DelayedUpdate for this option through UpdateListener; the cast needs the
        // activity to be an sTracksConfig.
        s.setOnSeekBarChangeListener(new UpdateListener(new DelayedUpdate((sTracksConfig) this, option)));
        c.addView(s);
        return s;
    }
}
