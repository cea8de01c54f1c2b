/*
 * Runs one of three delayed Bluetooth jobs as a background task, chosen by taskType, with owner
 * cast to the type that job needs. Type 0 reads the battery level, enables notifications on the
 * control characteristic and may send a calibration command, pausing 1 s before each step. Type 1
 * waits 500 ms and asks the service to connect. Any other type waits 1 s and opens a new GATT
 * connection on the service.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class BleTask extends task.BackgroundTask {
    public final int taskType;
    /**
     * Must be a GattEventReceiver for type 0, a BleServiceConnection for type 1 and a
     * BluetoothLeService otherwise, or the cast in execute throws.
     */
    final Object owner;

    @Override
    public final void doInBackground() {
        switch (taskType) {
            case 0: {
                BleClient bleClient = ((GattEventReceiver)owner).client;
                // Without a bound service nothing is done, and each later step is skipped when its
                // characteristic is null.
                if (bleClient.service != null) {
                    if (bleClient.batteryCharacteristic != null) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }
                        ((GattEventReceiver)owner).client.service.readCharacteristic(((GattEventReceiver)owner).client.batteryCharacteristic);
                    }
                    if (((GattEventReceiver)owner).client.controlCharacteristic != null) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }
                        ((GattEventReceiver)owner).client.service.enableNotification(((GattEventReceiver)owner).client.controlCharacteristic);
                        // The command is sent only when one is set and sessionCount is at most 1.
                        if (((GattEventReceiver)owner).client.calibrationCommand != null &&
                                ((GattEventReceiver)owner).client.sessionCount <= 1) {
                            // Builds the hex text in byte order, unlike
                            // BluetoothLeService.bytesToHex: {0x01, 0x02} gives "0x0102".
                            String s = "0x";
                            for (int i = 0; i < ((GattEventReceiver)owner).client.calibrationCommand.length; i++) {
                                s = util.StringBuilderFactory.create(s).append(String.format("%02X",
                                        Byte.valueOf(((GattEventReceiver)owner).client.calibrationCommand[i]))).toString();
                            }
                            BleClient client = ((GattEventReceiver)owner).client;
                            client.log(util.StringBuilderFactory.create("Auto Control: ").append(client.calibrationLabel).toString());
                            client.log(s);
                            client.showStatus(client.calibrationLabel + "  " + s);
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                            }
                            BleClient writer = ((GattEventReceiver)owner).client;
                            writer.service.writeCharacteristic(writer.controlCharacteristic, writer.calibrationCommand);
                            return;
                        }
                    }
                }
                return;
            }
            case 1: {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
                BleServiceConnection connection = (BleServiceConnection) owner;
                BleClient bleClient = connection.client;
                BluetoothLeService service = bleClient.service;
                // Only the outcome is logged, and a null service counts as a failure.
                if (service != null && service.connect(connection.address, bleClient.connectionId))
                    ((BleServiceConnection) owner).client.log("btLeService.connect: ok");
                else
                    ((BleServiceConnection) owner).client.log("btLeService.connect: failed");
                break;
            }
            default: {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                BluetoothLeService service = (BluetoothLeService) owner;
                BluetoothDevice device = service.device;
                Context applicationContext = service.getApplicationContext();
                BluetoothLeService ownerService = (BluetoothLeService) owner;
                // Replaces the service's bluetoothGatt with a fresh connection to the stored
                // device, using the application context rather than the service itself.
                service.bluetoothGatt = device.connectGatt(applicationContext, ownerService.autoConnect, ownerService.gattCallback, 2);
            }
        }
    }

    public BleTask(int type, Object obj) {
        taskType = type;
        owner = obj;
    }
}
