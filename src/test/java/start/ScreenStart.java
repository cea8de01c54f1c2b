/*
 * Launches one activity by class name under Robolectric with native graphics, draws its window
 * into a bitmap saved as target/screen.png, and prints every visible non-empty text. The class
 * name comes from the system property screen. Before the launch, the app's Bluetooth LE service is
 * created and registered as the binder that bindService returns, so a screen that binds it gets a
 * live service.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.cyratia.share.bluetooth.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches one screen under Robolectric (-Dscreen=class name, the launcher by
 * default), saves its picture to target/screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("screen", "com.cyratia.stracks.sTracksActivity");
        // An unknown name throws ClassNotFoundException, and a class that is not an Activity
        // throws ClassCastException.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        // The host binds the app's Bluetooth LE service for a screen that asks for it.
        Service ble = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ble, BluetoothLeService.class), ble.onBind(null));
        // visible() attaches the window, so the decor view has a size; createBitmap below rejects
        // a width or height of 0.
        Activity activity = Robolectric.buildActivity(type, new Intent()).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + name + " saved to " + out.getAbsolutePath());
        printTexts(root);
    }

    static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        // Texts are printed depth-first in child order, so the output follows the layout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
