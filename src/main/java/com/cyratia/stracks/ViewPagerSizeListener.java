/*
 * Reacts to pager height changes by logging the old and new heights. When the new height differs
 * from the stored pagerHeight, it stores that height and rebuilds every non-null page by index; an
 * unchanged height rebuilds nothing.
 */
package com.cyratia.stracks;

import util.LogListener;

final class ViewPagerSizeListener
        extends LogListener {
    final sTracksLayout layout;

    ViewPagerSizeListener(sTracksLayout layout) {
        this.layout = layout;
    }

    // Callback: PagerView height listener
    @Override
    public final void onSizeChanged(int newHeight, int oldHeight) {
        this.layout.log("");
        this.layout.log(this.layout.format("VIEWPAGER HEIGHT: %d ---> %d", oldHeight, newHeight));
        if (newHeight != this.layout.pagerHeight) {
            this.layout.pagerHeight = newHeight;
            for (int i = 0; i < this.layout.pages.length; ++i) {
                if (this.layout.pages[i] == null) continue;
                this.layout.rebuildPage(i);
            }
        }
    }
}
