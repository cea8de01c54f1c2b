/*
 * Checks that PagerView shows one page at a time, switches pages on a swipe and reports height
 * changes to a LogListener.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.LogListener;

@RunWith(RobolectricTestRunner.class)
public class PagerViewTest {
    String sizes;

    @Test
    public void showsOnePageFlingsAndReportsItsHeight() {
        PagerView pager = new PagerView(RuntimeEnvironment.getApplication());
        View[] pages = {new View(pager.getContext()), new View(pager.getContext()), new View(pager.getContext())};
        pager.setPages(pages);
        pager.setCurrentPage(1, false);
        assertEquals(View.INVISIBLE, pages[0].getVisibility());
        // The events are DOWN at x 300, MOVE at 200 after 20 ms and UP at 100 after 40 ms; this
        // 200-pixel leftward swipe moves from page 1 to page 2.
        for (int i = 0; i < 3; i++) pager.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, i == 0 ? 0 : 3 - i, 300 - 100 * i, 100, 0));
        assertEquals(2, pager.getCurrentPage());
        assertEquals(View.VISIBLE, pages[2].getVisibility());
        pager.setSizeListener(new LogListener() {
            @Override
            public void onSizeChanged(int newHeight, int oldHeight) {
                sizes = newHeight + " " + oldHeight;
            }
        });
        pager.layout(0, 0, 300, 400);
        // The second layout shrinks the height from 400 to 350, and the listener receives the new
        // height first.
        pager.layout(0, 0, 300, 350);
        assertEquals("350 400", sizes);
    }
}
