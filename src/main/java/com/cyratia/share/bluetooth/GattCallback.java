/*
 * Receives GATT events for a BluetoothLeService and turns them into logs, broadcasts and flag
 * changes. Notifications, and reads with status 0, go to broadcastCharacteristic. Connection
 * changes become ACTION_CONNECTED, ACTION_DISCONNECTED or ACTION_ERROR broadcasts and drive
 * service discovery or reconnection. Completed writes set characteristicWritten or
 * descriptorWritten for the code waiting on them. The service's retryCount is shared across
 * callbacks and counts drops since the last successful connect.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import util.StringBuilderFactory;

final class GattCallback extends BluetoothGattCallback {
    final BluetoothLeService service;
    
    @Override
    public final void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Only the calibration characteristic is logged, but every change, calibration or not, is
        // broadcast.
        if (bluetoothGattCharacteristic.getUuid().toString().equals(BluetoothLeService.UUID_CALIBRATION)) {
            BluetoothLeService service = this.service;
            StringBuilder builder = StringBuilderFactory.create("onCharacteristicChanged ");
            service.log(builder.append(BluetoothLeService.getShortUuid(bluetoothGattCharacteristic)).toString());
        }
        this.service.broadcastCharacteristic(bluetoothGattCharacteristic);
    }
    
    @Override
    public final void onCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int i) {
        this.service.log("onCharacteristicRead");
        this.service.log("uuid = " + BluetoothLeService.getShortUuid(bluetoothGattCharacteristic));
        // Status 0 is GATT_SUCCESS. On any other status nothing is broadcast, so a readSensor
        // request gets no answer.
        if (i == 0) {
            this.service.broadcastCharacteristic(bluetoothGattCharacteristic);
            return;
        }
        this.service.log("ERROR: status = " + i);
    }
    
    @Override
    public final void onCharacteristicWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int i) {
        BluetoothLeService service = this.service;
        this.service.log("onCharacteristicWrite " + this.service.counter);
        this.service.log("uuid = " + BluetoothLeService.getShortUuid(bluetoothGattCharacteristic));
        // A failed write leaves characteristicWritten false, so the waiting task uses up its polls
        // and logs a failure.
        if (i == 0) {
            service = this.service;
            StringBuilder builder = StringBuilderFactory.create("value = ");
            final byte[] value = bluetoothGattCharacteristic.getValue();
            service.log(builder.append(BluetoothLeService.bytesToHex(value)).toString());
            // characteristicWritten set to true tells WriteCharacteristicTask, which is polling
            // it, that the write finished.
            this.service.characteristicWritten = true;
            return;
        }
        this.service.log("ERROR: status = " + i);
    }
    
    @Override
    public final void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int status, final int newState) {
        final BluetoothDevice device = bluetoothGatt.getDevice();
        this.service.log("onConnectionStateChange");
        this.service.log("status = " + status);
        this.service.log("newState = " + newState);
        // A non-zero status is reported as an error; only a drop to disconnected goes on to the
        // disconnect handling below.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            this.service.log("Connect Failed (" + status + ")");
            this.service.broadcastDevice("ACTION_ERROR", device, "Connect Failed (" + status + ")");
            if (newState != BluetoothProfile.STATE_DISCONNECTED) return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.service.log("STATE_CONNECTED");
            // connectedAddress is set from the device here and reset to empty on a final
            // disconnect below.
            this.service.connectedAddress = device.getAddress();
            String data;
            // After reconnects the retry count is sent as the broadcast data, e.g. "2" after two
            // drops; a first connect sends an empty string.
            if (this.service.retryCount > 0) {
                data = StringBuilderFactory.create("").append(this.service.retryCount).toString();
            }
            else {
                data = "";
            }
            this.service.broadcastDevice("ACTION_CONNECTED", device, data);
            final BluetoothLeService service = this.service;
            // retryCount is reset only on a successful connect, so the retry limit counts
            // consecutive drops with no connection between them.
            service.retryCount = 0;
            // The GATT is closed here only if discovery cannot be started; results otherwise
            // arrive in onServicesDiscovered.
            if (!service.bluetoothGatt.discoverServices()) {
                this.service.log("discoverServices FAILED");
                bluetoothGatt.close();
            }
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.service.log("STATE_DISCONNECTED");
            this.service.log(StringBuilderFactory.create("addr = ").append(this.service.address).toString());
            // A non-empty service address marks the drop as unexpected. With an empty address the
            // drop is broadcast as a disconnect at once.
            if (!this.service.address.equals("")) {
                this.service.log("UNEXPECTED DISCONNECT");
                final BluetoothLeService service2 = this.service;
                ++service2.retryCount;
                // Up to four reconnect attempts; the fifth drop is closed and broadcast as a
                // disconnect below.
                if (this.service.retryCount < 5) {
                    final BluetoothLeService service3 = this.service;
                    service3.log("RECONNECT (" + service3.retryCount + ")  " + service3.address);
                    // The old GATT is disconnected and closed before a BleTask with code 2 is
                    // started, and no disconnect is broadcast for this drop.
                    service3.bluetoothGatt.disconnect();
                    service3.bluetoothGatt.close();
                    new BleTask(2,service3).execute();
                    return;
                }
            }
            this.service.log("broadcast");
            this.service.connectedAddress = "";
            this.service.broadcastDevice("ACTION_DISCONNECTED", device, null);
            bluetoothGatt.close();
        }
    }
    
    @Override
    public final void onDescriptorRead(final BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor bluetoothGattDescriptor, final int i) {
        this.service.log("onDescriptorRead");
        if (i != 0) {
            this.service.log("ERROR: status = " + i);
        }
    }
    
    @Override
    public final void onDescriptorWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor bluetoothGattDescriptor, final int i) {
        this.service.log("onDescriptorWrite " + this.service.waitCount);
        // Only status 0 sets descriptorWritten; any other status leaves it as it was and is only
        // logged.
        if (i == 0) {
            this.service.descriptorWritten = true;
        }
        else {
            this.service.log("ERROR: status = " + i);
        }
    }
    
    @Override
    public final void onServiceChanged(final BluetoothGatt bluetoothGatt) {
        this.service.log("onServiceChanged");
    }
    
    @Override
    public final void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int i) {
        this.service.log("onServicesDiscovered");
        if (i == 0) {
            // Device and data are null here; GattEventReceiver reads the services from the
            // client's bound service instead.
            this.service.broadcastDevice("ACTION_SERVICES_DISCOVERED", null, null);
        }
        else {
            this.service.log("ERROR: status = " + i);
        }
    }
    
    GattCallback(final BluetoothLeService service) {
        super();
        this.service = service;
    }
}
