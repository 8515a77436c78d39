/*
 * Keeps short messages in memory on top of EventsLog, with a dirty flag telling whether the list
 * differs from the text storage named SFN_SMS. addEvent can merge an incoming message into an
 * existing one with the same non-zero id; store writes each message as one line through
 * EventsFactory, and restore clears the list and rebuilds it from those lines. The unread and
 * unanswered counts are recomputed only by refresh, so it must be called after adding or
 * restoring.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

public class SMSLog extends EventsLog {

    public static final String SFN_SMS = "ShortMessages";
    public static final String KWD_SMS = "sms";

    private int m_unread = 0;
    private int m_unanswered = 0;

    private boolean m_dirty = false; // changes not yet stored

    /**
     * Also zeroes the counters and marks the log dirty, so an emptied log is written on the next
     * store.
     */
    private void clear() {
        super.removeAll();   //only one type of events in this log
        m_unread = 0;
        m_unanswered = 0;
        setDirty(true);
    }

    /**
     * Null and non-SMS events are ignored. With checkForDupes and a non-zero id, a message already
     * present is updated in place from the new one's toString: it keeps its position and timestamp
     * but takes the driver id and every SMS field, flags included, from the incoming message.
     */
    public void addEvent(MEvSMS evt, boolean checkForDupes) {
        if (evt != null && evt.getEventType() == MobileEventType.SMS) {
            boolean doAdd = true;
            if (checkForDupes) {
                if (evt.getSmID()!=0) {
                    // check by msgid if this guy exists
                    MEvSMS existingEvent = findSm(evt.getSmID());
                    if (existingEvent != null) {
                        // sm found: update the record
                        existingEvent.fromString(evt.toString());
                        setDirty(true);
                        doAdd = false;
                    }
                }
            }
            if (doAdd) {
                super.addEvent(evt, false, false);
                setDirty(true);
            }
        }
    }

    /**
     * Linear scan returning the first match or null; it casts each entry it visits to MEvSMS, so
     * the log must hold nothing else.
     */
    private MEvSMS findSm(long smID) {
        MEvSMS ret = null;
        Enumeration<MobileEvent> e = m_events.elements();
        while (e.hasMoreElements()) {
            MEvSMS evt = (MEvSMS)e.nextElement();
            if (evt.getSmID() == smID) {
                ret = evt;
                break;
            }
        }
        return ret;
    }

    public void removeAll() {
        clear();
    }
    /**
     * The unanswered count includes every message without the answered bit; it does not consult
     * needsAnswer.
     */
    public void refresh() {
        m_unread = 0;
        m_unanswered = 0;
        Enumeration<MobileEvent> e = m_events.elements();
        while (e.hasMoreElements()) {
            MEvSMS evt = (MEvSMS)e.nextElement();
            if (!evt.isRead()) {m_unread++;}
            if (!evt.isAnswered()) {m_unanswered++;}
        }
    }

    public void store() {
        try {
            Vector<String> lines = new Vector<String>();
            Enumeration<MobileEvent> e = m_events.elements();
            while (e.hasMoreElements()) {
                MEvSMS evt = (MEvSMS)e.nextElement();
                String str = EventsFactory.toStoreString(evt);
                lines.addElement(str);
            }
            // Dirty is cleared only when the write reports success; an exception is logged and
            // leaves the flag as it was.
            if (RecStoreUtils.writeTextStorage(SFN_SMS, lines))
                setDirty(false);
        } catch (Exception e) {
            SysLog.add(e, "SMSLog.store");
        }
    }
    /**
     * Lines that fail to parse or hold another event type are skipped, and dirty ends false
     * whether or not reading succeeded.
     */
    public void restore() {
        clear();
        try {
            Vector<String> allLines = RecStoreUtils.readTextStorage(SFN_SMS);
            if (allLines.size() > 0) {
                Enumeration<String> e = allLines.elements();
                while (e.hasMoreElements()) {
                    String str = e.nextElement();
                    MobileEvent evt = EventsFactory.fromStoreString(str);
                    // add only if successfully parsed
                    if (evt != null) {
                        if (evt instanceof MEvSMS) {
                            addEvent((MEvSMS)evt, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SysLog.add(e, "SMSLog.restore");
        }
        setDirty(false);
    }

    // ==============================
    // getters/setters
    public int getUnread() {
        return m_unread;
    }
    public int getUnanswered() {
        return m_unanswered;
    }

    public boolean isDirty() {
        return m_dirty;
    }
    public void setDirty(boolean value) {
        m_dirty = value;
    }

}
