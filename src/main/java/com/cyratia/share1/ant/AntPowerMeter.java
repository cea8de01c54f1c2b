package com.cyratia.share1.ant;

import antdevice.PowerMeterDevice;

/**
 * An ANT+ power meter on one channel: its power goes to listener, its calibration replies to the
 * AntManager.
 */
public class AntPowerMeter {
    public final PowerMeterDevice device = new PowerMeterDevice();
    final AntManager listener;

    public AntPowerMeter(AntManager manager, int channel) {
        listener = manager;
        device.subscribePowerDataEvent(new AntCalibrationListener(channel, this));
        device.subscribeCalibrationMessageEvent(new AntCalibrationListener(channel, manager));
    }
}
