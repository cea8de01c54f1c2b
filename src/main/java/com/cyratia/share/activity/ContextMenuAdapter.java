/*
 * Supplies the labels of the explorer's long-press menu as plain text rows. Kind 1 keeps the three
 * folder actions, while any other kind swaps in six file actions in the constructor.
 * ContextMenuClickListener switches on the same row indices, so reordering the labels here changes
 * what each row does.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class ContextMenuAdapter extends BaseAdapter
{ public final int kind;
  String labels[] = { "Open", "Rename", "Delete" };
  final FileExplorerActivity activity;
  public final int getCount()
  { switch (kind)
    { default: return labels.length;
      // A read-only explorer shows only the first four file actions (Open, Share, Export and
      // Select), which hides Rename and Delete.
      case 0: return (activity.writable) ? labels.length : 4;
    }
  }
  public final Object getItem(int position)
  { switch (kind)
    { default: return labels[position];
      case 0: return labels[position];
    }
  }
  public final long getItemId(int position)
  { switch (kind)
    { default: return position;
      case 0: return position;
    }
  }
  public final View getView(int position, View v, ViewGroup p)
  { switch (kind)
    { default: TextView item = (TextView) v;
               // A recycled row is reused as it is. Only a new row gets the text size and padding
               // scaled by the activity, with dark text for themes 2 and 4 and light text
               // otherwise.
               if (item == null)
               { item = new TextView(activity.context);
                 item.setTextSize(19);
                 item.setPadding(7 * activity.scale, 7 * activity.scale, 7 * activity.scale, 7 * activity.scale);
                 if (activity.theme == 2 || activity.theme == 4) { item.setTextColor(0xFF333333); }
                 else { item.setTextColor(0xFFCCCCCC); }
               } 
               item.setText(labels[position]);
               return item;
      case 0: TextView row = (TextView) v;
              if (row == null)
              { row = new TextView(activity.context);
                row.setTextSize(19);
                row.setPadding(7 * activity.scale, 7 * activity.scale, 7 * activity.scale, 7 * activity.scale);
                if (activity.theme == 2 || activity.theme == 4) { row.setTextColor(0xFF333333); }
                else { row.setTextColor(0xFFCCCCCC); }
              } 
              row.setText(labels[position]);
              return row;
    }
  }
  public ContextMenuAdapter(FileExplorerActivity activity, int kind)
  { this.kind = kind;
    switch (kind)
    { case 1: this.activity = activity;
              break;
      default: this.activity = activity;
               labels = new String[] { "Open", "Share", "Export", "Select", "Rename", "Delete" };
    }
  }
}
