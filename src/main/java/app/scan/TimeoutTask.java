package app.scan;

/**
 * Posted as a deadline. When it runs, it reports "<message> Timeout" and hides the controller's
 * progress spinner.
 */
final class TimeoutTask implements Runnable {
    final ScanController owner;
    final String message;

    @Override
    public final void run() {
        owner.showStatus(message + " Timeout");
        owner.statusText.setText("");
        owner.setBusy(false);
    }

    TimeoutTask(ScanController owner, String message) {
        this.owner = owner;
        this.message = message;
    }
}
