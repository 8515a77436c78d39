/*
 * Lifecycle contract for a running module: start with an events log and mode, periodic ticks,
 * logout, and feedback handling.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Common.MEvents.EventsLog;

public interface iModule {
    public void startModule(EventsLog eventsLog, int startMode);
    public void tick(int tickInterval);
    public void moduleLogout(boolean forceLogout);
    public int  onFeedback(final int feedbackType, String Msg, boolean bHighPriority, Object objData);
}
