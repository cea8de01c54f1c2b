package com.cyratia.stracks;

import util.LogListener;

final class ViewPagerSizeListener
        extends LogListener {
    final sTracksLayout layout;

    ViewPagerSizeListener(sTracksLayout layout) {
        this.layout = layout;
    }

    // Callback: ViewPager height listener
    @Override
    public final void onSizeChanged(int newHeight, int oldHeight) {
        this.layout.log("");
        sTracksLayout sTracksLayout = this.layout;
        String string = "VIEWPAGER HEIGHT: %d ---> %d";
        Object[] objectArray = new Object[]{oldHeight, newHeight};
        sTracksLayout.log(sTracksLayout.format(string, objectArray));
        sTracksRoot root = this.layout;
        // Pages are rebuilt only when the height actually changed; null pages are skipped.
        if (newHeight != root.pagerHeight) {
            root.pagerHeight = newHeight;
            for (int i = 0; i < this.layout.pages.length; ++i) {
                sTracksLayout sTracksLayout3 = this.layout;
                if (sTracksLayout3.pages[i] == null) continue;
                sTracksLayout3.rebuildPage(i);
            }
        }
    }
}
