/*
 * Deletes a folder tree as a background task and keeps the progress panel up for 1.5 seconds more.
 * It then closes the panel and posts a DelayedAction through the activity's handler to refresh the
 * list.
 */
package com.cyratia.share.activity;

import java.io.File;

import task.BackgroundTask;
import app.ui.ProgressPanel;

final class DeleteFolderTask extends BackgroundTask
{ final FileExplorerActivity activity;
  final File file;
  final ProgressPanel progress;
  public final void doInBackground()
  { FileExplorerActivity.deleteFolder(file);
    try { Thread.sleep(1500); } catch (InterruptedException e) { }
    progress.dismiss();
    activity.handler.post(new DelayedAction(1, this));
  }
  DeleteFolderTask(FileExplorerActivity activity, File file, ProgressPanel progress)
  { this.activity = activity;
    this.file = file;
    this.progress = progress;
  }
}
