/*
 * Opens the long-press menu for a row of the explorer list. A folder gets a "Folder" header and
 * the three folder actions. A file gets a header with its MIME type, if known, and its size,
 * followed by the file actions. The adapter and the click listener are built with matching kinds
 * so their row indices line up.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import app.ui.DialogBase;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{ final FileExplorerActivity activity;
  public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  { File f = (File) activity.listView.getItemAtPosition(position);
    if (f.isDirectory())
    { DialogBase dlg = new DialogBase(activity, f.getName());
      dlg.setTitleSize(22);
      TextView v = dlg.createTextView();
      v.setPadding(7 * activity.scale, 5 * activity.scale, 5 * activity.scale, 5 * activity.scale);
      v.setText("Folder");
      v.setTextSize(19);
      v.setTextColor(0xFF777777);
      dlg.setContentView(v);
      dlg.enableList();
      dlg.setItems(new ContextMenuAdapter(activity, 1), new ContextMenuClickListener(activity, f, dlg, 1));
      dlg.setCancelable(false);
    } else { DialogBase dlg = new DialogBase(activity, f.getName());
             dlg.setTitleSize(22);
             String mType = FileExplorerActivity.mimeType(f);
             // Non-breaking spaces keep the number with its unit: a 2048-byte file shows "  2048
             // bytes".
             String size = String.format("  %d\u00A0\u00A0bytes", f.length());
             TextView v = dlg.createTextView();
             v.setPadding(7 * activity.scale, 5 * activity.scale, 5 * activity.scale, 5 * activity.scale);
             if (mType == null) { v.setText(size); }
             else { v.setText(mType + "   " + size); }
             v.setTextSize(19);
             v.setTextColor(0xFF777777);
             dlg.setContentView(v);
             dlg.enableList();
             dlg.setItems(new ContextMenuAdapter(activity, 0), new ContextMenuClickListener(activity, f, dlg, 0));
             dlg.setCancelable(false);
           } 
    // Returning true consumes the long press, so no plain item click follows.
    return true;
  }
  ItemLongClickListener(FileExplorerActivity a) { activity = a; }
}
