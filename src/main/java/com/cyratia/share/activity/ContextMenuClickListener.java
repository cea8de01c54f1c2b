/*
 * Carries out the action picked from the explorer's long-press menu for one file or folder, then
 * closes the menu dialog. Kind 1 covers folders with open, rename and delete. Kind 0 covers files
 * with open, share, export, select, rename and delete, in the row order of ContextMenuAdapter.
 * Actions call FileExplorerActivity methods, start system intents built on FileProvider URIs, or
 * return a result to the caller.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import java.io.File;

import app.ui.DialogBase;

final class ContextMenuClickListener implements DialogInterface.OnClickListener
{ public final int kind;
  final FileExplorerActivity activity;
  final File file;
  /**
   * The menu dialog itself, which is dismissed after any choice; the dlg passed to onClick is not
   * used for that.
   */
  final DialogBase dialog;
  public final void onClick(DialogInterface dlg, int whichButton)
  { switch (kind)
    { default: switch (whichButton)
               { case 0: activity.openDirectory(file); break;
                 case 1: activity.showRename(file); break;
                 case 2: activity.confirmDelete(file);
               }
               dialog.dismiss();
               break;
      case 0: switch (whichButton)
              { case 0: String mType = FileExplorerActivity.mimeType(file);
                        // When no MIME type is known, an alert offers to open the file as text in
                        // the viewer through DeleteConfirmListener kind 1. Its Cancel button
                        // refreshes the list.
                        if (mType == null)
                        { DialogBase alert = new DialogBase(activity);
                          alert.setTitleSize(20);
                          alert.setTitle(file.getName());
                          alert.setMessage("Unknown Type of File");
                          alert.setPositiveButton("Open as Text", new DeleteConfirmListener(activity, file, 1));
                          alert.setNegativeButton("Cancel", new DismissListener(activity, 3));
                          alert.setCancelable(false);
                        } else { Uri uri = FileProvider.getUriForFile(activity.context, activity.authority, file);
                                 activity.openUri(uri);
                               } 
                        break;
                case 1: Intent intent1 = new Intent(Intent.ACTION_SEND);
                        Uri uri1 = FileProvider.getUriForFile(activity.context, activity.authority, file);
                        intent1.setType("text/plain");
                        intent1.putExtra(Intent.EXTRA_STREAM, uri1);
                        activity.startActivity(Intent.createChooser(intent1, "Share File"));
                        break;
                // The file is kept on the activity before the save picker starts, and the picker's
                // reply comes back with request code 999.
                case 2: activity.exportFile = file;
                        String exportType = FileExplorerActivity.mimeType(file);
                        Intent intent2 = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent2.addCategory(Intent.CATEGORY_OPENABLE);
                        intent2.setType(exportType);
                        intent2.putExtra(Intent.EXTRA_TITLE, file.getName());
                        // The picker starts in the Downloads folder of primary external storage.
                        // If no app handles the intent, only a message is shown.
                        intent2.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));
                        intent2.putExtra("android.content.extra.SHOW_ADVANCED", true);
                        try { activity.startActivityForResult(intent2, 999); }
                        catch (Exception e) { activity.showMessage("No Activity (ACTION_CREATE_DOCUMENT)"); }
                        break;
                // Select returns both the current folder and the chosen file's absolute path to
                // the calling activity, then closes the explorer.
                case 3: Intent i = new Intent();
                        i.putExtra("dir_path", activity.currentDir.getPath());
                        i.putExtra("file_path", file.getAbsolutePath());
                        activity.setResult(Activity.RESULT_OK, i);
                        activity.finish();
                        break;
                case 4: if (activity.writable) { activity.showRename(file); }
                        else activity.showMessage("Read Only");
                        break;
                // Delete is also allowed in a read-only explorer when the path contains "/maps/".
                case 5: if (activity.writable || file.getPath().indexOf("/maps/") != -1) { activity.confirmDelete(file); }
                        else activity.showMessage("Read Only");
              } 
              dialog.dismiss();
    }
  }
  public ContextMenuClickListener(FileExplorerActivity activity, File file, DialogBase dialog, int kind)
  { this.kind = kind;
    this.activity = activity;
    this.file = file;
    this.dialog = dialog;
  }
}
