/*
 * Checks the file viewer on a 40-line log file: the line count and position text, Filter and Find
 * run from the popup menu, Top and Reload, Export through a send chooser, and Close with its
 * result. Popup items are chosen by calling popupMenu's listener directly, and text is entered
 * with the explorer test's type helper.
 */
package com.cyratia.share.activity;

import static com.cyratia.share.activity.FileExplorerActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FileViewerActivityTest {

    @Test
    public void showsFiltersFindsAndCloses() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 40; i++) text.append("line ").append(i).append('\n');
        File file = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt"), text.toString());
        FileViewerActivity a = Robolectric.buildActivity(FileViewerActivity.class,
                new Intent().putExtra("file", file.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = a.getWindow().getDecorView();
        assertEquals(40, a.listView.getCount());
        // The position text is a line number over the line count, such as 12 / 40.
        assertTrue(a.positionText.getText().toString().matches("[1-3]?\\d / 40"));

        a.popupMenu.onItemClick(null, 3, 4); // Filter
        type("5");
        assertEquals(4, a.listView.getCount());
        a.popupMenu.onItemClick(null, 3, 4);
        dialog("Cancel").performClick();
        assertEquals(40, a.listView.getCount());

        a.popupMenu.onItemClick(null, 4, 5); // Find
        type("line 2");
        assertEquals(11, a.matchCount);
        assertEquals("11", a.countText.getText().toString());
        assertEquals(1, a.selectedIndex);
        assertEquals(2, a.position);
        find(screen, "Reload").performClick(); // the find again: its next line
        assertEquals(19, a.selectedIndex);
        assertEquals(20, a.position);
        a.popupMenu.onItemClick(null, 4, 5);
        dialog("Cancel").performClick();
        assertEquals(-1, a.selectedIndex);

        find(screen, "Top").performClick();
        assertEquals(1, a.position);
        Files.write(file.toPath(), "line 41\n".getBytes(), StandardOpenOption.APPEND);
        find(screen, "Reload").performClick();
        assertEquals(41, a.listView.getCount());
        assertEquals(1, a.position);

        a.popupMenu.onItemClick(null, 2, 3); // Export
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text + "line 41\n", read(a, send.getParcelableExtra(Intent.EXTRA_STREAM)));
        a.popupMenu.onItemClick(null, 5, 6); // Close
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("ok", shadowOf(a).getResultIntent().getStringExtra("file_viewer"));
        assertTrue(a.isFinishing());
    }
}
