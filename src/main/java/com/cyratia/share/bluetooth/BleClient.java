/*
 * Connects to one kind of BLE sensor chosen by deviceType. The constructor picks the
 * characteristic UUID prefixes to look for, and connect binds the matching service class through a
 * BleServiceConnection. GattEventReceiver, once registerReceiver has run, turns the service's
 * broadcasts into the abstract callbacks and fills the three characteristic fields. Subclasses
 * supply logging and the UI callbacks. connectionId is shared with the receiver so that broadcasts
 * carrying another id are dropped.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import androidx.core.content.ContextCompat;
import util.StringBuilderFactory;

public abstract class BleClient {
    Context context;
    BroadcastReceiver receiver;
    BluetoothLeService service;
    ServiceConnection serviceConnection;
    /**
     * The UUID fields are prefixes matched with startsWith against the lowercase characteristic
     * UUID string. An empty prefix means that characteristic is not searched for, and an empty
     * name skips its logCharacteristic summary.
     */
    String notifyUuid = "";
    String notifyName = "";
    BluetoothGattCharacteristic notifyCharacteristic;
    String batteryUuid = "";
    String batteryName = "";
    BluetoothGattCharacteristic batteryCharacteristic;
    String controlUuid = "";
    String controlName = "";
    BluetoothGattCharacteristic controlCharacteristic;
    /**
     * GattEventReceiver compares this with each broadcast's EXTRA_ID and logs and ignores any
     * mismatch.
     */
    int connectionId = 0;
    String deviceType;
    String lastAddress;
    String lastName;
    String lastData;
    /**
     * Incremented by the receiver on each discovery that finds the notify characteristic, and
     * reset to 0 by connect.
     */
    int sessionCount;
    /**
     * Copied into the service's autoConnect when the binding comes up, so setEnabled must be
     * called before connect to affect that connection.
     */
    boolean enabled;
    String calibrationLabel;
    byte[] calibrationCommand;

    public BleClient(final Context context, final String deviceType) {
        super();
        this.receiver = null;
        this.service = null;
        this.notifyCharacteristic = null;
        this.batteryCharacteristic = null;
        this.controlCharacteristic = null;
        this.lastAddress = "";
        this.lastName = "";
        this.lastData = "";
        this.connectionId = 0;
        this.sessionCount = 0;
        this.enabled = false;
        this.calibrationLabel = null;
        this.calibrationCommand = null;
        this.context = context;
        this.deviceType = deviceType;
        // The id is seeded with the millisecond part of the clock, 0 to 999. For example, a clock
        // ending in 123 ms gives 123, and the first connect makes it 124.
        this.connectionId = (int)(System.currentTimeMillis() % 1000L);
        BleClient.this.batteryName = "Battery Level";
        BleClient.this.batteryUuid = "00002a19";
        if (deviceType.equals("hrt")) {
            this.notifyName = "Heart Rate Measurement";
            this.notifyUuid = "00002a37";
            this.controlName = "";
            this.controlUuid = "";
        }
        if (deviceType.equals("pwr")) {
            this.notifyName = "Cycling Power Measurement";
            this.notifyUuid = "00002a63";
            this.controlName = "Cycling Power Control Point";
            this.controlUuid = "00002a66";
        }
        if (deviceType.equals("cad")) {
            this.notifyName = "CSC Measurement";
            this.notifyUuid = "00002a5b";
            this.controlName = "";
            this.controlUuid = "";
        }
        if (deviceType.equals("tmp")) {
            this.notifyName = "Temperature Measurement";
            this.notifyUuid = "00002a1c";
            this.controlName = "";
            this.controlUuid = "";
        }
        if (deviceType.equals("fit")) {
            this.notifyName = "Indoor Bike Data";
            this.notifyUuid = "00002ad2";
            this.controlName = "";
            this.controlUuid = "";
        }
        // With "any", and with any unrecognised type, the notify prefix stays empty, so discovery
        // never finds a notify characteristic and always reports "unavailable".
        if (deviceType.equals("any")) {
            this.notifyName = "";
            this.notifyUuid = "";
            this.controlName = "";
            this.controlUuid = "";
        }
        // The receiver is only created here; registerReceiver must run before any broadcast
        // reaches it.
        this.receiver = new GattEventReceiver(this);
    }

    public final void connect(final String s) {
        // The id is bumped first so that broadcasts still tagged with the previous id fail the
        // receiver's EXTRA_ID check.
        ++this.connectionId;
        this.log("");
        this.log("connect " + this.deviceType);
        this.log("connect id = " + this.connectionId);
        this.log("address = " + s);
        this.log("");
        // A binding from an earlier connect, reported as connected or not, is torn down before a
        // new bind.
        if (this.serviceConnection != null) {
            this.disconnect();
        }
        this.lastAddress = "";
        this.sessionCount = 0;
        // The subclass gets null data before the new session starts, as it also does at the end of
        // disconnect.
        this.onData(null);
        this.serviceConnection = new BleServiceConnection(this, s);
        this.log("bind LE Services");
        Intent intent = null;
        if (this.deviceType.equals("hrt")) {
            intent = new Intent(this.context, Bluetooth.HrateLeService.class);
        }
        else if (this.deviceType.equals("pwr")) {
            intent = new Intent(this.context, Bluetooth.PowerLeService.class);
        }
        else if (this.deviceType.equals("cad")) {
            intent = new Intent(this.context, Bluetooth.CadenceLeService.class);
        }
        else if (this.deviceType.equals("tmp")) {
            intent = new Intent(this.context, Bluetooth.TemperatureLeService.class);
        }
        else if (this.deviceType.equals("fit")) {
            intent = new Intent(this.context, Bluetooth.FitnessLeService.class);
        }
        else
        if (this.deviceType.equals("any")) {
            intent = new Intent(this.context, BluetoothLeService.class);
        }
        // Binding is asynchronous: service stays null, and the reads and writes that need it are
        // skipped, until BleServiceConnection.onServiceConnected stores it.
        this.context.bindService(intent, this.serviceConnection, 1);
    }

    public final void disconnect() {
        this.log(StringBuilderFactory.create("btLeService.disconnect ").append(this.deviceType).toString());
        if (this.service == null) {
            this.log("btLeService == null");
            return;
        }
        // Failures from the service's disconnect and from unbinding are only logged. Once service
        // is non-null, the fields are always cleared and onData(null) always runs.
        try {
            this.service.disconnect();
        } catch (Exception e) {
            this.log(e.toString());
        }
        this.service = null;
        this.log("unbind btServiceConnection");
        try {
            this.context.unbindService(this.serviceConnection);
        } catch (Exception e) {
            this.log(e.toString());
        }
        this.serviceConnection = null;
        this.onData(null);
    }

    final void logCharacteristic(final String s, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        this.log("");
        this.log(s);
        if (bluetoothGattCharacteristic == null) {
            this.log("CHARACTERISTIC NOT FOUND");
            return;
        }
        final int properties = bluetoothGattCharacteristic.getProperties();
        // Keeps the first eight characters, the same form as the stored prefixes, e.g. 00002a37.
        this.log(bluetoothGattCharacteristic.getUuid().toString().substring(0, 8));
        if ((properties & 0x10) != 0x0) {
            this.log("PROPERTY_NOTIFY");
        }
        if ((properties & 0x2) != 0x0) {
            this.log("PROPERTY_READ");
        }
        if ((properties & 0x8) != 0x0) {
            this.log("PROPERTY_WRITE");
        }
        if ((properties & 0x20) != 0x0) {
            this.log("PROPERTY_INDICATE");
        }
    }

    /**
     * Registered as not exported, so only broadcasts sent from within this app are delivered. Pair
     * each call with unregister.
     */
    public final void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ERROR");
        intentFilter.addAction("ACTION_CONNECTED");
        intentFilter.addAction("ACTION_DISCONNECTED");
        intentFilter.addAction("ACTION_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_DATA_AVAILABLE");
        ContextCompat.registerReceiver(this.context, this.receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public abstract void log(final String text);

    public abstract void logDetail(final String text);

    public abstract void onConnectionState(final String name, final String address, final String state, final String data);

    public abstract void onData(final String[] data);

    public abstract void onError(final String text);

    public abstract void showStatus(final String text);
    
    /**
     * Only stores a label and a one-byte command in the fields; nothing is written to the device
     * here.
     */
    public final void startZeroOffset() {
        this.calibrationLabel = "Zero Offset Calibration";
        (this.calibrationCommand = new byte[1])[0] = 12;
    }
    
    /**
     * Only "battery" is handled. The read is asynchronous, and GattCallback.onCharacteristicRead
     * passes the value to broadcastCharacteristic only on status 0.
     */
    public final void readSensor(final String s) {
        if (this.service == null) {
            return;
        }
        if (s.equals("battery") && this.batteryCharacteristic != null) {
            this.service.readCharacteristic(this.batteryCharacteristic);
        }
    }
    
    /**
     * n is the value and i the byte count. The method reports onError whenever no control
     * characteristic was found, which holds for every device type except pwr.
     */
    public final void writeZeroOffset(final int n, int i) {
        if (this.controlCharacteristic == null) {
            this.onError("Error: Zero Offset failed.");
            return;
        }
        // value packed little-endian into i bytes
        final byte[] array = new byte[i];
        // After sizing the array, i is reused as the loop index. For example, n = 0x1234 with i =
        // 2 gives {0x34, 0x12}, and a count of 0 sends an empty array.
        for (i = 0; i < array.length; ++i) {
            array[i] = (byte)((n >> i * 8 & 0xFF));
        }
        if (this.service != null) {
            this.service.writeCharacteristic(this.controlCharacteristic, array);
        }
    }
    
    public final int getSessionCount() {
        return this.sessionCount;
    }
    
    public final String getAddress() {
        return this.lastAddress;
    }
    
    public final String getName() {
        return this.lastName;
    }
    
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Android's unregisterReceiver throws IllegalArgumentException if registerReceiver was not
     * called first.
     */
    public final void unregister() {
        this.context.unregisterReceiver(this.receiver);
    }
}
