package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.LogListener;

@RunWith(RobolectricTestRunner.class)
public class PagerViewTest {
    int[] sizes = new int[2];

    @Test
    public void showsOnePageFlingsAndReportsItsHeight() {
        PagerView pager = new PagerView(RuntimeEnvironment.getApplication());
        View[] pages = {new View(pager.getContext()), new View(pager.getContext()), new View(pager.getContext())};
        pager.setPages(pages);
        pager.setCurrentPage(1, false);
        assertEquals(View.GONE, pages[0].getVisibility());
        assertEquals(View.VISIBLE, pages[1].getVisibility());
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(2, pager.getCurrentPage());
        assertEquals(View.VISIBLE, pages[2].getVisibility());
        pager.setSizeListener(new LogListener() {
            @Override
            public void onSizeChanged(int newHeight, int oldHeight) {
                sizes = new int[]{newHeight, oldHeight};
            }
        });
        pager.layout(0, 0, 300, 400);
        assertEquals(400, sizes[0]);
        pager.layout(0, 0, 300, 350);
        assertEquals(350, sizes[0]);
        assertEquals(400, sizes[1]);
    }
}
