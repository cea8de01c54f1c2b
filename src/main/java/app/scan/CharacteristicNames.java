/*
 * Maps a full 128-bit characteristic uuid string to a readable name. It does this through a flat
 * table of 16-bit codes and names, which lookup passes to ServiceNames.find along with its own
 * fallback text.
 */
package app.scan;

/**
 * Names of the GATT characteristics this app knows, by uuid string.
 */
public final class CharacteristicNames {
    /**
     * Entries alternate code and name: each even index holds a lowercase four-digit code and the
     * next index holds its name. Codes are matched by exact string equality, so they must stay
     * lowercase, and the length must stay even.
     */
    static final String[] NAMES = {
        "2a00", "Device Name", "2a01", "Appearance", "2a04", "Peripheral Preferred Connection Parameters",
        "2a05", "Service Changed", "2a19", "Battery Level", "2a24", "Model Number String",
        "2a25", "Serial Number String", "2a26", "Firmware Revision String", "2a27", "Hardware Revision String",
        "2a28", "Software Revision String", "2a29", "Manufacturer Name String",
        "2a37", "Heart Rate Measurement", "2a38", "Body Sensor Location", "2a39", "Heart Rate Control Point",
        "2a1c", "Temperature Measurement", "2a1d", "Temperature Type", "2a5b", "CSC Measurement",
        "2a5c", "CSC Feature", "2a5d", "Sensor Location", "2a55", "SC Control Point",
        "2a63", "Cycling Power Measurement", "2a65", "Cycling Power Feature", "2a66", "Cycling Power Control Point",
        "2ad2", "Indoor Bike Data", "2acc", "Fitness Machine Feature", "2ad9", "Fitness Machine Control Point",
        "2ada", "Fitness Machine Status"};

    /**
     * For example "00002a19-0000-1000-8000-00805f9b34fb" gives "Battery Level", while an uppercase
     * or short uuid gives "Unknown Characteristic".
     */
    public static String lookup(final String uuid) {
        return ServiceNames.find(NAMES, uuid, "Unknown Characteristic");
    }
}
