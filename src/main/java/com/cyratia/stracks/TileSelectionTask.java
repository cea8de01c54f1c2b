package com.cyratia.stracks;

import android.widget.CheckBox;
import android.widget.TextView;

import app.ui.DialogBase;

/**
 * The tile levels chosen for download; filled by the offline tiles issue.
 */
final class TileSelectionTask {
    final CheckBox[] tileBoxes = new CheckBox[19];
    final long[] tileCounts = new long[19];
    TextView selectionText;
    sTracksRoot root;
    DialogBase dialog;
    MapView callback;
}
