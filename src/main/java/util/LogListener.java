package util;

/**
 * Listener base: subclasses override the callbacks they take.
 */
public class LogListener {

    public void log(String msg) {
    }

    public void onSizeChanged(int newHeight, int oldHeight) {
    }
}
