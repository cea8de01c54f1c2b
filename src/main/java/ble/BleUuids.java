/*
 * Holds constants for matching characteristic uuids by string equality. Each is a 16-bit code
 * widened with the Bluetooth base uuid.
 */
package ble;

/**
 * The GATT characteristic uuids the app decodes, in the lowercase form of UUID.toString().
 */
public final class BleUuids {
    public static final String BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String TEMPERATURE = "00002a1c-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String POWER = "00002a63-0000-1000-8000-00805f9b34fb";
    public static final String CALIBRATION = "00002a66-0000-1000-8000-00805f9b34fb";
    public static final String CADENCE = "00002a5b-0000-1000-8000-00805f9b34fb";
    public static final String FITNESS = "00002ad2-0000-1000-8000-00805f9b34fb";

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private BleUuids() {
    }
}
