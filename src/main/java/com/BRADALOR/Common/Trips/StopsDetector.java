package com.BRADALOR.Common.Trips;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLQueue;
import com.BRADALOR.Lib.SysLog;

import java.util.List;
import java.util.Vector;

/**
 * Runs trip-schedule stop detection over the AVL records collected since the last call, in one of
 * three modes chosen by config.
 */
public class StopsDetector
{
    /**
     * Timestamp of the newest valid-GPS AVL record seen by the last call; each burst-mode pass
     * asks the queue for records newer than this.
     */
    private static DTDateTime m_lastAVLTested;


    // Static initializer
    static
    {
        // Starts one hour back, so the first burst-mode pass asks for up to an hour of AVL data.
        m_lastAVLTested = new DTDateTime().getDateOffsetByHours(-1L); // Go back 1 hour
    }

    public static void checkTripScheduleStops(EventsLog mevLog, AVLQueue avlQueue)
    {
        // Check if disabled first...
        if (mevLog == null) return;
        if (TPMGlobals.Trip == null) return;
        if (TPMGlobals.Trip.getTripTasks() == null) return;
        if (TPMGlobals.Trip.getTripTasks().size() < 1) return;

        // If pre-inspection isn't done, make sure we're past the post-inspection timeout first...
        if (!Vehicles.getInstance().isPreInspectionDone())
        {
            DTDateTime postInspTime = Vehicles.getInstance().getLastInspectionStart();
            if (postInspTime == null) return;
            DTTimeSpan ts = new DTTimeSpan(postInspTime);
            // Returns once more minutes than the configured post-inspection window have passed
            // since the last inspection started; detection runs only inside that window.
            if (ts.getTotalMinutes() > Config.getInstance().TripSchedule.getTimeAfterPostInspection()) return;
        }

        boolean debugInfo = false;
        Vector<String> measureDebugInfo = new Vector<String>();

        // AVL data settings
        int checkMode = Config.getInstance().TripSchedule.checkFullAVLBurst();
        if (AppDebug.isDebugOn(2L)) debugInfo = true;

        // Start the big UW operation now:
        try // UW try
        {
            if (debugInfo) measureDebugInfo.add("Start: " + new DTDateTime().toUniversalString());
            if (checkMode != 0) // Not last AVL mode?
            {
                // Start from the last one checked
                if (debugInfo) measureDebugInfo.add("Collecting AVL from: " + m_lastAVLTested.toUniversalString());
                // The span from the last tested record to now sets how many seconds of history to
                // pull from the queue.
                DTTimeSpan dataNeededTimeSpan = new DTTimeSpan(DTDateTime.now(), m_lastAVLTested);

                List<AVLData> newAVLs = avlQueue.getLatestAVLData((int) dataNeededTimeSpan.getTotalSeconds());
                Vector<AVLData> newAVLWithValidGps = new Vector<AVLData>(40);
                for (AVLData avl : newAVLs)
                {
                    // Only valid-GPS records go on, since checkNewAVLRecords needs them and picks
                    // records by index.
                    if (avl.hasValidGPS()) newAVLWithValidGps.add(avl);
                }
                if (newAVLWithValidGps.size() > 0)
                    checkNewAVLRecords(mevLog, newAVLWithValidGps, checkMode, debugInfo, measureDebugInfo);
            }
            else // One only
            {
                if (debugInfo) measureDebugInfo.add("Last AVL record mode");
                checkOneAVLRecord(avlQueue.lastElementWithValidGPS(), mevLog, debugInfo, measureDebugInfo);
            }
        }
        // End UW try
        catch (Exception e) { SysLog.add(e, "checkTripScheduleStops"); }
        finally
        {
            // Runs even when detection throws, so a bad record is not fetched again on every later
            // call.
            AVLData lastValid = avlQueue.lastElementWithValidGPS();
            if (lastValid != null) m_lastAVLTested = lastValid.getDateTime(); // Always update last AVL tested
            if (debugInfo)
            {
                measureDebugInfo.add("End: " + new DTDateTime().toUniversalString());
                AppDebug.debugTripStops(measureDebugInfo);
            }
        }
        // Done doing UW. Store any stops that may have occurred.
        if (TPMGlobals.Trip.areStopsDirty()) TPMGlobals.Trip.storeStops();
    }

    // Note that the AVLs must be only records with a valid GPS!
    private static void checkNewAVLRecords(EventsLog mevLog, Vector<AVLData> newAVLs, int checkMode, boolean debugInfo, Vector<String> measureDebugInfo)
    {
        int numOfRecords = newAVLs.size();
        if (numOfRecords < 1) return;
        else
        {
            int i, index;
            if (debugInfo) measureDebugInfo.addElement("New AVLs: " + numOfRecords);
            switch (checkMode)
            {
                // Re-reads the config, so if the mode changed since the caller read it, this pass
                // checks nothing.
                case 1: // Do all the records
                    if (Config.getInstance().TripSchedule.checkFullAVLBurst() == 1)
                    {
                        if (debugInfo) measureDebugInfo.addElement("Full burst mode");
                        for (i = 0; i < newAVLs.size(); i++)
                            checkOneAVLRecord(newAVLs.elementAt(i), mevLog, debugInfo, measureDebugInfo);
                    }
                    break;

                // Mode 2 checks only the first and last records; mode N of 3 or more also spreads
                // N-2 middle points evenly.
                default: // Either first+last, or distribute the points
                    if (debugInfo) measureDebugInfo.addElement("Check mode: " + checkMode + " points");
                    // Do what is in common first:
                    checkOneAVLRecord(newAVLs.elementAt(0), mevLog, debugInfo, measureDebugInfo); // First one
                    if (checkMode >= 3) // We have at least one middle point
                    {
                        // Capped at the record count. For example, 10 records with mode 5 give n=3
                        // middle points, d=2.5 and indexes 2, 5 and 7.
                        int n = checkMode > numOfRecords ? numOfRecords : checkMode; // Make sure we do a maximum if not enough AVL data
                        n -= 2; // Now have the number of middle-points
                        // Dividing by n+1 means (i+1)*d stays below numOfRecords, so the last
                        // index is never reached twice and no index runs past the end.
                        float d = (float) numOfRecords / (n + 1);
                        for (i = 0; i < n; i++)
                        {
                            index = (int) ((i + 1) * d);
                            checkOneAVLRecord(newAVLs.elementAt(index), mevLog, debugInfo, measureDebugInfo);
                        }
                    }
                    checkOneAVLRecord(newAVLs.elementAt(numOfRecords - 1), mevLog, debugInfo, measureDebugInfo); // Last one
                    break;
            }
        }
    }

    /**
     * Ignores null or invalid-GPS records and logs any exception, so one bad record cannot stop
     * the others.
     */
    private static void checkOneAVLRecord(AVLData avl, EventsLog mevLog, boolean debugInfo, Vector<String> measureDebugInfo)
    {
        if (avl != null && avl.hasValidGPS())
        {
            try
            {
                DTDateTime dt = avl.getDateTime();
                LatLon loc = new LatLon(avl.getLatitude(), avl.getLongitude());
                TPMGlobals.Trip.detectArrivalsAndDepartures(loc, mevLog, dt, avl.getECMSpeed(), avl.getGPSSpeed());
                if (debugInfo) measureDebugInfo.addElement(TPMGlobals.Trip.getDebugString());
            }
            catch (Exception e) { SysLog.add(e, "checkOneAVLRecord"); }
        }
    }

}
