// Stand-in for the ANT+ plug-in library (no registry serves it): the power meter the app subscribes
// its receivers through. It delivers what is fed to it (by a test, as the meter would send it).
package antdevice;

import java.math.BigDecimal;

import antdata.PowerDataReceiver;
import antmessage.CalibrationMessage;
import antreceiver.CalibrationReceiver;

public class PowerMeterDevice {
    PowerDataReceiver powerReceiver;
    CalibrationReceiver calibrationReceiver;

    public void subscribePowerDataEvent(PowerDataReceiver receiver) {
        powerReceiver = receiver;
    }

    public void subscribeCalibrationMessageEvent(CalibrationReceiver receiver) {
        calibrationReceiver = receiver;
    }

    public void feedPowerData(long estTimestamp, BigDecimal power) {
        powerReceiver.onPowerData(estTimestamp, power);
    }

    public void feedCalibrationMessage(CalibrationMessage message) {
        calibrationReceiver.onCalibrationMessage(message);
    }
}
