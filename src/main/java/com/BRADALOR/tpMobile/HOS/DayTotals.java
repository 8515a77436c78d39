/*
 * Collects the events that fall within one local day or a from/to range, the remarks among them,
 * the duty status in force at the start, and the seconds spent in each of duty statuses 0 to 3.
 * calculate fills m_dailyEvents, m_dailyRemarks and m_initialDutyStatus from the EventsLog, then
 * passes them to calcTotalHours, which fills m_totals through addSeconds. The getters only read
 * this state, so calculate must run first, and each later call replaces every result.
 */
package com.BRADALOR.tpMobile.HOS;

import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.iGraphRemark;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

public class DayTotals
{
  /**
   * -1 means "not found yet" while calculate runs; calculate never leaves it at -1.
   */
  private int   m_initialDutyStatus = -1;
  /**
   * Seconds per duty status, indexed by status; statuses outside 0..3 are not counted.
   */
  private int[] m_totals = new int[4];

  private Vector<MobileEvent> m_dailyEvents  = new Vector<MobileEvent>(30);
  private Vector<iGraphRemark> m_dailyRemarks = new Vector<iGraphRemark>(10);

  public DayTotals()
  {
  }

  public void calculate(EventsLog eventsLog, DTDateTime dt)
  {
    calculate(eventsLog, dt, dt);
  }

  public void calculate(EventsLog eventsLog, DTDateTime dtFrom, DTDateTime dtTo)
  {
    DTDateTime fromDate = new DTDateTime();
    DTDateTime toDate   = new DTDateTime();
    DTDateTime dtEvent  = new DTDateTime();

    m_dailyEvents.removeAllElements();
    m_dailyRemarks.removeAllElements();
    m_initialDutyStatus = -1;
    try
    {
      boolean     firstChangeDS = true;
      MobileEvent event         = null;

      int cnt = eventsLog.getCount();
      if (cnt > 0)
      {
        // Equal bounds mean a whole local day: the range becomes 00:00:00 through 23:59:59 of that
        // date, and each end is converted with fromLocal before it is compared with event
        // timestamps.
        if (dtFrom.isEq(dtTo))
        {
          DTComponents dtFromDateComps = new DTComponents(dtFrom.getComponents());
          dtFromDateComps.hour   = 0;
          dtFromDateComps.minute = 0;
          dtFromDateComps.second = 0;
          fromDate = new DTDateTime(dtFromDateComps);
          fromDate = TPMGlobals.fromLocal(fromDate);

          DTComponents dtToDateComps = new DTComponents(dtFrom.getComponents());
          dtToDateComps.hour   = 23;
          dtToDateComps.minute = 59;
          dtToDateComps.second = 59;
          toDate = new DTDateTime(dtToDateComps);
          toDate = TPMGlobals.fromLocal(toDate);
        }

        else
        {
          // A real range is used as given, only converted with fromLocal.
          fromDate = new DTDateTime(TPMGlobals.fromLocal(dtFrom));
          toDate   = new DTDateTime(TPMGlobals.fromLocal(dtTo));
        }

        // Scanning starts where findInsertPos places fromDate; a negative result skips event
        // collection entirely, and the status then falls back to 0.
        int startIdx = eventsLog.findInsertPos(fromDate);
        int i;

        if (startIdx >= 0)
        {
          for(i = startIdx; i < cnt; i++)
          {
            event = eventsLog.elementAt(i);
            // Both bounds are inclusive; events before fromDate are passed over, and the first
            // event after toDate ends the scan.
            if (fromDate.isLessEq(event.getTimestamp()) &&
                toDate.isGreaterEq(event.getTimestamp()))
            {
              m_dailyEvents.addElement(event);
              if (event instanceof iGraphRemark)
              {
                m_dailyRemarks.addElement((iGraphRemark)event);
              }

              // IMPORTANT: Determine at which DS day starts
              // if first DS change is found, use its PrevDutyStatus
              // as m_initialDutyStatus
              if (firstChangeDS && (event.getEventType() == 25))
              {
                firstChangeDS = false;
                m_initialDutyStatus = ((MEvDutyStatus)event).getPrevDutyStatus();
              }
            }
            else if (toDate.isLess(event.getTimestamp()))
            {
              break;
            }
          } // for...

          // No DS change within the period: take the last one before it
          if (m_initialDutyStatus == -1)
          {
            // The nearest earlier type-25 event wins, and its new status, not its previous one, is
            // the status in force at the period start.
            for(i = startIdx - 1 ; i >= 0; i--)
            {
              event = eventsLog.elementAt(i);
              if (event.getEventType() == 25)
              {
                m_initialDutyStatus = ((MEvDutyStatus)event).getDutyStatus();
                break;
              }
            }
          }
        } // if (startIdx >= 0)...

      } // if (cnt > 0)...
    }
    catch(Exception e)
    {
      SysLog.add(e,"doUpdateGraph");
    }
    finally
    {
      // Fall back to status 0 if no prior DS was found
      if (m_initialDutyStatus == -1)
      {
        m_initialDutyStatus = 0;
      }
    }
    // This runs after the try block, so totals are computed even if collecting the events threw.
    // For a single day that is the current local date, the end becomes a freshly constructed
    // DTDateTime, built the same way as localTsNow, instead of 23:59:59.
    DTDateTime localTsNow = TPMGlobals.toLocal(new DTDateTime());
    if (dtFrom.isEq(dtTo) && dtTo.isSameDate(localTsNow))
    {
      toDate = new DTDateTime();
    }
    calcTotalHours(m_initialDutyStatus, m_dailyEvents, fromDate, toDate);
  }

  /**
   * Each real status change closes the open segment of the prior status. Example: initial status
   * 1, fromDate 00:00:00, changes to 2 at 06:00, to 2 again at 08:00 (no change, so ignored), and
   * to 3 at 10:00, with toDate 23:59:59: totals[1]=21600, totals[2]=14400, totals[3]=50399.
   */
  private void calcTotalHours(int initialDutyStatus, Vector<MobileEvent> dailyEvents, DTDateTime fromDate, DTDateTime toDate)
  {
    // Cleared first so each calculate starts from zero instead of adding to the previous result.
    for (int i = 0; i < m_totals.length; i++)
    {
      m_totals[i] = 0;
    }

    int    priorDutyStatus  = initialDutyStatus;
    DTDateTime priorDate = fromDate;

    if (dailyEvents != null)
    {
      try
      {
        for (Enumeration<MobileEvent> e = dailyEvents.elements(); e.hasMoreElements();)
        {
          MobileEvent event = e.nextElement();
          if (event.getEventType() == 25)
          {
            int newDutyStatus = ((MEvDutyStatus)event).getDutyStatus();
            if (newDutyStatus != priorDutyStatus)
            {
              DTDateTime dtEvent = event.getTimestamp();
              addSeconds(m_totals, priorDutyStatus, priorDate, dtEvent);
              priorDate = dtEvent;
              priorDutyStatus = newDutyStatus;
            }
          }
        } // end of for...

        // The last open segment runs to toDate; with no status changes the whole period counts
        // toward initialDutyStatus.
        addSeconds(m_totals, priorDutyStatus, priorDate, toDate);
      }
      catch(Exception e)
      {
        SysLog.add(e,"calcTotalHours");
      }
    }
  }

  private static void addSeconds(int[] totals, final int status, final DTDateTime priorDate, DTDateTime dtCurrent)
  {
    // Negative or too-large statuses are dropped without an error; the span is truncated to int
    // seconds.
    if (status >= 0 && status < totals.length)
    {
      DTTimeSpan ts = new DTTimeSpan(dtCurrent, priorDate);
      totals[status] += (int)ts.getTotalSeconds();
    }
  }

  /**
   * Returns the internal vector itself, which the next calculate clears and refills.
   */
  public Vector<MobileEvent> getDailyEvents()
  {
    return m_dailyEvents;
  }

  public Vector<iGraphRemark> getDailyRemarks()
  {
    return m_dailyRemarks;
  }

  public int getInitialDutyStatus()
  {
    return m_initialDutyStatus;
  }

  public int getTotalSeconds(final int dutyStatus)
  {
    return (dutyStatus >= 0 && dutyStatus < m_totals.length) ? m_totals[dutyStatus] : 0;
  }

  public int getDutyMinutes(final int dutyStatus)
  {
    int dutyMinutes = 0;
    if (dutyStatus >= 0 && dutyStatus < m_totals.length)
    {
      // Out-of-range statuses give 0 minutes; in-range statuses pass their stored seconds to
      // DTUtils.getRoundedMinutes.
      dutyMinutes = DTUtils.getRoundedMinutes(m_totals[dutyStatus]);
    }
    return dutyMinutes;
  }
}
