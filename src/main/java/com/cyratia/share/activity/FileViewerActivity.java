/*
 * Shows a text file's lines in a list and lets the user filter them or step through the matches of
 * a search text. updateView rereads the whole file into LineAdapter, keeping only the lines that
 * contain lineFilter. findNext rereads the file, counts the matches into countText and moves
 * selectedIndex, which LineAdapter highlights; goTo then scrolls to that line. The bar and menu
 * buttons reach these through NavClickListener, ActionClickListener and the popup menu.
 */
package com.cyratia.share.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/** Shows the lines of a text file (extra "file"); Filter keeps matching lines, Find goes to them. */
public class FileViewerActivity extends FragmentActivity
{ File file;
  ListView listView;
  LineAdapter adapter;
  TextView positionText, countText;
  /**
   * position is the 1-based number of the line goTo moved to. selectedIndex -1 means no line is
   * selected, so the first findNext starts from the top.
   */
  int matchCount, position = 1, selectedIndex = -1;
  int pressedColor = 0xFF808080, normalColor = 0xFF404040;
  String lineFilter, searchText = "";
  ViewerOptionsMenu popupMenu;

  @Override
  protected void onCreate(Bundle state)
  { super.onCreate(state);
    String path = getIntent().getStringExtra("file");
    // A missing extra gives an empty path; reading it throws, and the error message shows as the
    // only line.
    file = new File(path == null ? "" : path);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout top = new LinearLayout(this);
    top.setBackgroundColor(normalColor);
    positionText = text(top, 1f);
    countText = text(top, 0f);
    layout.addView(top);
    listView = new ListView(this);
    listView.setBackgroundColor(0xFFF8F8F8);
    adapter = new LineAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnScrollListener(new ViewerScrollListener(this));
    layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    LinearLayout bar = new LinearLayout(this);
    FileExplorerActivity.button(this, bar, "Top", normalColor, 2, new NavClickListener(this, 0));
    FileExplorerActivity.button(this, bar, "Reload", normalColor, 2, new ActionClickListener(1, new ViewerController(this)));
    popupMenu = new ViewerOptionsMenu(this, this, 1);
    popupMenu.setAnchor(FileExplorerActivity.button(this, bar, "Menu", normalColor, 2, new NavClickListener(this, 1)));
    String[] items = { "Top", "Reload", "Export", "Filter", "Find", "Close" };
    // Menu items get ids 1 to 6 in the listed order.
    for (int i = 0; i < items.length; i++) { popupMenu.addItem(items[i], 0, i + 1); }
    layout.addView(bar);
    setContentView(layout);
    updateView();
  }

  final TextView text(LinearLayout row, float weight)
  { TextView t = new TextView(this);
    t.setTextSize(17);
    t.setTextColor(0xFFFFFFFF);
    t.setPadding(12, 6, 12, 6);
    // Weight 0 wraps the text; otherwise width 0 with the weight takes the remaining space, so the
    // position text fills the row and the count keeps its own width.
    row.addView(t, new LinearLayout.LayoutParams(weight == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : 0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
    return t;
  }

  /** Reads the file again, keeping only the lines that contain lineFilter (all when null). */
  final void updateView()
  { ArrayList<String> lines = new ArrayList<>();
    try (BufferedReader r = new BufferedReader(new FileReader(file)))
    { for (String line; (line = r.readLine()) != null; ) { if (lineFilter == null || line.contains(lineFilter)) lines.add(line); } }
    catch (IOException e) { lines.add(e.getMessage()); }
    adapter.clear();
    adapter.addAll(lines);
  }

  /** Counts the lines holding searchText, selects the next one after the selected line (else the first) and goes there. */
  final void findNext()
  { updateView();
    matchCount = 0;
    int first = -1, next = -1;
    for (int i = 0; i < adapter.getCount(); i++)
    { if (adapter.getItem(i).contains(searchText))
      { matchCount++;
        if (first < 0) first = i;
        // Indexes count lines of the filtered list. With matches at 3, 8 and 15 and selectedIndex
        // 8, next is 15. With 15 selected nothing follows, so the search wraps to 3. With no match
        // at all, selectedIndex becomes -1 and nothing scrolls.
        if (next < 0 && i > selectedIndex) next = i; }
    }
    selectedIndex = next < 0 ? first : next;
    countText.setText("" + matchCount);
    adapter.notifyDataSetChanged();
    if (selectedIndex >= 0) goTo(selectedIndex);
  }

  final void goTo(int line)
  { position = line + 1;
    // The scroll is posted so it runs after the list has taken the new data.
    listView.post(new ListScrollRunnable(this, line));
  }
}
