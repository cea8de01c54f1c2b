/*
 * Shows a spinner of sTracksLayout.LAYOUT_NAMES, starting at the current layout. The choice
 * reaches setPageLayout only when OK is pressed; Cancel leaves the layout unchanged.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.ui.DialogBase;

/**
 * The page layout chooser.
 */
final class SpinnerDialog extends DialogBase implements DialogInterface.OnClickListener {
    final sTracksLayout layout;
    final Spinner spinner;

    SpinnerDialog(sTracksLayout layout) {
        super(layout, "Seitenlayout");
        this.layout = layout;
        Spinner s = new Spinner(getContext());
        s.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, sTracksLayout.LAYOUT_NAMES));
        // The spinner position is used as the layout number, both here and in onClick, so
        // pageLayout must index LAYOUT_NAMES.
        s.setSelection(layout.pageLayout);
        spinner = s;
        setContentView(s);
        setNegativeButton("Abbrechen", null);
        setPositiveButton("OK", this);
        // redraws the selection once the dialog is shown
        layout.handler.post(new TaskRunnable(6, this));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        layout.setPageLayout(spinner.getSelectedItemPosition());
    }
}
