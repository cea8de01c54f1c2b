/*
 * Runs one deferred action picked by kind: 0 ticks a countdown in the controller's text view, and
 * any other kind stops the scan started by its ScanStartTask target. The target must have the type
 * that matches its kind.
 */
package app.scan;

final class DelayedTask implements Runnable {
    public final int kind;
    final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    String value = ((ScanController) target).countdownText.getText().toString();
                    int seconds = 0;
                    try {
                        seconds = Integer.parseInt(value);
                    } catch (Exception e) {}
                    // Each tick posts owner.countdownTask again one second later, so "3" shows 2,
                    // 1, 0 and then clears. Empty or non-numeric text stays at 0 and clears at
                    // once.
                    if (seconds > 0) {
                        ((ScanController) target).countdownText.setText((seconds - 1) + "");
                        ScanController owner = (ScanController) target;
                        owner.handler.postDelayed(owner.countdownTask, 1000L);
                    } else {
                        ((ScanController) target).countdownText.setText("");
                    }
                    return;
                }
            default:
                ((ScanStartTask) target).owner.stopScan();
                return;
        }
    }

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
