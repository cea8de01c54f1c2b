/*
 * Gives device rows press feedback by recoloring the row and its two text views on touch down and
 * restoring them on release.
 */
package app.scan;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class RowTouchListener implements View.OnTouchListener {
    final ScanController owner;
    final LinearLayout row;
    final TextView nameView;
    final TextView rssiView;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int visibleHeight = owner.scrollView.getHeight();
        int contentHeight = owner.scrollView.getChildAt(0).getHeight();
        // Highlighting happens only while the list fits without scrolling. Once the content is
        // taller than the scroll view, touches pass through unchanged.
        if (contentHeight > visibleHeight) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touched:
            row.setBackgroundColor(0xFF000077);
            nameView.setTextColor(Color.WHITE);
            rssiView.setTextColor(Color.WHITE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Released:
            row.setBackgroundColor(0x0FFFFFFF);
            nameView.setTextColor(Color.BLACK);
            rssiView.setTextColor(Color.BLACK);
        }
        // Returning false in every case leaves the gesture to the row's click and long-click
        // listeners.
        return false;
    }

    RowTouchListener(ScanController owner, LinearLayout row, TextView nameView, TextView rssiView) {
        this.owner = owner;
        this.row = row;
        this.nameView = nameView;
        this.rssiView = rssiView;
    }
}
