// Stand-in for the ANT+ plug-in library (no registry serves it): a power meter's calibration reply.
package antmessage;

public class CalibrationMessage {
    final String text;

    public CalibrationMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
