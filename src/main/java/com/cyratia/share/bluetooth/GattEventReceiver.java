/*
 * Turns BluetoothLeService broadcasts into BleClient state and callbacks. Each intent is first
 * filtered by EXTRA_TYPE against the client's device type and by EXTRA_ID against connectionId,
 * and every event except data is logged. Errors go to onError, and connect and disconnect update
 * lastAddress and lastName and call onConnectionState. Service discovery scans every GATT
 * characteristic for the notify, control and battery ones, then enables notifications. Data
 * strings are split on spaces and passed to onData.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.scan.CharacteristicNames;
import app.scan.ServiceNames;
import util.StringBuilderFactory;

final class GattEventReceiver extends BroadcastReceiver {
    final BleClient client;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        final int id = intent.getIntExtra("EXTRA_ID", 0);
        final String type = intent.getStringExtra("EXTRA_TYPE");
        final String name = intent.getStringExtra("EXTRA_NAME");
        final String address = intent.getStringExtra("EXTRA_ADDR");
        final String data = intent.getStringExtra("EXTRA_DATA");
        // Broadcasts for another device type are skipped silently, since each BleClient registers
        // for the same action names.
        if (!type.equals(this.client.deviceType)) {
            return;
        }
        // A broadcast with a matching type but another id is logged and dropped; connect changes
        // the id on every call.
        if (id != this.client.connectionId) {
            final BleClient client = this.client;
            client.log("WRONG ID: " + id + " != " + this.client.connectionId);
            return;
        }
        if (action.equals("ACTION_DATA_AVAILABLE")) {
            // data events are handled below without logging
        }
        else {
            final BleClient client2 = this.client;
            client2.log("");
            client2.log("BT Receiver (" + type + ")");
            client2.log(action);
            if (name != null) {
                client2.log("name   = " + name);
            }
            if (address != null) {
                client2.log("addr   = " + address);
            }
            if (data != null) {
                client2.log("data   = " + data);
            }
        }
        if (action.equals("ACTION_ERROR")) {
            final BleClient client3 = this.client;
            client3.onError("Error: " + data);
            return;
        }
        if (action.equals("ACTION_CONNECTED")) {
            final BleClient client4 = this.client;
            // lastData is kept so that the "available" state sent after discovery can repeat the
            // data that came with the connect.
            client4.lastAddress = address;
            client4.lastName = name;
            client4.lastData = data;
            // There is no return here, but none of the later checks match this action, so nothing
            // else runs.
            client4.onConnectionState(name, address, "connected", data);
        }
        if (action.equals("ACTION_DISCONNECTED")) {
            final BleClient client5 = this.client;
            // The stored name and address are reported before they are cleared; this broadcast's
            // own name and address are not used.
            client5.onConnectionState(client5.lastName, this.client.lastAddress, "disconnected", "");
            final BleClient client6 = this.client;
            client6.lastAddress = "";
            client6.lastName = "";
            return;
        }
        if (action.equals("ACTION_SERVICES_DISCOVERED")) {
            final BluetoothLeService service = this.client.service;
            final String value = "Scan GATT Characteristics";
            this.client.log(value);
            final BleClient client7 = this.client;
            client7.logDetail(value);
            // The service list comes from the client's bound service, not from the intent.
            final List<BluetoothGattService> services = service.getServices();
            // Cleared before the scan so a characteristic found on an earlier connection cannot
            // survive a rediscovery that lacks it or finds no services.
            this.client.notifyCharacteristic = null;
            this.client.controlCharacteristic = null;
            this.client.batteryCharacteristic = null;
            // A null or empty list skips both the scan and the summary logs, leaving all three
            // characteristics null.
            if (services != null && services.size() != 0) {
                for (final BluetoothGattService bluetoothGattService : services) {
                    final String serviceName = ServiceNames.lookup(bluetoothGattService.getUuid().toString());
                    this.client.logDetail("");
                    final BleClient client8 = this.client;
                    client8.logDetail(serviceName);
                    for (final BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                        final String uuid = bluetoothGattCharacteristic.getUuid().toString();
                        final String characteristicName = CharacteristicNames.lookup(uuid);
                        // The match is a prefix test on the full UUID; if several characteristics
                        // match, the last one scanned wins.
                        if (!this.client.notifyUuid.equals("") && uuid.startsWith(this.client.notifyUuid)) {
                            this.client.notifyCharacteristic = bluetoothGattCharacteristic;
                        }
                        if (!this.client.controlUuid.equals("") && uuid.startsWith(this.client.controlUuid)) {
                            this.client.controlCharacteristic = bluetoothGattCharacteristic;
                        }
                        if (!this.client.batteryUuid.equals("") && uuid.startsWith(this.client.batteryUuid)) {
                            this.client.batteryCharacteristic = bluetoothGattCharacteristic;
                        }
                        // Builds a space-separated property list; for example, properties 0x12
                        // (notify and read) give "notify read ".
                        final int properties = bluetoothGattCharacteristic.getProperties();
                        String join = "";
                        if ((properties & 0x10) != 0x0) {
                            join = "notify ";
                        }
                        if ((properties & 0x2) != 0x0) {
                            join = StringBuilderFactory.concat(join, "read ");
                        }
                        if ((properties & 0x8) != 0x0) {
                            join = StringBuilderFactory.concat(join, "write ");
                        }
                        if ((properties & 0x20) != 0x0) {
                            join = StringBuilderFactory.concat(join, "indicate ");
                        }
                        final BleClient client9 = this.client;
                        client9.logDetail("  " + characteristicName);
                        final BleClient client10 = this.client;
                        client10.logDetail("    uuid  = " + uuid.substring(0, 8));
                        final BleClient client11 = this.client;
                        client11.logDetail("    props = " + join);
                    }
                }
                if (!this.client.notifyName.equals("")) {
                    this.client.logCharacteristic(this.client.notifyName, this.client.notifyCharacteristic);
                }
                if (!this.client.controlName.equals("")) {
                    this.client.logCharacteristic(this.client.controlName, this.client.controlCharacteristic);
                }
                if (!this.client.batteryName.equals("")) {
                    this.client.logCharacteristic(this.client.batteryName, this.client.batteryCharacteristic);
                }
            }
            else {
                this.client.log("No GATT services found");
            }
            // Without a notify characteristic the client is reported unavailable, and no session
            // or notification is started.
            if (this.client.notifyCharacteristic == null) {
                final BleClient client12 = this.client;
                client12.onConnectionState(client12.lastName, this.client.lastAddress, "unavailable", "");
                return;
            }
            final BleClient client13 = this.client;
            client13.onConnectionState(client13.lastName, this.client.lastAddress, "available", this.client.lastData);
            final BleClient client14 = this.client;
            ++client14.sessionCount;
            // Notifications are enabled only after "available" is reported and sessionCount has
            // grown; a BleTask with code 0 is then started with this receiver.
            this.client.service.enableNotification(this.client.notifyCharacteristic);
            new BleTask(0, this).execute();
        }
        else if (action.equals("ACTION_DATA_AVAILABLE")) {
            if (data == null) {
                return;
            }
            // For example, "72 1" becomes {"72", "1"}, and an empty string becomes one empty
            // element.
            final String[] split = data.split(" ");
            if (split.length > 0) {
                this.client.onData(split);
            }
        }
    }
    
    GattEventReceiver(final BleClient client) {
        super();
        this.client = client;
    }
}
