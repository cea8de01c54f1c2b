/*
 * Handles clicks in two popup menus, chosen by kind and acting on the menu item id. Kind 0 serves
 * the file explorer: pick a document, go above the root, create a text file, or close. Any other
 * kind serves the file viewer: go to the top, reload, send the file as an email attachment, filter
 * lines, find text, or close with a result. Dialogs here are built from DialogBase and hand their
 * buttons to the listeners defined alongside.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import app.ui.DialogBase;
import app.ui.ListPopupMenu;

final class ViewerOptionsMenu extends ListPopupMenu
{ public final int kind;
  /**
   * Declared as FragmentActivity and cast in each branch, so kind 0 needs a FileExplorerActivity
   * and other kinds need a FileViewerActivity.
   */
  final FragmentActivity activity;
  public final void onItemClick(View view, int position, int id)
  { switch (kind)
    { default: switch (id)
               { case 1: ((FileViewerActivity) activity).goTo(0);
                         break;
                 // Reloads the view, then calls goTo with the stored position minus one, as the
                 // empty-search reload in ActionClickListener does.
                 case 2: ((FileViewerActivity) activity).updateView();
                         ((FileViewerActivity) activity).goTo(((FileViewerActivity) activity).position - 1);
                         break;
                 // Sends the viewed file through a mail app the user picks. The mail has a fixed
                 // recipient, the file's name as both subject and body, and a FileProvider URI as
                 // the attachment.
                 case 3: FileViewerActivity a = (FileViewerActivity) activity;
                         File f = a.file;
                         String[] recipients = new String[] { "feedback@mail.example" };
                         String message = f.getName();
                         Intent sendIntent = new Intent(Intent.ACTION_SEND);
                         sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                         sendIntent.putExtra(Intent.EXTRA_SUBJECT, f.getName());
                         sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                         sendIntent.setType("message/rfc822");
                         // The authority here is the package name, whereas the explorer uses its
                         // authority field.
                         sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(a, a.getPackageName(), f));
                         a.startActivity(Intent.createChooser(sendIntent, "Export"));
                         break;
                 case 4: a = (FileViewerActivity) activity;
                         DialogBase dlg = new DialogBase(a);
                         dlg.setTitle("Filter");
                         final EditText filterText = dlg.createEditText();
                         filterText.setTextSize(20);
                         filterText.requestFocus();
                         dlg.setInitialFocus(filterText);
                         dlg.setContentView(filterText);
                         // The filter dialog starts empty, while the find dialog below starts with
                         // the current search text.
                         dlg.setPositiveButton("OK", new SearchDialogListener(a, filterText, 0));
                         dlg.setNegativeButton("Cancel", new FilterDialogListener(a, 0));
                         dlg.setCancelable(false);
                         break;
                 case 5: a = (FileViewerActivity) activity;
                         dlg = new DialogBase(a);
                         dlg.setTitle("Find");
                         final EditText findText = dlg.createEditText();
                         findText.setText(a.searchText);
                         findText.setTextSize(20);
                         findText.requestFocus();
                         dlg.setInitialFocus(findText);
                         dlg.setContentView(findText);
                         // OK hands the text to SearchDialogListener kind 1, while Cancel clears
                         // the search through FilterDialogListener kind 1.
                         dlg.setPositiveButton("OK", new SearchDialogListener(a, findText, 1));
                         dlg.setNegativeButton("Cancel", new FilterDialogListener(a, 1));
                         dlg.setCancelable(false);
                         break;
                 case 6: Intent i = new Intent();
                         i.putExtra("file_viewer", "ok");
                         activity.setResult(Activity.RESULT_OK, i);
                         activity.finish();
                         break;
               }
               break;
      // For the explorer, id 0 opens the system document picker for any type, starting in
      // Downloads; the choice comes back with request code 888.
      case 0: switch (id)
              { case 0: Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");
                        i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));
                        i.putExtra("android.content.extra.SHOW_ADVANCED", true);
                        activity.startActivityForResult(i, 888);
                        break;
                // Goes to the parent of the root folder, one level above where the navigation
                // button's root action lands.
                case 1: ((FileExplorerActivity) activity).openDirectory(((FileExplorerActivity) activity).rootDir.getParentFile());
                        break;
                // Builds a form with a name field and a text field. OK writes the text to a file
                // of that name in the current folder through RenameOrSaveListener kind 1, and
                // Cancel only refreshes the list.
                case 2: FileExplorerActivity explorer = (FileExplorerActivity) activity;
                        DialogBase dlg = new DialogBase(explorer);
                        dlg.setTitleSize(20);
                        dlg.setTitle("New File");
                        LinearLayout layout = new LinearLayout(explorer);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        // Padding scales with the explorer's scale factor: a scale of 3 gives 15
                        // pixels on each side.
                        int pad = 5 * explorer.scale;
                        layout.setPadding(pad, pad, pad, pad);
                        TextView nameLabel = dlg.createTextView();
                        nameLabel.setText("Name");
                        nameLabel.setTextSize(19);
                        layout.addView(nameLabel);
                        EditText nameText = dlg.createEditText();
                        nameText.setText("");
                        nameText.setTextSize(20);
                        nameText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        layout.addView(nameText);
                        TextView contentLabel = dlg.createTextView();
                        contentLabel.setText("Text");
                        contentLabel.setTextSize(18);
                        layout.addView(contentLabel);
                        EditText contentText = dlg.createEditText();
                        contentText.setText("");
                        contentText.setTextSize(20);
                        layout.addView(contentText);
                        dlg.setContentView(layout);
                        dlg.setPositiveButton("OK", new RenameOrSaveListener(explorer, nameText, contentText, 1));
                        dlg.setNegativeButton("Cancel", new DismissListener(explorer, 2));
                        dlg.setCancelable(false);
                        break;
                // Closes the explorer without setting a result here.
                case 3: activity.finish();
              }
              break;
    }
  }
  /**
   * Closing the popup needs no extra work.
   */
  public final void onDismiss() {}
  /**
   * Kind fixes which activity type and which menu ids apply for the life of the menu.
   */
  public ViewerOptionsMenu(FragmentActivity activity, Context context, int kind)
  { super(context);
    this.kind = kind;
    this.activity = activity;
  }
}
