/*
 * Applies either a reset dialog or an auto-connect dialog from five checkboxes, selected by mode.
 * In mode 0 each checked box triggers one reset: settings, colours, counters, home position or
 * page layout. The map, display and layout are then refreshed whatever was checked. Any other mode
 * copies the five boxes into the auto-connect flags of the hrt, pwr, cad, tmp and fit sensors.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;

final class ResetOptionsClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    final sTracksConfig config;
    final CheckBox resetCheckBox;
    final CheckBox secondCheckBox;
    final CheckBox thirdCheckBox;
    final CheckBox fourthCheckBox;
    final CheckBox fifthCheckBox;

    public ResetOptionsClickListener(sTracksConfig config, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, int mode) {
        this.mode = mode;
        this.config = config;
        this.resetCheckBox = checkBox;
        this.secondCheckBox = checkBox2;
        this.thirdCheckBox = checkBox3;
        this.fourthCheckBox = checkBox4;
        this.fifthCheckBox = checkBox5;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.mode) {
            case 0: {
                if (this.resetCheckBox.isChecked()) {
                    this.config.resetSettings();
                }
                if (this.secondCheckBox.isChecked()) {
                    this.config.resetColors();
                }
                if (this.thirdCheckBox.isChecked()) {
                    this.config.resetCounters();
                }
                if (this.fourthCheckBox.isChecked()) {
                    sTracksConfig sTracksConfig = this.config;
                    sTracksConfig.log("");
                    sTracksConfig.log("reset home position");
                    // Clearing home also sets homeUpdated. The Home.wpt file in waypointDir is
                    // removed when present; this is the file the waypoint dialog writes for a
                    // waypoint named Home.
                    sTracksConfig.homeLocation = null;
                    sTracksConfig.homeUpdated = true;
                    File homeFile = new File(sTracksConfig.waypointDir, "Home.wpt");
                    if (homeFile.exists()) {
                        homeFile.delete();
                    }
                }
                if (this.fifthCheckBox.isChecked()) {
                    this.config.setPageLayout(0);
                }
                // These three calls run even when no box was checked.
                sTracksConfig sTracksConfig = this.config;
                sTracksConfig.refreshMap();
                sTracksConfig.updateDisplay(true);
                sTracksConfig.restartLayout();
                break;
            }
            default: {
                sTracksConfig sTracksConfig = this.config;
                sTracksConfig.hrtAutoConnect = this.resetCheckBox.isChecked();
                sTracksConfig.pwrAutoConnect = this.secondCheckBox.isChecked();
                sTracksConfig.cadAutoConnect = this.thirdCheckBox.isChecked();
                sTracksConfig.tmpAutoConnect = this.fourthCheckBox.isChecked();
                // Each flag takes the box state directly, so an unchecked box turns auto-connect
                // off.
                sTracksConfig.fitAutoConnect = this.fifthCheckBox.isChecked();
                sTracksConfig.updateDisplay(true);
            }
        }
    }
}
