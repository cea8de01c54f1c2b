/*
 * Lets the user browse files below a root folder and pick one. onCreate reads the extras, builds a
 * path label, the file list and a bottom bar (Up, Root, OK, Menu), then opens the start folder.
 * openDirectory fills the list and sets currentDir, which selectFile, refresh and the import copy
 * rely on. Taps and long presses on items go to FileItemClickListener and ItemLongClickListener,
 * and the rename and delete dialogs pass their answers to their own listeners. Import and export
 * come back through onActivityResult with request codes 888 and 999.
 */
package com.cyratia.share.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyratia.stracks.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.ui.DialogBase;
import app.ui.StyledToast;

/**
 * Lists a folder below a root (extras root, start, extensions, writable); a tapped file returns
 * file_path and dir_path, the Folder button dir_path alone.
 */
public class FileExplorerActivity extends FragmentActivity
{ boolean writable;
  Context context;
  /**
   * scale is the display density rounded to a whole number: 2.625 + 0.5 = 3.125 gives 3. It
   * multiplies the pixel paddings.
   */
  int scale, theme = 2;
  int buttonColor = 0xFF404040, buttonTextColor = Color.WHITE, pressedColor = 0xFF808080, normalColor = 0xFF404040;
  String authority, rootName;
  String[] extensions;
  /**
   * currentDir is the folder on screen. exportFile must be set before a 999 request returns, since
   * onActivityResult reads from it.
   */
  File currentDir, rootDir, exportFile;
  ExplorerHandler handler;
  ViewerOptionsMenu popupMenu;
  ListView listView;
  TextView pathText;

  @Override
  protected void onCreate(Bundle state)
  { super.onCreate(state);
    context = this;
    authority = getPackageName();
    scale = (int) (getResources().getDisplayMetrics().density + 0.5f);
    Intent in = getIntent();
    // Without the extra, the explorer is writable.
    writable = in.getBooleanExtra("writable", true);
    extensions = in.getStringArrayExtra("extensions");
    // An absent extensions extra becomes an empty array, so the field is not null.
    if (extensions == null) { extensions = new String[0]; }
    String root = in.getStringExtra("root"), start = in.getStringExtra("start");
    // Without a root extra, the app's private files folder is the root.
    rootDir = root == null ? getFilesDir() : new File(root);
    rootName = rootDir.getName();
    handler = new ExplorerHandler(this);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(0xFF202020);
    pathText = new TextView(this);
    pathText.setTextColor(0xFFCCCCCC);
    pathText.setPadding(5 * scale, 5 * scale, 5 * scale, 5 * scale);
    layout.addView(pathText);
    listView = new ListView(this);
    listView.setOnItemClickListener(new FileItemClickListener(this));
    listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    LinearLayout bar = new LinearLayout(this);
    // Up and Menu use FileExplorerClickListener kinds 0 and 1; Root and OK are ExplorerNavButton
    // kinds 1 and 2.
    button(this, bar, "Up", normalColor, 1, new FileExplorerClickListener(this, 0));
    bar.addView(new ExplorerNavButton(this, this, "Root", 1), cell());
    bar.addView(new ExplorerNavButton(this, this, "OK", 2), cell());
    popupMenu = new ViewerOptionsMenu(this, this, 0);
    // The popup anchors on the Menu button that button() returns; its items get ids 0 to 3 in the
    // order added.
    popupMenu.setAnchor(button(this, bar, "Menu", normalColor, 1, new FileExplorerClickListener(this, 1)));
    popupMenu.addItem("Import", 0, 0);
    popupMenu.addItem("Leave Root", 0, 1);
    popupMenu.addItem("New File", 0, 2);
    popupMenu.addItem("Exit", 0, 3);
    layout.addView(bar);
    setContentView(layout);
    // Opens the start folder, or the root when no start extra was given.
    openDirectory(start == null ? rootDir : new File(start));
  }

  /**
   * Width 0 with weight 1 makes the buttons of a row share its width equally, with 1 px gaps.
   */
  static LinearLayout.LayoutParams cell()
  { LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    lp.setMargins(1, 1, 1, 1);
    return lp;
  }

  /** A button of the three screens; kind is that of its TouchHighlightListener (0 light, else dark). */
  static Button button(FragmentActivity a, LinearLayout row, String text, int color, int kind, View.OnClickListener l)
  { Button b = new Button(a);
    b.setText(text);
    b.setTextSize(19);
    b.setTextColor(kind == 0 ? Color.BLACK : Color.WHITE);
    b.setBackgroundColor(color);
    b.setOnTouchListener(new TouchHighlightListener(a, kind));
    b.setOnClickListener(l);
    row.addView(b, cell());
    return b;
  }

  final int folderIcon() { return R.drawable.folder_icon; }

  final int fileIcon() { return R.drawable.file_icon; }

  /** Folders first, then files, each sorted by name. */
  final void openDirectory(File dir)
  { currentDir = dir;
    pathText.setText(dir.getPath());
    File[] files = dir.listFiles();
    if (files == null) { files = new File[0]; }  // a folder we may not read
    Arrays.sort(files);
    ArrayList<File> list = new ArrayList<>();
    for (File f : files) { if (f.isDirectory()) list.add(f); }
    for (File f : files) { if (!f.isDirectory()) list.add(f); }
    listView.setAdapter(new FileListAdapter(this, this, list));
  }

  /**
   * Rereads the shown folder, for example after an import has added a file.
   */
  final void refresh() { openDirectory(currentDir); }

  final void selectFile(File file)
  { setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()).putExtra("dir_path", currentDir.getPath()));
    finish();
  }

  final void showRename(File file)
  { DialogBase dlg = new DialogBase(this, "Rename");
    EditText text = dlg.createEditText();
    text.setText(file.getName());
    dlg.setContentView(text);
    // RenameOrSaveListener kind 0 receives the edited name together with the original file; Cancel
    // goes to DismissListener kind 0.
    dlg.setPositiveButton("OK", new RenameOrSaveListener(this, text, file, 0));
    dlg.setNegativeButton("Cancel", new DismissListener(this, 0));
  }

  final void confirmDelete(File file)
  { DialogBase dlg = new DialogBase(this, file.getName());
    // The message warns that a folder is deleted together with its content.
    dlg.setMessage(file.isDirectory() ? "Delete the folder and its content?" : "Delete the file?");
    dlg.setPositiveButton("Delete", new DeleteConfirmListener(this, file, 0));
    dlg.setNegativeButton("Cancel", new DismissListener(this, 1));
  }

  /** The MIME type of the file's extension, null when unknown. */
  static String mimeType(File file)
  { String name = file.getName();
    // Looks up the lower-cased text after the last dot, so "Track.GPX" gives "gpx". A name with no
    // dot has lastIndexOf -1, so the whole name is looked up.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
  }

  final void openUri(Uri uri)
  { Intent i = new Intent(Intent.ACTION_VIEW);
    i.setDataAndType(uri, getContentResolver().getType(uri));
    // Lets the receiving app read a content URI. When no app handles the type, a toast names it.
    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try { startActivity(i); }
    catch (ActivityNotFoundException e) { showMessage("No App for " + i.getType()); }
  }

  final void showMessage(String text)
  { StyledToast toast = new StyledToast(this);
    toast.setText(text);
    toast.show();
  }

  /**
   * Deletes depth-first, emptying each subfolder before its own delete, because File.delete
   * removes only an empty folder.
   */
  static void deleteFolder(File dir)
  { for (File f : dir.listFiles())
    { if (f.isDirectory()) deleteFolder(f);
      else f.delete(); }
    dir.delete();
  }

  /** 888: the document picked by Import is copied into currentDir; 999: Export's file goes to the created document. */
  @Override
  protected void onActivityResult(int request, int result, Intent data)
  { super.onActivityResult(request, result, data);
    // A cancelled picker leaves the files untouched.
    if (result != RESULT_OK) return;
    Uri uri = data.getData();
    try
    { if (request == 888)
      { Cursor c = getContentResolver().query(uri, null, null, null, null);
        c.moveToFirst();
        // The provider's display name becomes the file name in currentDir. FileOutputStream
        // truncates, so an existing file of that name is replaced.
        File f = new File(currentDir, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        c.close();
        copy(getContentResolver().openInputStream(uri), new FileOutputStream(f));
        refresh(); }
      // Export copies exportFile into the document the user created.
      if (request == 999) { copy(new FileInputStream(exportFile), getContentResolver().openOutputStream(uri)); }
    } catch (IOException e) { showMessage(e.toString()); }
  }

  /**
   * Copies in 8 KB blocks until read returns 0 or -1. The try-with-resources closes both streams,
   * even when a read or write throws.
   */
  static void copy(InputStream in, OutputStream out) throws IOException
  { byte[] buffer = new byte[8192];
    try (in; out) { for (int n; (n = in.read(buffer)) > 0; ) { out.write(buffer, 0, n); } }
  }
}
