/*
 * Applies the choices of one of several settings dialogs when a button is clicked, with mode
 * selecting which dialog's views are read. Mode 0 maps four radio groups to server, display mode,
 * theme and language entries of static arrays on sTracksRoot. Mode 1 copies map checkboxes into
 * the config and pushes them to the track overlay and map view. Any other mode deletes the config
 * file, drops every sensor pairing or starts a background action, depending on three checkboxes.
 * The views arrive untyped and are cast per mode, so the caller must pass views of the types each
 * mode expects.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import app.ui.DialogBase;

import java.io.File;

final class ConfigOptionsClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    final sTracksDialog dialog;
    final View firstView;
    final View secondView;
    final View thirdView;
    /**
     * This is an Object rather than a View because the last mode uses it as a DialogBase to
     * dismiss. Modes 0 and 1 cast it to RadioGroup and CheckBox.
     */
    final Object fourth;

    public ConfigOptionsClickListener(sTracksDialog dialog, View firstView, View secondView, View thirdView, Object fourth, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0: {
                // Radio ids start at 1000, 2000, 3000 and 4000 for the four groups, so subtracting
                // gives array indexes.
                int n2 = ((RadioGroup) this.firstView).getCheckedRadioButtonId() - 1000;
                sTracksRoot sTracksRoot = (sTracksConfig) this.dialog;
                // One index selects both the host and the display name, so SERVER_HOSTS and
                // SERVER_NAMES must line up. For example, button id 1001 gives index 1 in both
                // arrays. A checked id outside an array, or -1 when nothing is checked, throws
                // ArrayIndexOutOfBoundsException.
                sTracksRoot.serverHost = sTracksRoot.SERVER_HOSTS[n2];
                sTracksRoot.serverName = sTracksRoot.SERVER_NAMES[n2];
                int n3 = ((RadioGroup) this.secondView).getCheckedRadioButtonId() - 2000;
                ((sTracksConfig) this.dialog).displayMode = sTracksRoot.DISPLAY_MODES[n3];
                int n4 = ((RadioGroup) this.thirdView).getCheckedRadioButtonId() - 3000;
                ((sTracksConfig) this.dialog).theme = sTracksRoot.THEMES[n4];
                int n5 = ((RadioGroup) this.fourth).getCheckedRadioButtonId() - 4000;
                sTracksRoot = (sTracksConfig) this.dialog;
                // The language index comes from the fourth group, whose ids start at 4000.
                sTracksRoot.language = sTracksRoot.LANGUAGES[n5];
                // Settings are saved before the redraw, and this branch does not dismiss the
                // dialog.
                sTracksRoot.saveSettings();
                ((sTracksConfig) this.dialog).updateDisplay(true);
                break;
            }
            case 1: {
                // The tile directory is switched only when the offline-maps box differs from the
                // stored flag, so an unchanged box leaves the map's tile directory alone.
                if (((sTracksConfig) this.dialog).useOfflineMaps != ((CheckBox) this.firstView).isChecked()) {
                    ((sTracksConfig) this.dialog).useOfflineMaps = ((CheckBox) this.firstView).isChecked();
                    sTracksRoot sTracksRoot = (sTracksConfig) this.dialog;
                    if (sTracksRoot.useOfflineMaps) {
                        // With offline maps on but no offline tile directory set, the normal
                        // tileDir is used.
                        File file = sTracksRoot.offlineTileDir;
                        if (file != null) {
                            sTracksRoot.mapView.setTileDir(file);
                        } else {
                            sTracksRoot.mapView.setTileDir(sTracksRoot.tileDir);
                        }
                    } else {
                        sTracksRoot.mapView.setTileDir(sTracksRoot.tileDir);
                    }
                }
                ((sTracksConfig) this.dialog).showTrack = ((CheckBox) this.secondView).isChecked();
                ((sTracksConfig) this.dialog).showWaypoints = ((CheckBox) this.thirdView).isChecked();
                ((sTracksConfig) this.dialog).showScale = ((CheckBox) this.fourth).isChecked();
                sTracksRoot sTracksRoot = (sTracksConfig) this.dialog;
                sTracksRoot.trackOverlay.setShowTrack(sTracksRoot.showTrack);
                sTracksRoot.trackOverlay.setShowWaypoints(sTracksRoot.showWaypoints);
                sTracksRoot.trackOverlay.setShowScale(sTracksRoot.showScale);
                // Compass, grid, route and labels are reapplied from their stored values, which
                // this dialog does not change.
                sTracksRoot.trackOverlay.setShowCompass(sTracksRoot.showCompass);
                sTracksRoot.trackOverlay.setShowGrid(sTracksRoot.showGrid);
                sTracksRoot.trackOverlay.setShowRoute(sTracksRoot.showRoute);
                sTracksRoot.trackOverlay.setShowLabels(sTracksRoot.showLabels);
                // Night mode is likewise reapplied from its stored value. The map is then
                // invalidated, settings are saved, and the map is refreshed and redrawn before
                // dismissal.
                sTracksRoot.setNightMode(sTracksRoot.nightMode);
                ((sTracksConfig) this.dialog).mapView.invalidate();
                ((sTracksConfig) this.dialog).saveSettings();
                ((sTracksConfig) this.dialog).refreshMap();
                ((sTracksConfig) this.dialog).updateDisplay(true);
                dialogInterface.dismiss();
                break;
            }
            default: {
                // The three checkboxes act independently, so one click can delete the config,
                // clear the sensors and run the background action in any combination.
                if (((CheckBox) this.firstView).isChecked()) {
                    File file = this.dialog.configFile;
                    file.delete();
                }
                // Sends a single disconnect for all sensors. It then clears name, address, battery
                // and ANT id of all five sensors, and the sensor field of hrt and pwr, before one
                // redraw.
                if (((CheckBox) this.secondView).isChecked()) {
                    sTracksDialog sTracksDialog = this.dialog;
                    sTracksDialog.sendCommand("bt_disconnect", "all", "");
                    sTracksDialog.hrtName = "";
                    sTracksDialog.hrtAddress = "";
                    sTracksDialog.hrtSensor = "";
                    sTracksDialog.hrtBattery = 0;
                    sTracksDialog.hrtAntId = "";
                    sTracksDialog.pwrName = "";
                    sTracksDialog.pwrAddress = "";
                    sTracksDialog.pwrSensor = "";
                    sTracksDialog.pwrBattery = 0;
                    sTracksDialog.pwrAntId = "";
                    sTracksDialog.cadName = "";
                    sTracksDialog.cadAddress = "";
                    sTracksDialog.cadBattery = 0;
                    sTracksDialog.cadAntId = "";
                    sTracksDialog.tmpName = "";
                    sTracksDialog.tmpAddress = "";
                    sTracksDialog.tmpBattery = 0;
                    sTracksDialog.tmpAntId = "";
                    sTracksDialog.fitName = "";
                    sTracksDialog.fitAddress = "";
                    sTracksDialog.fitBattery = 0;
                    sTracksDialog.fitAntId = "";
                    sTracksDialog.updateDisplay(true);
                }
                // With the third box checked, the dialog passed as fourth stays open and
                // BackgroundAction mode 8 starts with this listener as its target. Otherwise that
                // dialog is dismissed.
                if (!((CheckBox) this.thirdView).isChecked()) {
                    ((DialogBase) this.fourth).dismiss();
                } else {
                    new BackgroundAction(8, this).execute();
                }
            }
        }
    }
}
