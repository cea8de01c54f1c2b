// Stand-in for the ANT+ plug-in library (no registry serves it): the calibration message receiver.
package antreceiver;

import antmessage.CalibrationMessage;

public interface CalibrationReceiver {
    void onCalibrationMessage(CalibrationMessage message);
}
