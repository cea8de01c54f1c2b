/*
 * Handles the confirm button of two explorer alerts, chosen by kind. Kind 0 deletes a file or
 * folder, and kind 1 opens a file as text. Both then refresh the list.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import app.ui.ProgressPanel;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{ public final int kind;
  final FileExplorerActivity activity;
  final File file;
  /**
   * For kind 0, a folder is deleted in DeleteFolderTask behind a progress panel, and that task
   * also refreshes when it finishes. A single file is deleted at once.
   */
  public final void onClick(DialogInterface dialog, int whichButton)
  { switch (kind)
    { case 0: if (file.isDirectory())
              { ProgressPanel progress = new ProgressPanel(activity);
                progress.setStyle(0);
                progress.setMessage("Deleting Folder");
                progress.buildLayout();
                new DeleteFolderTask(activity, file, progress).execute(); }
              else { file.delete();
                     activity.refresh(); }
              break;
      // Kind 1 is the "Open as Text" button of the unknown-type alert: the file opens in the viewer.
      default: activity.startActivity(new Intent(activity, FileViewerActivity.class).putExtra("file", file.getPath()));
               activity.refresh();
               break;
    }
  }
  public DeleteConfirmListener(FileExplorerActivity activity, File file, int kind)
  { this.kind = kind;
    this.activity = activity;
    this.file = file;
  }
}
