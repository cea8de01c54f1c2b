package com.cyratia.share.bluetooth;

/**
 * One service class, so one GATT connection, per sensor type.
 */
public final class Bluetooth {
    public static class HrateLeService extends BluetoothLeService {
    }

    public static class PowerLeService extends BluetoothLeService {
    }

    public static class CadenceLeService extends BluetoothLeService {
    }

    public static class TemperatureLeService extends BluetoothLeService {
    }

    public static class FitnessLeService extends BluetoothLeService {
    }
}
