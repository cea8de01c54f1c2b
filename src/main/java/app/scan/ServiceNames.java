package app.scan;

/**
 * Names of the GATT services this app knows, by uuid string.
 */
public final class ServiceNames {
    static final String[] NAMES = {
        "1800", "Generic Access", "1801", "Generic Attribute", "180a", "Device Information",
        "180f", "Battery Service", "180d", "Heart Rate", "1809", "Health Thermometer",
        "1816", "Cycling Speed and Cadence", "1818", "Cycling Power", "1826", "Fitness Machine"};

    /** Finds a 16-bit uuid of the Bluetooth base uuid in a table of code, name pairs. */
    static String find(final String[] table, final String uuid, final String unknown) {
        for (int i = 0; i < table.length; i += 2) {
            if (uuid.equals("0000" + table[i] + "-0000-1000-8000-00805f9b34fb")) {
                return table[i + 1];
            }
        }
        return unknown;
    }

    public static String lookup(final String uuid) {
        return find(NAMES, uuid, "Unknown Service");
    }
}
