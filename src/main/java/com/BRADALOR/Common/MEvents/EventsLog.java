/*
 * Keeps an in-memory list of mobile events sorted by timestamp, and derives from it the current
 * and previous duty status, the latest rules ID and rules event, and a passenger-seat flag.
 * addEvent places each event with findInsertPos. An event appended at the end is applied alone by
 * processCurrentEvent, while one inserted earlier triggers processAllEvents, which resets the
 * derived fields and replays the whole list in order. Events may also be handed to the
 * EventsStorage singleton. genDemoData fills the list from built-in sample lines shifted toward
 * the current date, and several searches record the index they found in a shared current-index
 * field.
 */
package com.BRADALOR.Common.MEvents;

import android.util.Log;

import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class EventsLog {
    private static final String LOG_TAG = "TP3_EventsLog";
    /**
     * Kept in ascending timestamp order by addEvent, with equal timestamps in arrival order; the
     * binary search and the first/last-date lookups depend on this order.
     */
    protected final Vector<MobileEvent> m_events = new Vector<MobileEvent>();
    /**
     * Returned by getStartDate and getLastDate when the log is empty, so those callers get a date
     * rather than null.
     */
    private static final DTDateTime	DEFAULT_DTTM			= new DTDateTime(1976, 1, 1, 0, 0, 0);
    private int						m_crrDutyStatus;
    private int						m_prevDutyStatus;
    /**
     * Index last produced by findInsertPos or getMobileEvent, -1 when none; it can equal the size
     * after an append, which getCurrentIdx then reports as -1.
     */
    private int						m_currentEventIndex;
    /**
     * Stays -1 until an event with a non-negative rule ID is processed.
     */
    private int						m_lastHOSRulesID;
    private DTDateTime				m_lastHOSRulesTimestamp;
    private MEvHOSRules				m_lastHOSRulesEvent;
    private boolean					m_isEditedOnWeb		= false;
    /**
     * The newest duty-status event (type 25) applied so far; a later one replaces it only when its
     * timestamp is strictly newer.
     */
    private MEvDutyStatus			m_crrDutyStatusEvent = null;
    private boolean					m_enabled			= true;
    /**
     * When false, addEvent only stores events and leaves the derived fields untouched until
     * processAllEvents is called.
     */
    private boolean					m_processEventsOnAdd = true;
    private boolean					m_isInPassengerSeatOfMovingVehicle = false;
    /**
     * Sentinel start index for getMobileEvent meaning the first or last event, depending on
     * direction.
     */
    public static final int			SEARCH_ENTIRE_LOG = -99;
    public static final boolean		SEARCH_FWD = true, SEARCH_BWD = false;

    public EventsLog() {
        clear();
    }

    /**
     * Resets the list and every derived field; m_enabled keeps its value while
     * m_processEventsOnAdd returns to true. Unlike processAllEvents it also empties the list and
     * clears the edited-on-web flag.
     */
    private void clear() {
        if (m_events != null)
            try {
                m_events.removeAllElements();
            } catch (Exception e) {
                SysLog.add(e, "EventsLog.clear");
            }
        setCrrDutyStatus(0);
        m_crrDutyStatusEvent	 = null;
        m_prevDutyStatus		 = 0;
        m_lastHOSRulesID		 = -1;
        m_lastHOSRulesTimestamp  = null;
        m_lastHOSRulesEvent		 = null;
        m_isEditedOnWeb			 = false;
        m_currentEventIndex		 = -1;
        m_isInPassengerSeatOfMovingVehicle = false;
        m_processEventsOnAdd	 = true;
    }

    public void enabled(boolean enabled)	{ m_enabled = enabled; }
    public boolean isEnabled()				{ return m_enabled; }
    public void setProcessEventsOnAdd(boolean value)	{ m_processEventsOnAdd = value; }
    public void removeAll()					{ clear(); }
    public int getCount()					{ return m_events.size(); }
    /**
     * Re-validates the stored index against the current size, for example after removals or after
     * findInsertPos returned the size for an append, and resets it to -1 when it is out of range.
     */
    public int getCurrentIdx()				{ if (m_currentEventIndex < 0 || m_currentEventIndex >= m_events.size()) m_currentEventIndex = -1; return m_currentEventIndex; }
    public MobileEvent elementAt(int i)		{ return (i >= 0 && i < m_events.size()) ? m_events.elementAt(i) : null; }

    /**
     * Sample lines for genDemoData: a timestamp, an event type number and semicolon-separated
     * key=value parameters, divided by vertical bars.
     */
    private String[] log_demo = new String[] {
            "2007-01-05 06:30:00|25|ds=0",
            "2007-01-05 07:45:00|25|ds=3",
            "2007-01-05 07:45:10|27|type=1;tract=19900;trail=;def=",
            "2007-01-05 08:00:00|25|ds=2",
            "2007-01-05 08:15:00|25|ds=3",
            "2007-01-05 08:15:10|27|type=0;location=Gary, IN;lat=0;lon=0",
            "2007-01-05 09:30:00|25|ds=2",
            "2007-01-05 12:30:00|25|ds=0",
            "2007-01-05 12:30:10|27|type=0;location=South Beloit, IL;lat=0;lon=0",
            "2007-01-05 15:45:00|25|ds=2",
            "2007-01-05 20:30:00|25|ds=0",
            "2007-01-05 20:30:10|27|type=0;location=Clinton Falls, MN;lat=0;lon=0",
            "2007-01-05 22:00:00|25|ds=1",
            "2007-01-05 23:59:00|24|odom=149861.6",
            "2007-01-05 23:59:00|24|odom=150314.2",
            "2007-01-05 23:59:00|32|type=3;fix=159.6;staodo=149702.0;endodo=149861.6;bdaddr=00.A0.96.09.A1.FA",
            "2007-01-05 23:59:00|32|type=3;fix=452.6;staodo=149861.6;endodo=150314.2;bdaddr=00.A0.96.10.03.93",
            "2007-01-06 06:30:00|25|ds=0",
            "2007-01-06 10:15:00|25|ds=3",
            "2007-01-06 10:15:10|27|type=1;tract=19900;trail=;def=",
            "2007-01-06 10:30:00|25|ds=2",
            "2007-01-06 11:15:00|25|ds=3",
            "2007-01-06 11:15:10|27|type=0;location=New Prague, MN;lat=0;lon=0",
            "2007-01-06 12:00:00|28|rid=5",
            "2007-01-06 13:45:00|25|ds=2",
            "2007-01-06 14:30:00|25|ds=0",
            "2007-01-06 14:30:10|27|type=0;location=Northfield, MN;lat=0;lon=0",
            "2007-01-06 14:45:00|25|ds=2",
            "2007-01-06 16:30:00|25|ds=0",
            "2007-01-06 16:30:10|27|type=0;location=Menomonie, WI;lat=0;lon=0",
            "2007-01-06 17:30:00|25|ds=2",
            "2007-01-06 18:00:00|25|ds=0",
            "2007-01-06 18:00:00|27|type=0;location=Osseo, WI;lat=0;lon=0",
            "2007-01-06 21:00:00|25|ds=1",
            "2007-01-06 23:59:00|24|odom=150314.2",
            "2007-01-06 23:59:00|24|odom=150537.9",
            "2007-01-06 23:59:00|32|type=1;fix=91.6",
            "2007-01-06 23:59:00|32|type=3;fix=223.7;staodo=150314.2;endodo=150537.9;bdaddr=00.A0.96.10.03.93",
            "2007-01-07 06:00:00|24|odom=150537.9",
            "2007-01-07 06:00:00|25|ds=0",
            "2007-01-07 07:30:00|25|ds=3",
            "2007-01-07 07:30:00|27|type=1;tract=19900;trail=;def=",
            "2007-01-07 07:31:00|27|type=1;lat=36.552216;lon=-119.78594;location=Phoenix city, AZ;bdaddr=00.A0.96.10.03.93;vas=0",
            "2007-01-07 07:45:00|25|ds=2",
            "2007-01-07 09:15:00|25|ds=0",
            "2007-01-07 09:15:10|27|type=0;location=Lyndon Station, WI;lat=0;lon=0",
            "2007-01-07 09:30:00|25|ds=2",
            "2007-01-07 10:30:00|25|ds=0",
            "2007-01-07 10:30:10|27|type=0;location=Portage, WI;lat=0;lon=0",
            "2007-01-07 11:30:00|25|ds=2",
            "2007-01-07 13:00:00|25|ds=0",
            "2007-01-07 13:00:10|27|type=0;location=South Beloit, IL;lat=0;lon=0",
            "2007-01-07 16:03:15|25|ds=3",
            "2007-01-07 16:10:15|25|ds=0",
            "2007-01-07 16:15:00|24|odom=150741.0",
            "2007-01-07 23:59:00|24|odom=151076.3",
            "2007-01-07 23:59:00|32|type=3;fix=203.1;staodo=150537.9;endodo=150741.0;bdaddr=00.A0.96.10.03.93",
            "2007-01-07 23:59:00|32|type=3;fix=335.3;staodo=150741.0;endodo=151076.3;bdaddr=00.A0.96.10.03.93",
                };

    private String[] log_test = new String[] {
            "2007-03-01 12:30:00|25|ds=3",
            "2007-03-01 12:31:00|25|ds=2",
            "2007-03-01 14:15:00|25|ds=0",
            "2007-03-01 14:30:00|25|ds=2",
            "2007-03-01 15:30:00|25|ds=0",
            "2007-03-01 16:30:00|25|ds=2",
            "2007-03-01 18:00:00|25|ds=0",
            "2007-03-03 11:00:00|25|ds=3",
            "2007-03-03 11:15:00|25|ds=2",
            "2007-03-03 11:30:00|25|ds=1",
            "2007-03-03 13:30:00|25|ds=3",
            "2007-03-03 14:00:00|25|ds=2",
            "2007-03-03 14:15:00|25|ds=3",
            "2007-03-03 14:45:00|25|ds=2",
            "2007-03-03 15:00:00|25|ds=0",
            "2007-03-03 19:45:00|25|ds=3",
            "2007-03-03 20:00:00|25|ds=2",
            "2007-03-03 23:00:00|25|ds=1",
            "2007-03-04 10:00:00|25|ds=3",
            "2007-03-04 10:15:00|25|ds=2",
            "2007-03-04 11:00:00|25|ds=1",
            "2007-03-04 13:30:00|25|ds=3",
            "2007-03-04 14:00:00|25|ds=2",
            "2007-03-04 15:00:00|25|ds=1",
            "2007-03-04 17:00:00|25|ds=3",
            "2007-03-04 17:30:00|25|ds=2",
            "2007-03-04 19:45:00|25|ds=0",
            "2007-03-05 12:00:00|25|ds=3",
            "2007-03-05 12:45:00|25|ds=2",
            "2007-03-05 14:45:00|25|ds=3",
            "2007-03-05 15:15:00|25|ds=0",
            "2007-03-05 18:15:00|25|ds=1",
                };

    private String[] log_mini = new String[] {
            "2007-03-14 07:00:00|25|ds=3",
            "2007-03-14 07:30:00|25|ds=2",
            "2007-03-14 09:30:00|25|ds=3",
            "2007-03-14 10:15:00|25|ds=2",
            "2007-03-14 12:00:00|25|ds=0",
            "2007-03-14 13:00:00|25|ds=2",
            "2007-03-14 17:30:00|25|ds=1",
            };

    /**
     * Replaces the list with the demo lines. The last line is parsed once without adjustment to
     * measure the whole-day gap to now, then every line is re-parsed shifted by that gap, so the
     * sample keeps its times of day but moves as a block. If the last line cannot be parsed, the
     * list is left empty; did becomes each event's driver ID.
     */
    public void genDemoData(String did) {
        String[] source = log_demo;
        m_events.removeAllElements();
        if (source.length > 0) {
            DTDateTime now = new DTDateTime();
            MobileEvent lastEvt = EventsFactory.fromDemoStringWithTimeAdjustment(source[source.length - 1], 0);
            if (lastEvt != null) {
                DTDateTime lastDate = lastEvt.getTimestamp();
                int daysCorrection = now.getDiffInDays(lastDate);
                for (int i = 0; i < source.length; i++) {
                    addDemoEvent(daysCorrection, source[i], did);
                }
            }
        }
    }

    private void addDemoEvent(int daysCorrection, String str, String did) {
        // The day gap is passed as daysCorrection*24*60, so a 3-day gap becomes 4320.
        MobileEvent evt = EventsFactory.fromDemoStringWithTimeAdjustment(str, daysCorrection * 24 * 60);
        if (evt != null) {
            evt.setDriverID(did);
            // Demo events are written to storage as well, with newEvent false.
            addEvent(evt, true, false);
        }
    }

    /**
     * Silently drops the event unless it has a non-empty timestamp and driver ID. The event goes
     * after any existing events with the same timestamp, and findInsertPos returns the size for
     * anything at or after the last event, so those are appended.
     */
    public synchronized void addEvent(MobileEvent evt, boolean addToStorage, boolean newEvent) {
        if (evt != null && !evt.getTimestamp().isEmpty() && !StrUtils.isEmpty(evt.getDriverID())) {
            boolean inserted = false;
            int idx = findInsertPos(evt.getTimestamp());
            if (idx >= m_events.size())
                m_events.addElement(evt);
            else if (idx >= 0) {
                m_events.insertElementAt(evt, idx);
                // Inserting before the end can change which duty-status and rules events are
                // latest, so the whole list is replayed below instead of applying only this event.
                inserted = true;
            } else
                m_events.addElement(evt);
            Log.d(LOG_TAG, String.format("Evt: %1$s", evt.toString()));
            if (m_processEventsOnAdd) {
                if (inserted)
                    processAllEvents();
                else
                    processCurrentEvent(evt);
            }
            // Storage is written after state processing, whether or not m_processEventsOnAdd is
            // set.
            if (addToStorage) {
                EventsStorage storage = EventsStorage.getInstance();
                storage.addEvent(evt, newEvent);
            }
            // A remark of type 3 with detail 59 or 62 clears the TPMGlobals
            // setNewBigResetProcessing flag; this runs even when processing on add is off.
            if (evt.getEventType() == MobileEventType.Remark) {
                MEvRemark remarkEvt = (MEvRemark)evt;
                if (remarkEvt.getRemType() == 3 &&
                        (remarkEvt.getDetail() == 59 ||
                                remarkEvt.getDetail() == 62))
                    TPMGlobals.setNewBigResetProcessing(false);
            }
        }
    }

    /**
     * Rebuilds the derived state from scratch with the same resets as clear, except that the list,
     * the edited-on-web flag and m_processEventsOnAdd are kept, then reapplies every event in list
     * order. Because a replacing duty event must be strictly newer, the first of several duty
     * events with equal timestamps wins.
     */
    public void processAllEvents() {
        setCrrDutyStatus(0);
        m_crrDutyStatusEvent	 = null;
        m_prevDutyStatus		 = 0;
        m_lastHOSRulesID		 = -1;
        m_lastHOSRulesTimestamp  = null;
        m_lastHOSRulesEvent		 = null;
        m_currentEventIndex		 = -1;
        m_isInPassengerSeatOfMovingVehicle = false;
        // replay all events in order to rebuild the current state
        for (MobileEvent evt: m_events)
            processCurrentEvent(evt);
    }

    private void processCurrentEvent(MobileEvent evt) {
        // Events stamped later than now plus 15 seconds plus the configured forward correction
        // times 60 seconds are skipped; a correction of 5 gives a cutoff 315 seconds ahead.
        DTDateTime nowDateTime = DTDateTime.now().getDateOffsetBySeconds(15 + Config.getInstance().HOS.getMaxDutyStatusCorrectionForth() * 60);
        DTDateTime currentEvtTime = evt.getTimestamp();
        if (currentEvtTime.isLessEq(nowDateTime)) {
            switch (evt.getEventType()) {
                case 25 :
                    DTDateTime time = m_crrDutyStatusEvent == null ? null : m_crrDutyStatusEvent.getTimestamp();
                    // Only a strictly newer duty-status event replaces the current one; the old
                    // current status then becomes the previous status and is also written into the
                    // new event.
                    if (time == null || currentEvtTime == null || !currentEvtTime.isLessEq(time)) {
                        setPrevDutyStatus(getCrrDutyStatus());
                        ((MEvDutyStatus)evt).setPrevDutyStatus(getPrevDutyStatus());
                        m_crrDutyStatusEvent = (MEvDutyStatus)evt;
                        setCrrDutyStatus(m_crrDutyStatusEvent.getDutyStatus());
                        // Any non-zero duty status ends the passenger-seat state.
                        if (m_crrDutyStatus != 0)
                            m_isInPassengerSeatOfMovingVehicle = false;
                    }
                    break;
                case 28     : updateLastHOSRulesEvent((MEvHOSRules)evt); break;
                case 27 :
                    MEvRemark remarkEvt = (MEvRemark)evt;
                    // Any remark with a non-negative rule ID can also move the latest rules ID, if
                    // its timestamp is strictly newer.
                    updateLastHOSRulesID(remarkEvt.getRuleID(), remarkEvt.getTimestamp());
                    switch (remarkEvt.getRemType()) {
                        case 3 :
                            // Remark type 3 with detail 60 sets the passenger-seat flag; type 11
                            // with detail 0 clears it.
                            if (remarkEvt.getDetail() == 60)
                                m_isInPassengerSeatOfMovingVehicle = true;
                            break;
                        case 11 :
                            if (remarkEvt.getDetail() == 0)
                                m_isInPassengerSeatOfMovingVehicle = false;
                            break;
                    }
                    break;
            }
        }
    }

    private void updateLastHOSRulesEvent(MEvHOSRules evt) {
        // Keeps only the strictly newest rules event; an older or same-time event is ignored and
        // leaves the rules ID alone too.
        if (m_lastHOSRulesEvent == null || m_lastHOSRulesEvent.getTimestamp().isLess(evt.getTimestamp())) {
            m_lastHOSRulesEvent = evt;
            updateLastHOSRulesID(evt.getNewRuleID(), evt.getTimestamp());
        }
    }

    private void updateLastHOSRulesID(int ruleID, DTDateTime timestamp) {
        // Negative IDs are ignored, and on equal timestamps the value set first is kept.
        if (ruleID >= 0 && (m_lastHOSRulesTimestamp == null || m_lastHOSRulesTimestamp.isLess(timestamp))) {
            m_lastHOSRulesID = ruleID;
            m_lastHOSRulesTimestamp = timestamp;
        }
    }

    // Returns the position at which an event with the given timestamp is inserted (after any equal timestamps)
    public int findInsertPos(DTDateTime dt) {
        int ret;
        // An empty list, or a timestamp at or after the last one, goes straight to the end without
        // searching; this also keeps the key below the element that binarySearch never compares.
        if (!m_events.isEmpty() && !dt.isGreaterEq(getLastDate())) {
            // With timestamps 10,20,20,30: key 20 is found at 1 and the loop below walks on to 3;
            // key 15 ends with first 1, returned as -1 and negated to 1; key 5 returns -0, which
            // is 0 and leaves the duplicate loop unchanged.
            ret = binarySearch(m_events, 0, m_events.size() - 1, dt);
            // if this element exists - we need to return the position of a last duplicate
            if (ret >= 0)
                while (ret < m_events.size() && dt.isEq(m_events.elementAt(ret).getTimestamp()))
                    ret++;
            else if (ret < 0)
                ret = -ret;
        } else
            ret = m_events.size();
        // The result is also stored as the current index, including the size when appending.
        m_currentEventIndex = ret;
        return ret;
    }

    // Binary search by timestamp: index of a match, or -(insert position) if none matches
    private static int binarySearch(Vector<MobileEvent> events, int first, int upto, DTDateTime key) {
        // The element at upto is never compared, so the key must be below its timestamp, as
        // findInsertPos ensures.
        while (first < upto) {
            int mid = (first + upto) / 2;
            MobileEvent evt = events.elementAt(mid);
            if (key.isLess(evt.getTimestamp()))
                upto = mid;
            else if (key.isGreater(evt.getTimestamp()))
                first = mid + 1;
            else
                return mid; // key found
        }
        return -first;   // key not found
    }

    /**
     * Removes events whose timestamps fall in the inclusive range and returns how many were
     * removed. Walking backward keeps the unvisited indices valid after each removal. The derived
     * state fields are left as they were.
     */
    public int removeEvents(DTDateTime startDate, DTDateTime endDate) {
        int cnt = 0;
        for (int i = m_events.size() - 1; i >= 0; i--) {
            MobileEvent e = m_events.elementAt(i);
            DTDateTime dt = e.getTimestamp();
            if (dt.isGreaterEq(startDate) && dt.isLessEq(endDate)) {
                m_events.removeElementAt(i);
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Returns the count after removal; on an empty log nothing happens and 0 is returned.
     */
    public int removeLastEvent() {
        if (m_events.size() > 0) {
            m_events.removeElementAt(m_events.size() - 1);
        }
        return m_events.size();
    }

    public DTDateTime getStartDate() {
        // Type 20 matches any event, so this is the first event's timestamp; like getLastDate, it
        // also updates the current index.
        MobileEvent evt = getMobileEvent(20, SEARCH_ENTIRE_LOG, true);
        return evt == null ? DEFAULT_DTTM : evt.getTimestamp();
    }

    public DTDateTime getLastDate() {
        // The last event's timestamp, which findInsertPos compares against to decide on a plain
        // append.
        MobileEvent evt = getMobileEvent(20, SEARCH_ENTIRE_LOG, false);
        return evt == null ? DEFAULT_DTTM : evt.getTimestamp();
    }

    public String getDutyStatusString() {
        // Formats as current/previous, for example "2/3".
        return Integer.toString(m_crrDutyStatus) + "/" + m_prevDutyStatus;
    }

    public MobileEvent getMobileEvent(int eventType, int idxStart, boolean forward) {
        return getMobileEvent(eventType, null, idxStart, forward);
    }

    /**
     * Steps from idxStart in the chosen direction and returns the first event of the requested
     * type, recording its index. With matchDateTime set, the scan stops at the first event whose
     * timestamp differs, so only the run of equal timestamps starting at idxStart is searched. Any
     * other start outside the list returns null.
     */
    private MobileEvent getMobileEvent(int eventType, DTDateTime matchDateTime, int idxStart, boolean forward) {
        int indexer = forward ? 1 : -1;
        // On an empty log a backward start becomes -1, and the range check below then returns
        // null.
        if (idxStart == SEARCH_ENTIRE_LOG) idxStart = forward ? 0 : m_events.size() - 1;
        if (idxStart >= 0 && idxStart < m_events.size()) {
            for (int idx = idxStart; idx >= 0 && idx < m_events.size(); idx += indexer) {
                MobileEvent evt = m_events.elementAt(idx);
                if (matchDateTime != null && !matchDateTime.isEq(evt.getTimestamp())) break;
                // type 20 matches any event
                if (eventType == 20 || evt.getEventType() == eventType) {
                    m_currentEventIndex = idx;
                    return evt;
                }
            }
        }
        return null;
    }

    public int getCrrDutyStatus()					{ return m_crrDutyStatus; }
    private void setCrrDutyStatus(int value)		{ m_crrDutyStatus = value; }
    public MEvDutyStatus getCrrDutyStatusEvent()	{ return m_crrDutyStatusEvent; }
    public int getPrevDutyStatus() 					{ return m_prevDutyStatus; }
    private void setPrevDutyStatus(int value)		{ m_prevDutyStatus = value; }
    public boolean isInPassengerSeatOfMovingVehicle() { return m_isInPassengerSeatOfMovingVehicle; }
    public int getLastHOSRulesID()					{ return m_lastHOSRulesID; }
    public MEvHOSRules getLastHOSRulesEvent()		{ return m_lastHOSRulesEvent; }
    public DTDateTime getLastHOSRulesTimestamp()  	{ return m_lastHOSRulesTimestamp; }
    public void setEditedOnWeb(boolean value)		{ m_isEditedOnWeb = value; }
    public boolean isEditedOnWeb()					{ return m_isEditedOnWeb; }
}
