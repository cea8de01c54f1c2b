package app.scan;

/**
 * Posted as a deadline. When it runs, it reports "<message> Timeout" and returns the controller to
 * its non-idle state.
 */
final class TimeoutTask implements Runnable {
    final ScanController owner;
    final String message;

    @Override
    public final void run() {
        String statusMessage = message + " Timeout";
        owner.showStatus(statusMessage);
        owner.statusText.setText("");
        owner.setIdle(false);
    }

    TimeoutTask(ScanController owner, String message) {
        this.owner = owner;
        this.message = message;
    }
}
