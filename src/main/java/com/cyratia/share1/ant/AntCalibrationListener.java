/*
 * Receives ANT calibration messages and power readings and passes them on to its owner object.
 * Each callback casts the same owner field to a different type: calibration expects an AntManager
 * and power expects an AntPowerMeter, so a mismatched owner throws ClassCastException.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import antdata.PowerDataReceiver;
import antmessage.CalibrationMessage;
import antreceiver.CalibrationReceiver;

final class AntCalibrationListener implements PowerDataReceiver, CalibrationReceiver {
    final Object owner;
    final int channel;

    public AntCalibrationListener(int channel, Object owner) {
        this.owner = owner;
        this.channel = channel;
    }

    // Callback: Ant power feedback
    @Override
    public final void onCalibrationMessage(CalibrationMessage message) {
        AntManager manager = (AntManager) this.owner;
        manager.sendValue("ant_power", this.channel, "calibration", message.toString());
    }

    // Callback: Ant power feedback
    @Override
    public final void onPowerData(long estTimestamp, BigDecimal power) {
        // Halves the reported power, so a reading of 250 becomes 125.0 watts.
        float watts = power.floatValue() * 0.5f;
        AntPowerMeter meter = (AntPowerMeter) this.owner;
        meter.listener.onPower(watts);
    }
}
