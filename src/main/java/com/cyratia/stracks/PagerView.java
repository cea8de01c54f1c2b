/*
 * Stacks all pages full size in one frame and shows only the current one. A GestureDetector sees
 * every touch before the children do, and turns a mostly horizontal fling into a page change.
 * Height changes are passed to an optional listener.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import util.LogListener;

/**
 * Shows one of its pages at a time; a horizontal fling turns to the next or previous page.
 */
public class PagerView extends FrameLayout {
    final GestureDetector detector;
    /**
     * Starts empty, so setCurrentPage and flings work before setPages is called.
     */
    View[] pages = new View[0];
    int current;
    LogListener sizeListener;

    public PagerView(Context context) {
        super(context);
        detector = new GestureDetector(context, new FlingListener(this));
    }

    public void setPages(View[] pages) {
        this.pages = pages;
        removeAllViews();
        for (View page : pages)
            if (page != null) addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Keeps the current index while it is still in range. With no pages, min gives -1, which
        // setCurrentPage raises to 0.
        setCurrentPage(Math.min(current, pages.length - 1), false);
    }

    public int getCurrentPage() {
        return current;
    }

    public void setCurrentPage(int page, boolean smooth) {
        // Only a lower bound is applied here. An upper bound is checked by the fling handler and
        // by setPages.
        current = Math.max(page, 0);
        // hidden pages stay laid out, so the map has its size on any page
        for (int i = 0; i < pages.length; i++)
            if (pages[i] != null) pages[i].setVisibility(i == current ? VISIBLE : INVISIBLE);
    }

    public void setSizeListener(LogListener l) {
        sizeListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event even when a child consumes it, so a fling over any page is
        // caught.
        detector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming every touch that reaches the frame keeps later events of the gesture coming,
        // including a fling's moves and release.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) sizeListener.onSizeChanged(h, oldh);
    }

    static final class FlingListener extends GestureDetector.SimpleOnGestureListener {
        final PagerView pager;

        FlingListener(PagerView pager) {
            this.pager = pager;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // Flings that are at least as vertical as horizontal are not handled here.
            if (Math.abs(vx) <= Math.abs(vy)) return false;
            // A leftward fling (negative vx) turns to the next page. On the last page nothing
            // changes, but the fling is still consumed.
            int page = pager.current + (vx < 0 ? 1 : -1);
            if (page >= 0 && page < pager.pages.length) pager.setCurrentPage(page, true);
            return true;
        }
    }
}
