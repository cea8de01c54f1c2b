package com.cyratia.share.activity;

import android.content.Context;

/** Kind 0 goes up, 1 to the root, any other returns the folder (see ExplorerButtonTouchListener). */
final class ExplorerNavButton extends ExplorerButton
{ final FileExplorerActivity explorer;
  final int kind;
  ExplorerNavButton(FileExplorerActivity explorer, Context context, String text, int kind)
  { super(explorer, context, text);
    this.explorer = explorer;
    this.kind = kind;
  }
}
