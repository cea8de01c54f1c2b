/*
 * Writes one characteristic through the service's BluetoothGatt and waits for
 * GattCallback.onCharacteristicWrite to confirm it. A failure is logged if the write never starts
 * or is never confirmed.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import task.BackgroundTask;

final class WriteCharacteristicTask extends BackgroundTask {
    final BluetoothLeService service;
    final BluetoothGattCharacteristic characteristic;
    
    @Override
    public final void doInBackground() {
        final BluetoothLeService service = this.service;
        final BluetoothGattCharacteristic characteristic = this.characteristic;
        // Both are reset first so that a flag or count left by an earlier write cannot end this
        // wait early.
        service.characteristicWritten = false;
        service.counter = 0;
        // one initial attempt plus up to 10 retries
        for (int i = 0; !service.bluetoothGatt.writeCharacteristic(characteristic); ++i) {
            if (i >= 10) {
                service.log("WRITE_CHARACTERISTIC FAILED");
                return;
            }
            service.log("write failed " + (i + 1));
            try {
                Thread.sleep(250L);
            }
            catch (InterruptedException ex) {}
        }
        // Once a write started, up to 100 polls of 500 ms, about 50 s, for onCharacteristicWrite to
        // set characteristicWritten; counter is shown in that callback's log.
        while (!service.characteristicWritten && service.counter < 100) {
            ++service.counter;
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException ex2) {}
        }
        if (!service.characteristicWritten) {
            service.log("WRITE_CHARACTERISTIC FAILED");
        }
    }
    
    WriteCharacteristicTask(final BluetoothLeService service, final BluetoothGattCharacteristic characteristic) {
        super();
        this.service = service;
        this.characteristic = characteristic;
    }
}
