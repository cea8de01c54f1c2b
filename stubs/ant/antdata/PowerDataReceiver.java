// Stand-in for the ANT+ plug-in library (no registry serves it): the power data receiver.
package antdata;

import java.math.BigDecimal;

public interface PowerDataReceiver {
    void onPowerData(long estTimestamp, BigDecimal power);
}
