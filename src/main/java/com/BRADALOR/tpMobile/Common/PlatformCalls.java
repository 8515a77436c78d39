/*
 * Static device-status accessors: signal strength reads through to the application class, while
 * battery level is a shared static value that stays 0 until set.
 */
package com.BRADALOR.tpMobile.Common;

import com.BRADALOR.tpMobile.TPMobileApp;

public class PlatformCalls {
    private static int m_batteryLevel = 0;

    /**
     * @return The radio signal strength
     */
    public static float getRadioSignalStrength() {
        return TPMobileApp.getRadioSignalStrength();
    }

    public static int getBatteryLevel() {
        return m_batteryLevel;
    }

    public static void setBatteryLevel(int value) {
        m_batteryLevel = value;
    }
}
