/*
 * Checks that ProgressPanel fills its progress text from the format with the current value and a
 * maximum of 100, shows its message, is visible after buildLayout, and starts again at 0 when the
 * layout is built a second time.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressPanelTest {

    @Test
    public void showsProgressByItsFormatAndRebuildsAtZero() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgressPanel panel = new ProgressPanel(activity);
        panel.setMessage("Loading");
        panel.setProgressFormat("%d of %d");
        panel.buildLayout();
        // Idling the main looper runs the work that buildLayout posted before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        panel.setProgress(3);
        assertEquals("3 of 100", panel.progressText.getText().toString());
        assertEquals("Loading", panel.messageText.getText().toString());
        assertEquals(true, panel.isShowing());

        // A second buildLayout sets the bar and the text back to 0.
        panel.buildLayout();
        assertEquals(0, panel.progressBar.getProgress());
        assertEquals("0 of 100", panel.progressText.getText().toString());
    }
}
