package com.cyratia.stracks;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ui.DialogBase;

/**
 * The offline tiles dialog: a box per zoom level 0..18 with the tiles the visible map area needs,
 * the selected total and Download (the dialog closes when the download is done).
 */
final class TileDialog extends DialogBase implements View.OnClickListener {
    final TileSelectionTask task;

    TileDialog(sTracksRoot root) {
        super(root, "Offline Tiles");
        task = new TileSelectionTask(root, this);
        LinearLayout c = new LinearLayout(root);
        c.setOrientation(LinearLayout.VERTICAL);
        TileSelectionListener listener = new TileSelectionListener(this);
        for (int z = 0; z <= 18; z++) {
            CheckBox b = task.tileBoxes[z] = new CheckBox(root);
            b.setText(root.format("Level %d:  %d tiles", z, task.tileCounts[z]));
            b.setOnCheckedChangeListener(listener);
            c.addView(b);
        }
        c.addView(task.selectionText = createTextView());
        Button download = new Button(root);
        download.setText("Download");
        download.setOnClickListener(this);
        c.addView(download);
        ScrollView s = new ScrollView(root);
        s.addView(c);
        setContentView(s);
        setNegativeButton("Cancel", null);
        root.handler.post(new TaskRunnable(7, listener));
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        task.execute();
    }
}
