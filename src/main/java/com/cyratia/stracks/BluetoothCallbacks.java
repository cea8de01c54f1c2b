/*
 * Turns scan-controller callbacks into actions on one sTracksDialog: log lines, messages, a
 * control activity, and connect, disconnect, control and status commands sent through sendCommand.
 * Sensors are told apart by the keys hrt, pwr, cad, tmp and fit. Disconnects and auto-connect
 * changes write per-sensor fields inherited from sTracksRoot and then redraw with
 * updateDisplay(true).
 */
package com.cyratia.stracks;

import android.content.Intent;

import com.cyratia.activity.BluetoothControlActivity;

import app.scan.ScanController;

final class BluetoothCallbacks
        extends ScanController {
    final sTracksDialog dialog;

    BluetoothCallbacks(sTracksInit dialog, sTracksInit scanDialog) {
        // The superclass receives scanDialog, while every callback below acts on the first
        // argument.
        super(scanDialog);
        this.dialog = dialog;
    }

    // Callback!!
    @Override
    public final void onLog(String text) {
        sTracksDialog sTracksDialog = this.dialog;
        sTracksDialog.log(text);
    }

    // Callback!!
    @Override
    public final void onConnect(String key, String address) {
        // Connection attempts without an address are ignored.
        if (address == null) {
            return;
        }
        sTracksDialog sTracksDialog = this.dialog;
        sTracksDialog.sendCommand("bt_connect", key, address);
    }

    // Callback!!
    @Override
    public final void onDeviceCommand(String key) {
        // Only the pwr and tmp keys are handled, and any other key does nothing. For pwr, a status
        // text with colour value -13421773 and a progress indicator are shown before control code
        // 0x0c is sent.
        if (key.equals("pwr")) {
            setStatusText("Zero Offset  ...", -13421773);
            showProgress();
            this.dialog.sendCommand("bt_control", key, "0x0c");
        }
        if (key.equals("tmp")) {
            sTracksDialog sTracksDialog = this.dialog;
            sTracksDialog.showInfo("Get Temperature");
            sTracksDialog.sendCommand("bt_control", key, "0x01");
        }
    }

    // Callback!!
    @Override
    public final void onDisconnect(String key) {
        sTracksDialog sTracksDialog = this.dialog;
        sTracksDialog.sendCommand("bt_disconnect", key, "");
        // The disconnect command is sent for every key, including unknown ones. A matching key
        // then clears that sensor's name, address and battery. Only hrt and pwr also have a sensor
        // field to clear.
        if (key.equals("hrt")) {
            sTracksRoot root = this.dialog;
            root.hrtName = "";
            root.hrtAddress = "";
            root.hrtSensor = "";
            root.hrtBattery = 0;
        }
        if (key.equals("pwr")) {
            sTracksRoot root = this.dialog;
            root.pwrName = "";
            root.pwrAddress = "";
            root.pwrSensor = "";
            root.pwrBattery = 0;
        }
        if (key.equals("cad")) {
            sTracksRoot root = this.dialog;
            root.cadName = "";
            root.cadAddress = "";
            root.cadBattery = 0;
        }
        if (key.equals("tmp")) {
            sTracksRoot root = this.dialog;
            root.tmpName = "";
            root.tmpAddress = "";
            root.tmpBattery = 0;
        }
        if (key.equals("fit")) {
            sTracksRoot root = this.dialog;
            root.fitName = "";
            root.fitAddress = "";
            root.fitBattery = 0;
        }
        // Redraws even when the key matched no sensor.
        this.dialog.updateDisplay(true);
    }

    // Callback!!
    @Override
    public final void onOptionChanged(String key, String name, boolean enable) {
        // Only the auto_connect option is handled. Other option names change nothing and skip the
        // redraw.
        if (name.equals("auto_connect")) {
            if (key.equals("hrt")) {
                this.dialog.hrtAutoConnect = enable;
            }
            if (key.equals("pwr")) {
                this.dialog.pwrAutoConnect = enable;
            }
            if (key.equals("cad")) {
                this.dialog.cadAutoConnect = enable;
            }
            if (key.equals("tmp")) {
                this.dialog.tmpAutoConnect = enable;
            }
            if (key.equals("fit")) {
                this.dialog.fitAutoConnect = enable;
            }
            this.dialog.updateDisplay(true);
        }
    }

    // Callback!!
    @Override
    public final void onOpenControl(String name, String address) {
        // Without an address, nothing is logged and no activity is started.
        if (address != null) {
            sTracksDialog sTracksDialog = this.dialog;
            sTracksDialog.log("Start Bluetooth Control");
            Intent intent = new Intent(sTracksDialog, BluetoothControlActivity.class);
            intent.putExtra("DEVICE_NAME", name);
            intent.putExtra("DEVICE_ADDRESS", address);
            sTracksDialog.startActivity(intent);
        }
    }

    // Callback!!
    @Override
    public final void onStatusRequest(String key) {
        // Battery status is requested only when the inherited connection state equals 2. In any
        // other state the call does nothing.
        if (this.getConnectionState() == 2) {
            sTracksDialog sTracksDialog = this.dialog;
            sTracksDialog.sendCommand("bt_status", key, "battery");
        }
    }

    // Callback!!
    @Override
    public final void onMessage(String msg) {
        sTracksDialog sTracksDialog = this.dialog;
        sTracksDialog.showMessage(msg);
    }
}
