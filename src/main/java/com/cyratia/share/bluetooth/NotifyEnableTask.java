/*
 * Runs in the background to turn on updates for one characteristic, writing a descriptor value
 * through BluetoothLeService.writeDescriptor and passing itself along.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import task.BackgroundTask;

final class NotifyEnableTask extends BackgroundTask
{
    final BluetoothLeService service;
    final int properties;
    final BluetoothGattCharacteristic characteristic;

    @Override
    public final void doInBackground() {
        // Notify is chosen over indicate when both bits are set; with neither bit set, nothing is
        // written.
        if ((this.properties & 0x10) != 0x0) {
            this.service.log("ENABLE NOTIFICATION");
            this.service.writeDescriptor(this, this.characteristic, BluetoothLeService.notificationEnableValue);
        }
        else if ((this.properties & 0x20) != 0x0) {
            this.service.log("ENABLE INDICATION");
            this.service.writeDescriptor(this, this.characteristic, BluetoothLeService.indicationEnableValue);
        }
    }

    NotifyEnableTask(final BluetoothLeService service, final int properties, final BluetoothGattCharacteristic characteristic) {
        super();
        this.service = service;
        this.properties = properties;
        this.characteristic = characteristic;
    }
}
