package com.BRADALOR.Common.Http;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.Http.iNetworkConditions;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.tpMobile.Common.PlatformCalls;

/**
 * Supplies network and radio state to the HTTP layer, using the platform's signal readings.
 */
public class NetworkConditions implements iNetworkConditions {
    private boolean m_networkAllowed = true;

    // ---------------------------------------------------------------------------------
    // - override methods from iNetworkConditions
    // ---------------------------------------------------------------------------------
    public boolean isRadioSignalAcceptable() {
        // The signal percentage is compared against the configured minimum, read from Config on
        // each call.
        return (getRadioSignalStrength() >= Config.getInstance().Shell.getMinSignalStrengthPercent());
    }

    public boolean isNetworkAllowed() {
        return m_networkAllowed;
    }

    // ---------------------------------------------------------------------------------
    public void setNetworkAllowed(boolean value) {
        m_networkAllowed = value;
        // The flag is also pushed to SystemState so other code sees the same value.
        SystemState.setNetworkAllowed(m_networkAllowed);
    }

    // ---------------------------------------------------------------------------------
    public float getRadioSignalStrength() {
        // - return a % of radio signal (from 0 to 100)
        float rssi = PlatformCalls.getRadioSignalStrength();
        // Raw values run 0..32; anything else, such as an unknown reading, counts as full signal
        // so sending is not blocked.
        if (rssi > 32 || rssi < 0)
            // - out of range values are treated as full signal
            rssi = 100;
        else {
            // - scale an rssi value between 0 and 32 to a percentage
            rssi = rssi * 3.125f;
        }
        return rssi;
    }

    // ---------------------------------------------------------------------------------
    public int getBatteryLevel() {
        // - return a % of battery
        return PlatformCalls.getBatteryLevel();
    }
}
