/*
 * Handles the OK button of two explorer dialogs, chosen by kind. Kind 0 renames a file, and any
 * other kind saves typed text as a new file. Both place the result in the current folder and
 * refresh the list afterwards, whether or not the step worked.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class RenameOrSaveListener implements DialogInterface.OnClickListener
{ public final int kind;
  final FileExplorerActivity activity;
  final EditText text;
  /**
   * Holds the File to rename for kind 0, or the EditText with the content to save for other kinds.
   */
  final Object other;
  public final void onClick(DialogInterface dialog, int whichButton)
  { switch (kind)
    { case 0: String newName = text.getText().toString();
              File newFile = new File(activity.currentDir, newName);
              ((File) other).renameTo(newFile);
              activity.refresh();
              break;
      default: String name = text.getText().toString();
               String content = ((EditText) other).getText().toString();
               // An existing file with the same name is overwritten.
               File f = new File(activity.currentDir, name);
               try (FileOutputStream stream = new FileOutputStream(f))
               { // Bytes use the platform default charset; a failed save is shown as a message.
                 byte[] bytes = content.getBytes();
                 stream.write(bytes, 0, bytes.length); }
               catch (IOException e) { activity.showMessage(e.toString()); }
               activity.refresh();
    } 
  }
  public RenameOrSaveListener(FileExplorerActivity activity, EditText text, Object other, int kind)
  { this.kind = kind;
    this.activity = activity;
    this.text = text;
    this.other = other;
  }
}
