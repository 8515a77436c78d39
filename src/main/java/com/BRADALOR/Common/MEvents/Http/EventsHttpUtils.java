/*
 * Drains the pending-event store to the server and moves remark events from the geotag store into
 * the pending store. sendPendingEvents repeatedly takes the oldest to-send record from
 * EventsStorage and sends it through EventsSend.sendEvent. On success or a rejectable error it
 * moves the record to the sent store, and it stops at the first failure. processGeoTagEvents
 * handles one geotag record per call, fills in its location and passes it on to the to-send store,
 * where a later drain picks it up. A single shared instance holds the m_isSending flag that keeps
 * drains from overlapping.
 */
package com.BRADALOR.Common.MEvents.Http;

import com.BRADALOR.Common.Http.HttpTPMErrors;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.MEvents.Storage.EventsStorageRecord;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;

public class EventsHttpUtils
{
    //---------------------------------------------------------------------------------

    private static EventsHttpUtils m_instance = null;

    //---------------------------------------------------------------------------------

    private volatile boolean m_isSending;

    //---------------------------------------------------------------------------------

    public synchronized boolean isSending()
    {
        return (m_isSending);
    }

    /**
     * Clears the flag without checking whether a drain is running, so the next sendPendingEvents
     * call can start even if an earlier one has not finished.
     */
    public synchronized void resetSending()
    {
        m_isSending = false;
    }

    private synchronized void setIsSending(boolean val)
    {
        m_isSending = val;
    }

    /**
     * Returns true only to the caller that changes the flag from false to true. That caller must
     * clear it later, as sendPendingEvents does in its finally block.
     */
    private synchronized boolean tryStartSending()
    {
        if (m_isSending)
            return false;
        m_isSending = true;
        return true;
    }

    // ---------------------------------------------------------------------------------

    private EventsHttpUtils()
    {
        setIsSending(false);
    }

    public synchronized static EventsHttpUtils getInstance()
    {
        if (m_instance == null)
            m_instance = new EventsHttpUtils();

        return m_instance;
    }

    // ---------------------------------------------------------------------------------

    public int sendPendingEvents(HttpTPMResults results, int allowExtraProcessing)
    {
        int countSent = 0;
        // A call made while another drain is running returns 0 at once and does not wait. The
        // check and the set below happen in one synchronized call, so only one thread can pass.
        if (tryStartSending())
        {
            try
            {
                EventsStorage storage = EventsStorage.getInstance();
                // One results object is reused for every send. The caller's results get a copy
                // after each send, so at the end they hold the last response.
                HttpTPMResults r = new HttpTPMResults();
                MobileEvent evt = null;

                boolean canContinue = true;
                while (canContinue)
                {
                    EventsStorageRecord rec = storage.getFirstRecordToSend();
                    if (rec != null)
                    {
                        evt = rec.getEvent();
                        if (evt != null)
                        {
                            {
                                // The caller's extra-processing flags go only with events sent
                                // while countSent is still 0, normally the first one. Later events
                                // use 0 unless the trips rule below overrides it.
                                int procFlags = 0;
                                if (countSent == 0)
                                    procFlags = allowExtraProcessing;
                                try
                                {
                                    // remarks carrying trips are sent with all processing flags set
                                    if (evt instanceof MEvRemark)
                                        if (((MEvRemark) evt).hasTrips())
                                            procFlags = 65535;
                                }
                                catch (Exception ex)
                                {
                                    // If checking for trips fails, the error is printed and the
                                    // flags chosen above are kept, so the event is still sent.
                                    String err = ex.getMessage();
                                    System.err.println(err);
                                }
                                int resp = EventsSend.sendEvent(r, evt, procFlags);
                                if (results != null)
                                    results.copyFrom(r);

                                if ((resp == 0) || (HttpTPMErrors.isErrorRejectable(resp)))
                                {
                                    // sent or rejected, record as sent
                                    countSent++;
                                    // If the move fails the loop stops, because otherwise
                                    // getFirstRecordToSend would return the same record again and
                                    // it would be sent over and over.
                                    boolean moved = storage.moveRecordToSent(rec);
                                    if (!moved)
                                        canContinue = false;
                                }
                                else
                                {
                                    // failed to send; leave it there to try again later
                                    canContinue = false;
                                }
                            }
                        }
                        else
                        {
                            // failed to decode event from text storage,
                            // move it to sent records to avoid getting stuck
                            // at the same spot every time we run
                            boolean moved = storage.moveRecordToSent(rec);
                            if (!moved)
                                canContinue = false;
                        }
                    }
                    else
                    {
                        // Reached when getFirstRecordToSend returns null, as it does for an empty
                        // store. Only this exit notifies AvlProcessorThread.
                        if (countSent > 0)
                        {
                            // notify AvlProcessorThread that events were sent
                            AvlProcessorThread.getInstance().onEventsSent();
                        }

                        canContinue = false;
                    }
                }
            }
            catch (Exception e)
            {
                SysLog.add(e, "sendPendingEvents");
            }
            finally
            {
                // Cleared in finally so an exception during the drain does not leave the flag set
                // and block every later call.
                setIsSending(false);
            }
        }
        return (countSent);
    }

    //---------------------------------------------------------------------------------

    public void processGeoTagEvents(HttpTPMResults results)
    {
        // Handles at most the oldest geotag record per call; callers repeat the call to work
        // through the store.
        try
        {
            EventsStorage storage = EventsStorage.getInstance();

            EventsStorageRecord rec = storage.getFirstRecordToGeoTag();
            if (rec != null)
            {
                MobileEvent evt = rec.getEvent();
                // 27: remark event
                if ((evt != null) && (evt.getEventType() == 27))
                {
                    // rec.getEvent() returns the record's own event object. The location set on
                    // remEvt below is therefore what moveRecordForSending serializes into the
                    // to-send store.
                    MEvRemark remEvt = (MEvRemark)evt;

                    String geoTag;
                    float lat = remEvt.getLat();
                    float lon = remEvt.getLon();
                    // Only both coordinates similar to zero count as no location. A single zero
                    // coordinate still goes to the server.
                    if (GenUtils.isSimilar(lat, 0.0) && GenUtils.isSimilar(lon, 0.0))
                    {
                        // no location available: don't request it from the server
                        // and just report location as not available
                        geoTag = "N/A";
                    }
                    else
                    {
                        // lat/lon values available: request geotag location from server
                        geoTag = HttpTPMSend.requestGeoTag(results, lat, lon, remEvt.getDriverID());
                    }
                    remEvt.setLocation(geoTag);

                    // move to the to-send store
                    boolean moved = storage.moveRecordForSending(rec);
                    // If the move fails the record stays in the geotag store, so the next call
                    // requests its geotag again and the event is not logged yet.
                    if (moved)
                    {
                        // add to events log
                        TPMGlobals.getEventsLog().addEvent(evt, false, true);
                    }
                }
                else
                {
                    // not a decodable remark: pass it on so it does not block later records
                    storage.moveRecordForSending(rec);
                }
            }
        }
        catch (Exception e)
        {
            SysLog.add(e, "processGeoTagEvents");
        }
    }

    //---------------------------------------------------------------------------------

}
