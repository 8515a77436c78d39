/*
 * Sends single events to the server and starts background drains of the pending-event store.
 * sendEvent wraps an event in a message and returns the response code.
 * EventsHttpUtils.sendPendingEvents uses that code to decide whether the record moves to the sent
 * store. backgroundSendPendingEvents runs that drain on a new thread.
 */
package com.BRADALOR.Common.MEvents.Http;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.MobileMessage;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

public class EventsSend
{
    public static int sendEvent(HttpTPMResults results, MobileEvent evt, int extraProcessingFlags)
    {
        // A null event, or one with an empty driver ID, returns 0 without any network call.
        // sendPendingEvents treats that as sent and moves the record out of the to-send store.
        int responseCode = 0;
        if ((evt == null) || StrUtils.isEmpty(evt.getDriverID()))
            return(responseCode);

        // Stays -1 if an exception is thrown before a response code is read.
        responseCode = -1;
        try
        {
            // Demo mode returns 0 and fills results from a fixed response string without
            // contacting the server.
            if (TPMGlobals.isDemo())
            {
                responseCode = 0;
                if (results != null)
                    results.parseResponse("RSP|2|13-0|0|2008-08-28 19:53:46|103|20|resp=0");
            }
            else
            {
              HttpTPMResults response =
                      HttpTPMSend.sendMobileMessage(buildEventMessage(evt), false, true,
                                                  null, true, extraProcessingFlags, false);
              responseCode = response.getResponseCode();
              if (results != null)
                  results.copyFrom(response);
            }
        }
        catch (Exception e)
        {
            SysLog.add(e, "sendEvent");
        }
        return (responseCode);
    }

    // message type 103 (event), version 1
    private static MobileMessage buildEventMessage(MobileEvent evt)
    {
        return(HttpMessage.buildMessage(103, evt.getEventType(),
                                        1, evt.getTimestamp(),
                                        evt.toString()));
    }

    public static void backgroundSendPendingEvents(final int allowExtraProcessing)
    {
        try
        {
            // Each call starts a new thread. If a drain is already running, that thread's call
            // returns 0 at once, and its results are discarded.
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        HttpTPMResults results = new HttpTPMResults();
                        EventsHttpUtils.getInstance().sendPendingEvents(results, allowExtraProcessing);
                    }
                    catch (Exception e1)
                    {
                        SysLog.add(e1, "backgroundSendPendingEvents.2");
                    }
                }
            });
            thread.start();
        }
        catch (Exception e)
        {
            SysLog.add(e, "backgroundSendPendingEvents.1");
        }
    }
}
