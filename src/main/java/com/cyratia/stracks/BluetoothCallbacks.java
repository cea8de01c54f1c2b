package com.cyratia.stracks;

import android.content.Intent;

import com.cyratia.activity.BluetoothControlActivity;

import app.scan.ScanController;

/**
 * Scan controller callbacks forwarded to the dialog as service commands; device keys are "hrt",
 * "pwr", "cad", "tmp" and "fit".
 */
final class BluetoothCallbacks
        extends ScanController {
    final sTracksDialog dialog;

    BluetoothCallbacks(sTracksInit dialog, sTracksInit scanDialog) {
        super(scanDialog);
        this.dialog = dialog;
    }

    // Callback!!
    @Override
    public final void onLog(String string) {
        sTracksDialog sTracksDialog = this.dialog;
        sTracksDialog.log(string);
    }

    // Callback!!
    @Override
    public final void onConnect(String addr, String name) {
        // Connection attempts without a device name are ignored.
        if (name == null) {
            return;
        }
        sTracksDialog sTracksDialog = this.dialog;
        sTracksDialog.sendCommand("bt_connect", addr, name);
    }

    // Callback!!
    @Override
    public final void onDeviceCommand(String addr) {
        // For "pwr" this sends control code 0x0c with a progress display; for "tmp" it sends 0x01.
        if (addr.equals("pwr")) {
            setStatusText("Zero Offset  ...", -13421773);
            showProgress();
            this.dialog.sendCommand("bt_control", addr, "0x0c");
        }
        if (addr.equals("tmp")) {
            sTracksDialog sTracksDialog = this.dialog;
            sTracksDialog.showInfo("Get Temperature");
            sTracksDialog.sendCommand("bt_control", addr, "0x01");
        }
    }

    // Callback!!
    @Override
    public final void onDisconnect(String addr) {
        // The disconnect command is sent before the cached device fields are cleared.
        sTracksDialog sTracksDialog = this.dialog;
        sTracksDialog.sendCommand("bt_disconnect", addr, "");
        if (addr.equals("hrt")) {
            sTracksRoot root = this.dialog;
            root.hrtName = "";
            root.hrtAddress = "";
            root.hrtSensor = "";
            root.hrtBattery = 0;
        }
        if (addr.equals("pwr")) {
            sTracksRoot root = this.dialog;
            root.pwrName = "";
            root.pwrAddress = "";
            root.pwrSensor = "";
            root.pwrBattery = 0;
        }
        if (addr.equals("cad")) {
            sTracksRoot root = this.dialog;
            root.cadName = "";
            root.cadAddress = "";
            root.cadBattery = 0;
        }
        if (addr.equals("tmp")) {
            sTracksRoot root = this.dialog;
            root.tmpName = "";
            root.tmpAddress = "";
            root.tmpBattery = 0;
        }
        if (addr.equals("fit")) {
            sTracksRoot root = this.dialog;
            root.fitName = "";
            root.fitAddress = "";
            root.fitBattery = 0;
        }
        this.dialog.updateDisplay(true);
    }

    // Callback!!
    @Override
    public final void onOptionChanged(String addr, String name, boolean enable) {
        // Only the "auto_connect" option is handled; other names are ignored without redrawing.
        if (name.equals("auto_connect")) {
            if (addr.equals("hrt")) {
                this.dialog.hrtAutoConnect = enable;
            }
            if (addr.equals("pwr")) {
                this.dialog.pwrAutoConnect = enable;
            }
            if (addr.equals("cad")) {
                this.dialog.cadAutoConnect = enable;
            }
            if (addr.equals("tmp")) {
                this.dialog.tmpAutoConnect = enable;
            }
            if (addr.equals("fit")) {
                this.dialog.fitAutoConnect = enable;
            }
            this.dialog.updateDisplay(true);
        }
    }

    // Callback!!
    @Override
    public final void onOpenControl(String addr, String string) {
        // A null address means there is nothing to control, so no activity is started.
        if (string != null) {
            sTracksDialog sTracksDialog = this.dialog;
            sTracksDialog.log("Start Bluetooth Control");
            Intent intent = new Intent(sTracksDialog, BluetoothControlActivity.class);
            intent.putExtra("DEVICE_NAME", addr);
            intent.putExtra("DEVICE_ADDRESS", string);
            sTracksDialog.startActivity(intent);
        }
    }

    // Callback!!
    @Override
    public final void onStatusRequest(String status) {
        // Battery status is requested only in connection state 2.
        if (this.getConnectionState() == 2) {
            sTracksDialog sTracksDialog = this.dialog;
            sTracksDialog.sendCommand("bt_status", status, "battery");
        }
    }

    // Callback!!
    @Override
    public final void onMessage(String msg) {
        sTracksDialog sTracksDialog = this.dialog;
        sTracksDialog.showMessage(msg);
    }
}
