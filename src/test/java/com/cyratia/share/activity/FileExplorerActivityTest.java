/*
 * Exercises the file explorer activity on a scratch folder named root, and holds the view helpers
 * that the other activity tests import statically. Each test writes files with write, starts the
 * activity with start and drives it through row clicks, long-press menus opened with menu, dialogs
 * searched by dialog, and the popup menu's listener called directly. Results and started intents
 * are read back from the ShadowActivity.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

    /** The view showing text (a ListView for null, an EditText for ""), depth first. */
    static View find(View v, String text) {
        // A null text matches the first ListView and an empty text the first EditText; any other
        // text must equal a TextView's whole text, so a partial label never matches.
        if (text == null ? v instanceof ListView : text.isEmpty() ? v instanceof EditText
                : v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static View dialog(String text) {
        // The main looper is idled first, so a dialog that a click posted is showing before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static void type(String text) {
        ((EditText) dialog("")).setText(text);
        dialog("OK").performClick();
    }

    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** What the app's FileProvider serves under the URI. */
    static String read(android.content.Context c, Uri uri) throws Exception {
        return new String(c.getContentResolver().openInputStream(uri).readAllBytes());
    }

    File root = new File(RuntimeEnvironment.getApplication().getDataDir(), "root"); // outside the files folder

    FileExplorerActivity start(boolean writable) {
        // Only .gpx files count as matching, and writable decides whether the menus offer changes
        // such as rename and delete.
        Intent in = new Intent().putExtra("root", root.getPath())
                .putExtra("extensions", new String[] { ".gpx" }).putExtra("writable", writable);
        return Robolectric.buildActivity(FileExplorerActivity.class, in).setup().get();
    }

    static String name(FileExplorerActivity a, int row) {
        return ((File) a.listView.getItemAtPosition(row)).getName();
    }

    static void touch(View button) {
        // Sends a lone ACTION_UP at 0,0; Root and OK are pressed this way, while Up and Menu take
        // performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Opens the long-press menu of the row and picks its item. */
    static void menu(FileExplorerActivity a, int row, int item) {
        // The long-press listener is called directly with a null view, then the menu's list is
        // found in the latest dialog and its item is clicked.
        a.listView.getOnItemLongClickListener().onItemLongClick(a.listView, null, row, 0);
        ((ListView) dialog(null)).performItemClick(null, item, 0);
    }

    @Test
    public void listsNavigatesAndReturns() throws Exception {
        write(new File(root, "sub/deep/x.gpx"), "x");
        write(new File(root, "a.gpx"), "a");
        write(new File(root, "b.txt"), "b");
        FileExplorerActivity a = start(true);
        View screen = a.getWindow().getDecorView();
        // Rows put folders first and then sort by name, giving sub, a.gpx and b.txt; the text
        // colour marks a folder, a file with a listed extension and any other file.
        int[] colors = { 0xffffffb0, 0xffffffff, 0xff777777 };
        for (int i = 0; i < 3; i++) {
            View row = a.listView.getAdapter().getView(i, null, a.listView);
            assertEquals(colors[i], ((TextView) ((LinearLayout) row).getChildAt(1)).getCurrentTextColor());
        }
        assertEquals("sub", name(a, 0));
        // Two clicks on row 0 open sub and then its only child, deep.
        a.listView.performItemClick(null, 0, 0);
        a.listView.performItemClick(null, 0, 0);
        assertEquals("deep", a.currentDir.getName());
        find(screen, "Up").performClick();
        assertEquals("sub", a.currentDir.getName());
        // After Root, Up leaves the list at root, so Up does not climb above the starting folder;
        // popup item 1 does.
        touch(find(screen, "Root"));
        find(screen, "Up").performClick();
        assertEquals(root, a.currentDir);
        a.popupMenu.onItemClick(null, 1, 1);
        assertEquals(root.getParentFile(), a.currentDir);
        // In root's parent, row 0 leads back into root, where row 1 is a.gpx; picking it returns
        // its path and its folder and finishes the activity.
        a.listView.performItemClick(null, 0, 0);
        a.listView.performItemClick(null, 1, 0);
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(new File(root, "a.gpx").getPath(), s.getResultIntent().getStringExtra("file_path"));
        assertEquals(root.getPath(), s.getResultIntent().getStringExtra("dir_path"));
        assertTrue(a.isFinishing());

        a = start(true);
        // OK with no file picked still returns the current folder.
        touch(find(a.getWindow().getDecorView(), "OK"));
        assertEquals(root.getPath(), shadowOf(a).getResultIntent().getStringExtra("dir_path"));
    }

    @Test
    public void fileAndFolderMenus() throws Exception {
        File txt = write(new File(root, "a.txt"), "text");
        File odd = write(new File(root, "b.qqq"), "odd");
        write(new File(root, "sub/x.gpx"), "x");
        // Rows are sub, a.txt and b.qqq. The file menu items used below are 0 Open, 1 send, 2 copy
        // to a created document, 3 pick, 4 Rename and 5 Delete.
        FileExplorerActivity a = start(true);
        ShadowActivity s = shadowOf(a);
        menu(a, 1, 0); // Open
        Intent view = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Open passes a content URI served by the app's FileProvider, together with the type
        // text/plain for .txt and a read grant.
        assertEquals("text", read(a, view.getData()));
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        menu(a, 2, 0); // unknown type: the alert offers the viewer
        dialog("Open as Text").performClick();
        assertEquals(odd.getPath(), s.getNextStartedActivity().getStringExtra("file"));
        assertTrue(odd.exists());
        menu(a, 1, 1);
        // The send intent sits inside the chooser's EXTRA_INTENT and streams the same URI that
        // Open used.
        Intent send = s.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(a, 1, 2);
        ShadowActivity.IntentForResult create = s.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        Uri doc = Uri.parse("content://docs/out");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(doc, out);
        // Once the created document's URI comes back, the file's bytes are written to it, and the
        // registered stream captures them.
        s.receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals("text", out.toString());
        menu(a, 1, 4);
        type("c.txt");
        assertEquals("c.txt", name(a, 2));
        menu(a, 2, 5);
        dialog("Delete").performClick();
        assertEquals(2, a.listView.getCount());
        menu(a, 1, 3);
        assertEquals(odd.getPath(), s.getResultIntent().getStringExtra("file_path"));

        a = start(true);
        // Folder item 1 renames sub to dir, which still holds x.gpx, so row 0 is then dir.
        menu(a, 0, 1);
        type("dir");
        menu(a, 0, 0);
        assertEquals("dir", a.currentDir.getName());
        a.openDirectory(root);
        menu(a, 0, 2);
        dialog("Delete").performClick();
        // The folder delete does not finish at once, so this polls up to 100 times at 50 ms each
        // and idles the looper so the list refresh can run.
        for (int i = 0; i < 100 && a.listView.getCount() > 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, a.listView.getCount());
        assertFalse(new File(root, "dir").exists());

        a = start(false); // read-only: no Rename or Delete
        // Without write access, the row's menu holds 4 entries and a Read Only toast has been
        // shown.
        menu(a, 0, 4);
        assertEquals(4, ((ListView) dialog(null)).getAdapter().getCount());
        assertNotNull(find(ShadowToast.getLatestToast().getView(), "Read Only"));
    }

    @Test
    public void menuImportsCreatesAndExits() throws Exception {
        root.mkdirs();
        FileExplorerActivity a = start(true);
        find(a.getWindow().getDecorView(), "Menu").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().isShowing());
        a.popupMenu.onItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        Uri doc = Uri.parse("content://docs/in");
        shadowOf(a.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("picked".getBytes()));
        // The cursor answers the display-name query with in.txt, which names the imported copy in
        // root.
        shadowOf(a.getContentResolver()).setCursor(doc, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return column.equals(OpenableColumns.DISPLAY_NAME) ? 0 : -1; }
            public String getString(int column) { return "in.txt"; }
            public void close() { }
        });
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals("picked", new String(Files.readAllBytes(new File(root, "in.txt").toPath())));
        assertEquals("in.txt", name(a, 0));
        a.popupMenu.onItemClick(null, 2, 2);
        // Called only for its looper idle, so the new-file dialog is showing before its form is
        // searched.
        dialog("");
        // In the form, children 1 and 3 are the name and content fields; the Name label comes
        // before them.
        ViewGroup form = (ViewGroup) dialog("Name").getParent();
        ((EditText) form.getChildAt(1)).setText("new.txt");
        ((EditText) form.getChildAt(3)).setText("written");
        dialog("OK").performClick();
        assertEquals("written", new String(Files.readAllBytes(new File(root, "new.txt").toPath())));
        assertEquals(2, a.listView.getCount());
        a.popupMenu.onItemClick(null, 2, 2);
        type("new.txt/x"); // the parent is a file: the failed save is shown
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(2, a.listView.getCount());
        a.popupMenu.onItemClick(null, 3, 3);
        assertTrue(a.isFinishing());
    }
}
