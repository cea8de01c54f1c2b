package task;

/**
 * Work that runs once on a new thread of its own.
 */
public abstract class BackgroundTask {

    public abstract void doInBackground();

    public final void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
            }
        }).start();
    }
}
