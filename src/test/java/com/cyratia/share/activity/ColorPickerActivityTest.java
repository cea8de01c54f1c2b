/*
 * Checks the colour picker under Robolectric. It opens with a colour extra, takes hex codes
 * through the Hex dialog and a tap on a palette swatch, and expects OK to return the shown colour
 * as a result extra. The find, dialog and type helpers come from the file explorer test.
 */
package com.cyratia.share.activity;

import static com.cyratia.share.activity.FileExplorerActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    @Test
    public void picksFromPaletteAndHex() {
        ColorPickerActivity a = Robolectric.buildActivity(ColorPickerActivity.class,
                new Intent().putExtra("color", 0xFF123456)).setup().get();
        View screen = a.getWindow().getDecorView();
        assertEquals(0xFF123456, a.colorView.getColor());
        find(screen, "Hex").performClick();
        // The Hex dialog starts with the current colour as six hex digits, without the alpha byte:
        // 0xFF123456 shows as 123456.
        assertEquals("123456", ((EditText) dialog("")).getText().toString());
        type("00ff00");
        assertEquals(0xFF00FF00, a.colorView.getColor());
        // Child 0 of the swatch row is red; tapping it sets the colour and moves the selection to
        // that swatch.
        View red = ((ViewGroup) a.selected.getParent()).getChildAt(0);
        red.performClick();
        assertSame(red, a.selected);
        find(screen, "Hex").performClick();
        type("red"); // no hex: the colour stays
        assertEquals(0xFFFF0000, a.colorView.getColor());
        find(screen, "OK").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(0xFFFF0000, shadowOf(a).getResultIntent().getIntExtra("color", 0));
    }
}
