/*
 * Holds the scan dialog's content column and a row of four buttons. Each button carries its own
 * DialogClickListener in its tag, and the shared onClick forwards to it. Dismissal clears open,
 * which ScanController checks before updating the screen, and stops a running scan.
 */
package app.scan;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ui.DialogBase;

/**
 * The scan dialog's window. Its buttons are plain views in the content, as DialogBase's own buttons
 * always close the dialog; each calls its DialogClickListener with this dialog.
 */
final class ScanDialog extends DialogBase implements View.OnClickListener, DialogInterface.OnDismissListener {
    final ScanController owner;
    final LinearLayout body;
    final LinearLayout bar;
    // Saved connections, Forget, Scan/Stop, Done/Connect/Disconnect
    final Button[] buttons = new Button[4];
    boolean open = true;

    ScanDialog(ScanController owner, String title) {
        super(owner.context, title);
        this.owner = owner;
        body = new LinearLayout(owner.context);
        body.setOrientation(LinearLayout.VERTICAL);
        // Goes through DialogBase's override, so body sits in the base's content frame below the
        // title.
        setContentView(body);
        bar = new LinearLayout(owner.context);
        String[] labels = {"Saved", "Forget", "Scan", "Done"};
        // These are the option numbers given to each button's listener, in label order, so they
        // differ from the button positions.
        int[] options = {3, 2, 0, 1};
        for (int i = 0; i < 4; i++) {
            buttons[i] = new Button(owner.context);
            buttons[i].setText(labels[i]);
            buttons[i].setTag(new DialogClickListener(owner, options[i]));
            buttons[i].setOnClickListener(this);
            bar.addView(buttons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        setOnCancelListener(new DialogCancelListener(owner));
        setOnShowListener(new DialogShowListener(owner));
        setOnDismissListener(this);
    }

    /**
     * The tag holds the listener, and which is always 0 here because the option is fixed inside
     * the listener.
     */
    @Override
    public void onClick(View view) {
        ((DialogClickListener) view.getTag()).onClick(this, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        open = false;
        // However the dialog closes, a running scan is stopped with it.
        if (getActionButton().getText().toString().equals("Stop")) owner.stopScan();
    }

    final Button getActionButton() {
        return buttons[2];
    }

    final Button getConnectButton() {
        return buttons[3];
    }

    final View getAnchorView() {
        return buttons[0];
    }

    final void dismissDialog() {
        dismiss();
    }
}
