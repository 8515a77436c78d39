/*
 * Computes hours-of-service results for a window of a driver's event log ending at a given time,
 * converting every timestamp to local time with the rule set's DST offset. calculate chooses the
 * Canadian or US window length from the rule set, scans the log once for remarks and the last
 * rule-change event, then walks duty-status, remark and work-time-extension events, passing each
 * closed time segment to HOSRulesResults.addTime. A separate pass,
 * findInvalidInPassengerSeatOfMovingVehicle, flags passenger-seat off-duty segments before the
 * main walk. After results.finish, any big resets found are converted back to UTC and pushed to
 * the registered iHOSCalcEvents listeners. The m_isCalculating flag makes a call that arrives
 * during a running calculation return null.
 */
package com.BRADALOR.tpMobile.HOS.Rules;

import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MEvWorkTimeExt;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.VectorUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Enumeration;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////
//
//  This is the calculation object for the HOS rules.
//
/////////////////////////////////////////////////////////////////////////////
public class HOSCalc 
{
  public static final int DEF_DAYS_OF_LOG = 14;
  
  private static final int OFF_DUTY_PERIOD = 7;

  /**
   * Slack of 900 seconds added to the maximum off-duty-in-moving-vehicle limit before a
   * passenger-seat segment is flagged for exceeding it.
   */
  private static final int CALC_TIME_PROCESSING_ALLOWANCE = 15 * 60;

  /**
   * Set for the whole of calculate and cleared in its finally block; while it is true, another
   * call returns null at once instead of reusing the shared rule object and listener list mid-run.
   */
  private boolean          m_isCalculating = false; 
  private iFeedbackSink    m_feedbackSink  = null;
  private HOSRule          m_hosRules;
  /**
   * These initial values are replaced in the constructor, which sets exactly one of the pair to
   * true.
   */
  private boolean          m_rulesUS       = true;
  private boolean          m_rulesCAN      = !m_rulesUS;
  /**
   * Built once per instance and handed to every HOSRulesResults this object creates.
   */
  private ExtendDriveCondition m_extendDriveCondition;
  /**
   * Listeners notified after each calculation that finds big resets, in the order they were added.
   */
  private Vector<iHOSCalcEvents> m_hosCalcEvents;

  /**
   * Leaves the public constructor as the only way in, and that constructor dereferences hosRules,
   * so a rule set is required.
   */
  private HOSCalc(){} // default constructor not available by purpose

  public HOSCalc(HOSRule hosRules, iFeedbackSink feedbackSink)
  {
    m_hosRules  = hosRules;
    m_feedbackSink = feedbackSink;
    // Calc id 0 selects the US branches throughout; any other id selects the Canadian ones.
    m_rulesUS  = ( m_hosRules.getCalcId() == 0 );
    m_rulesCAN = !m_rulesUS;
    m_extendDriveCondition = new ExtendDriveCondition( m_hosRules );
    m_hosCalcEvents = new Vector<iHOSCalcEvents>();
  }
  
  public void addHOSCalcEvents(iHOSCalcEvents hosCalcEvents)
  {
      // Vector.addElement does not check for duplicates, so a listener added twice is notified
      // twice.
      m_hosCalcEvents.addElement(hosCalcEvents);
  }
  
  public void removeHOSCalcEvents(iHOSCalcEvents hosCalcEvents)
  {
      // Vector.removeElement drops only the first matching entry, so a listener added twice must
      // be removed twice.
      m_hosCalcEvents.removeElement(hosCalcEvents);
  }
  
  /**
   * Called from inside calculate's try block, so an exception thrown by a listener is caught there
   * and reported as feedback type 3.
   */
  private void onNewBigResetEvent(DTDateTime bigResetTime, DTDateTime startOfConsecutiveOffDuty)
  {
      Enumeration<iHOSCalcEvents> e = m_hosCalcEvents.elements();
      while (e.hasMoreElements())
      {
          iHOSCalcEvents hosCalcEvents = e.nextElement();
          hosCalcEvents.onNewBigResetEvent(bigResetTime, startOfConsecutiveOffDuty);
      }
  }
  
  /**
   * Passes every listener the same vector of UTC reset times.
   */
  private void onBigResetsEvent(Vector<DTDateTime> bigResetTimes)
  {
      Enumeration<iHOSCalcEvents> e = m_hosCalcEvents.elements();
      while (e.hasMoreElements())
      {
          iHOSCalcEvents hosCalcEvents = e.nextElement();
          hosCalcEvents.onBigResetsEvent(bigResetTimes);
      }
  }

  /**
   * calculate sends type 4 for its start and end messages and type 3 for an exception message;
   * with no sink, feedback is dropped.
   */
  private void sendFeedback( int type, String message )
  {
    if( m_feedbackSink != null )
      m_feedbackSink.onFeedback( type, message, true, null );
  }

  /////////////////////////////////////////////////////////////////////////////
  ///
  /// Calculates rules
  ///
  /////////////////////////////////////////////////////////////////////////////
  public HOSRulesResults calculate(EventsLog log, DTDateTime finalDateTime, int dstOffset)
  {
    // Null is returned for a re-entrant call or missing input; it is also returned later when no
    // start position is found in the log, so callers must treat null as "no result".
    if( m_isCalculating || m_hosRules == null || log == null || finalDateTime == null )
      return null;

    // The offset is stored on the shared rule object, and every later toLocal and fromLocal call
    // reads it back through getDstOffset.
    m_hosRules.setDstOffset(dstOffset);

    // All window bounds and event times below are compared in this local time.
    DTDateTime calcPeriodEnd = DTUtils.toLocal(finalDateTime, m_hosRules.getDstOffset());
    
    DTDateTime startOfDayForCalcPeriodEnd = calcPeriodEnd.getDayStart();
    int startOffsetSeconds;
    // The window reaches back from midnight of the end day by a rule-dependent span; for example,
    // with a 7-day Canadian time frame and a 24-hour break, the start is 8 days before that
    // midnight.
    if( m_rulesCAN )
    {
      startOffsetSeconds = m_hosRules.getCAN_MinReqConsecBreakTimeFrameSeconds() + 
                           m_hosRules.getCAN_MinReqConsecBreakTimeSeconds();
    }
    else
    {
      // US example: a big-reset inclusive count of 2 gives 3 days, so with an 8-day long on-duty
      // time frame the window starts 11 days before the end day's midnight.
      int numDaysInSearch = m_hosRules.getBigResetInclusiveCount() + 1;
      startOffsetSeconds  = m_hosRules.getLongOnDutyTimeFrameSeconds() + numDaysInSearch*DTUtils.SECONDS_PER_DAY;
    }

    // Measured from the start of the end day, not from calcPeriodEnd itself, so the window length
    // does not depend on the time of day.
    DTDateTime calcPeriodStart = startOfDayForCalcPeriodEnd.getDateOffsetBySeconds( -startOffsetSeconds );

    // Store start datetime of the initial OFF-DUTY period
    DTDateTime initialOffDutyStart = startOfDayForCalcPeriodEnd.getDateOffsetByDays( -21 );

    HOSRulesResults results = null;

    m_isCalculating = true;
    try
    {
      // If an exception is thrown after this point, the partly filled results object is still
      // returned.
      results = new HOSRulesResults( m_hosRules, m_extendDriveCondition, calcPeriodEnd, m_feedbackSink );

      sendFeedback( 4,
                    m_rulesCAN ? 
                    TPMobileApp.getContext().getString(R.string.hos_rule_calc_canada_calc_start) :
                    TPMobileApp.getContext().getString(R.string.hos_rule_calc_us_calc_start));

      // Big reset information
      DTDateTime lastBigResetReported = null;
      
      // Main invalid off-duty detection
      Vector<DTDateTime> offDutiesInPassengerSeat = new Vector<DTDateTime>();
      // Filled by the first scan but not handed to results afterwards.
      Vector<DTDateTime> existingInvalidOffDutiesInPassengerSeat = new Vector<DTDateTime>();
      Vector<DTDateTime> bigResetRemarks = new Vector<DTDateTime>();
      Vector<DTDateTime> declinedBigResetRemarks = new Vector<DTDateTime>();
      
      // An empty log skips both scans and is recorded as one status-0 segment from
      // initialOffDutyStart to calcPeriodEnd.
      if( log.getCount() > 0 )
      {
        //
        // Collect the relevant remarks and the last HOS rule change between the start of the
        // initial OFF-DUTY period and the end of the calculation period.
        //
        DTDateTime lastHOSRuleDateTime = null;
        // First scan over the whole log, keeping only events from initialOffDutyStart up to, but
        // not including, calcPeriodEnd; when several events match, the last one in log order sets
        // lastBigResetReported and lastHOSRuleDateTime.
        for(int newlog = 0; newlog < log.getCount(); newlog++)
        {
            MobileEvent eventRules = (MobileEvent)log.elementAt(newlog);
            DTDateTime localEvtTimestamp = DTUtils.toLocal(eventRules.getTimestamp(), m_hosRules.getDstOffset());
            if( localEvtTimestamp.isGreaterEq(initialOffDutyStart) && localEvtTimestamp.isLess(calcPeriodEnd) )
            {
                switch(eventRules.getEventType())
                {
                    case 27:
                    {
                        MEvRemark remarkEvent = (MEvRemark) eventRules;
                        if (remarkEvent.getRemType() == 3)
                        {
                            switch (remarkEvent.getDetail())
                            {
                                // Besides being listed, the latest detail 59 remark becomes the
                                // reference used after finish to decide whether a found big reset
                                // is new.
                                case 59:
                                    lastBigResetReported = localEvtTimestamp;
                                    bigResetRemarks.addElement(localEvtTimestamp);
                                    break;
                                case 60:
                                    offDutiesInPassengerSeat.addElement(localEvtTimestamp);
                                    break;
                                case 61:
                                    existingInvalidOffDutiesInPassengerSeat.addElement(localEvtTimestamp);
                                    break;
                                case 62:
                                    declinedBigResetRemarks.addElement(localEvtTimestamp);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // The latest type 28 event time feeds the oilfield shorter-reset eligibility
                    // check.
                    case 28:
                        lastHOSRuleDateTime = localEvtTimestamp;
                        break;
                    default:
                        break;
                }
            }
        }
        
        // Stored before findInvalidInPassengerSeatOfMovingVehicle and the main walk, both of which
        // query results for passenger-seat segments.
        results.setOffDutiesInPassengerSeat(offDutiesInPassengerSeat);
        results.setBigResetRemarks(bigResetRemarks);
        results.setDeclinedBigResetRemarks(declinedBigResetRemarks);
        
        // First eligibility check is made against calcPeriodEnd; the main walk repeats it against
        // each open segment's start.
        checkOilfieldShorterResetEligibility( lastHOSRuleDateTime , results, calcPeriodEnd );
        
        //
        // Let's define the initial dutyStatus for the last event we decided to crunch on.
        //
        EventDutyStatus dutyStatus = new EventDutyStatus (0);
        // The first segment starts 21 days before the end day, in status 0, whatever the window
        // start is.
        DTDateTime firstDayCalcPeriodStart  = initialOffDutyStart;
        DTDateTime startOfCalcPeriod = firstDayCalcPeriodStart;

        // Position for one second before the window start; the walk begins there, and a negative
        // position ends the calculation with null, which finally still clears m_isCalculating.
        int i = log.findInsertPos(calcPeriodStart.getDateOffsetBySeconds(-1));
        if (i < 0)
        {
            // No position found in the log, so the calculation is not performed.
            return null;
        }
        
        // If the last event leading up to start of calculation is not off duty
        // then continue from the log's current index
        if (i > 0)
        {
            // When getMobileEvent returns a type 25 event for position i - 1 whose status is not
            // 0, the walk instead begins at log.getCurrentIdx().
            MEvDutyStatus evt1 = (MEvDutyStatus)log.getMobileEvent(25, i - 1, false);
            if ((evt1 != null) && (evt1.getDutyStatus() != 0 ))
                i = log.getCurrentIdx();
        }
        
        // Canadian rules only: the spare-time-off tracker is limited to the window and must be
        // registered before the first addTime call.
        if( m_rulesCAN )
        {
          // Create a CAN SPARE TIME OFF.
          CANSpareTimeOff spareTimeOff = new CANSpareTimeOff( m_hosRules.getCAN_MinOffDutyBlockSizeSeconds(), 
                                                              m_hosRules.getSmallResetSeconds(), 
                                                              m_hosRules.getCAN_MinDailyOffDutySeconds(), 
                                                              m_hosRules.getCAN_DayStartHour(), 
                                                              calcPeriodStart, 
                                                              calcPeriodEnd );
          results.registerSpareTimeOff(spareTimeOff);
        }
        
        //
        // Let the BreakPeriod know that we are starting in a break period.
        //
        results.startBreakPeriod(new EventDutyStatus (0),firstDayCalcPeriodStart);
        
        // The passenger-seat pass runs only when at least one detail 60 remark was found, starting
        // from the same index and from status 0 at the 21-day start.
        if (offDutiesInPassengerSeat.size() > 0)
        {
            Vector<DTDateTime> invalidOffDutiesInPassengerSeat = findInvalidInPassengerSeatOfMovingVehicle(log, results, i, 
                0, firstDayCalcPeriodStart, calcPeriodEnd);
            results.setInvalidOffDutiesInPassengerSeat(invalidOffDutiesInPassengerSeat);
        }
        
        // Main walk: each pass handles one event, and i can jump forward when addTime returns a
        // BreakPeriod; the loop stops when the log is used up or when the final addTime returns no
        // BreakPeriod.
        while (i < log.getCount())
        {
            MobileEvent evt = (MobileEvent) log.elementAt(i);
            // Stays true only for events at or after calcPeriodEnd, which close the open segment
            // at calcPeriodEnd without being processed themselves.
            boolean isFinalRoundOfCalculations = true;
            DTDateTime currEventDateTime = DTUtils.toLocal(evt.getTimestamp(), m_hosRules.getDstOffset());
            // Events at or after the end of the calculation period start the final round.
            if( currEventDateTime.isLess(calcPeriodEnd) )
            {
              isFinalRoundOfCalculations = false;
              // Rechecked against the start of the currently open segment on every event inside
              // the window.
              checkOilfieldShorterResetEligibility( lastHOSRuleDateTime, results, startOfCalcPeriod );
              if( evt.getEventType() == 25 )
              {
                // A result with actual status 4 is the dummy value from getNextDutyStatusForEvent
                // and never closes a segment; for example, moving from status 0 to status 2 closes
                // [startOfCalcPeriod, event time) as status 0 and opens a new segment at the
                // event.
                EventDutyStatus tryDutyStatus = getNextDutyStatusForEvent(evt, dutyStatus.getActualDutyStatus(), results);
                // Check to see if the dutyStatus actually changes.
                if( tryDutyStatus.getActualDutyStatus() != 4 && (tryDutyStatus.getCalculationDutyStatus() != dutyStatus.getCalculationDutyStatus() || tryDutyStatus.getActualDutyStatus() != dutyStatus.getActualDutyStatus()))
                {
                    // If the dutyStatus DOES change, call results.addTime(...).
                    BreakPeriod restartBreakPeriod = results.addTime(i, dutyStatus, startOfCalcPeriod, tryDutyStatus, currEventDateTime);
                    startOfCalcPeriod = currEventDateTime;
                    // Update the outer loop dutyStatus to be that which we just calculated.
                    dutyStatus = tryDutyStatus;
                    // A returned BreakPeriod moves the walk to its end index, recomputes the
                    // status at that event starting from the break's last actual status, and
                    // restarts the segment at that event's time; the i++ below then steps past it.
                    if (restartBreakPeriod != null)
                    {
                        i = restartBreakPeriod.getEndIndex();
                        evt = (MobileEvent) log.elementAt(i);
                        dutyStatus = getNextDutyStatusForEvent(evt, restartBreakPeriod.getActualLastDutyStatus(), results);
                        startOfCalcPeriod = DTUtils.toLocal(evt.getTimestamp(), m_hosRules.getDstOffset());
                    }
                }
              }
              else if (evt.getEventType() == 27)
              {
                MEvRemark remarkEvent = (MEvRemark) evt;
                // Remark type 11 switches co-driver presence; detail 0 in status 0 also closes the
                // open segment at this event so that what follows is computed with the new
                // co-driver state.
                if (remarkEvent.getRemType() == 11)
                {
                  if( remarkEvent.getDetail() == 1 )
                    results.coDriverPresent(true);
                  else if ( remarkEvent.getDetail() == 0 )
                  {
                    results.coDriverPresent(false);
                    if( dutyStatus.getActualDutyStatus() == 0 )
                    {
                        // only auto create entry if right status
                        EventDutyStatus tryDutyStatus = getNextDutyStatusForEvent(evt, dutyStatus.getActualDutyStatus(), results);
                        BreakPeriod restartBreakPeriod = results.addTime(i, dutyStatus, startOfCalcPeriod, tryDutyStatus, currEventDateTime);
                        startOfCalcPeriod = currEventDateTime;
                        // Update the outer loop dutyStatus to be that which we just calculated.
                        dutyStatus = tryDutyStatus;
                        if (restartBreakPeriod != null)
                        {
                            i = restartBreakPeriod.getEndIndex();
                            evt = (MobileEvent) log.elementAt(i);
                            dutyStatus = getNextDutyStatusForEvent(evt, restartBreakPeriod.getActualLastDutyStatus(), results);
                            startOfCalcPeriod = DTUtils.toLocal(evt.getTimestamp(), m_hosRules.getDstOffset());
                        }
                    }
                  }
                }
                else if( remarkEvent.getRemType() == 3 && remarkEvent.getDetail() == 60
                         && dutyStatus.getActualDutyStatus() == 0 )
                {
                    // only auto create entry if right status
                    EventDutyStatus tryDutyStatus = getNextDutyStatusForEvent(evt, dutyStatus.getActualDutyStatus(), results);
                    // A detail 60 remark while in status 0 splits the segment at the remark time
                    // even though the status does not change, so each passenger-seat stretch
                    // starts at its own remark.
                    BreakPeriod restartBreakPeriod = results.addTime(i, dutyStatus, startOfCalcPeriod, tryDutyStatus, currEventDateTime);
                    startOfCalcPeriod = currEventDateTime;
                    // Update the outer loop dutyStatus to be that which we just calculated.
                    dutyStatus = tryDutyStatus;
                    if (restartBreakPeriod != null)
                    {
                        i = restartBreakPeriod.getEndIndex();
                        evt = (MobileEvent) log.elementAt(i);
                        dutyStatus = getNextDutyStatusForEvent(evt, restartBreakPeriod.getActualLastDutyStatus(), results);
                        startOfCalcPeriod = DTUtils.toLocal(evt.getTimestamp(), m_hosRules.getDstOffset());
                    }
                }
              }
              else if( evt.getEventType() == 31 )
              {
                // Canadian rules act only on type 4 with detail 0; US rules pass types 0, 1 and 3
                // to results, and every other combination is ignored.
                MEvWorkTimeExt cevt = (MEvWorkTimeExt) evt; 
                if( m_rulesCAN )
                {
                  if( cevt.getType() == 4 && cevt.getDetail() == 0 )
                    results.setCanadianOffDutyDeferralDay1(currEventDateTime);
                }
                else
                {
                  switch (cevt.getType())
                  {
                    case 0:
                      results.activateAdverseConditions(currEventDateTime);
                      break;
                    case 1:
                      results.activateBigDay(currEventDateTime);
                      break;
                    case 3:
                      results.startStopOilfieldExemption(currEventDateTime, cevt.getDetail());
                      break;
                    default:
                      break;
                  }
                }
              }
            }

            //
            // Increment for the next call to results.addTime(...).
            //
            i++;
            // Runs after the last event in the log or on the first event at or after
            // calcPeriodEnd, closing the open segment at calcPeriodEnd with its current status.
            if( isFinalRoundOfCalculations || i >= log.getCount() )
            {
              // A segment start later than calcPeriodEnd, possible after a jump to a break's end
              // event, is pulled back to the start of the end day.
              if( startOfCalcPeriod.isGreater(calcPeriodEnd) )
                  startOfCalcPeriod = calcPeriodEnd.getDayStart();
              
              // Passes the same status as both old and new, so this call only closes time and does
              // not start a new status.
              BreakPeriod restartBreakPeriod = results.addTime(i, dutyStatus, startOfCalcPeriod, dutyStatus, calcPeriodEnd);
              if( restartBreakPeriod != null )
              {
                i = restartBreakPeriod.getEndIndex();
                evt = (MobileEvent) log.elementAt(i);
                dutyStatus = getNextDutyStatusForEvent(evt, restartBreakPeriod.getActualLastDutyStatus(), results);
                startOfCalcPeriod = DTUtils.toLocal(evt.getTimestamp(), m_hosRules.getDstOffset());
              }
              else
                break;
            }
        }
      }
      else
      {
        //
        // Empty log: the whole period is off duty.
        //
        results.addTime(-1, new EventDutyStatus (0), initialOffDutyStart,
                        new EventDutyStatus (0), calcPeriodEnd);
      }

      // Must run before getBigResets and getConsecSecondsOff are read below.
      results.finish(calcPeriodEnd);
      
      // Report the big resets found by the calculation
      if( m_hosRules.getBigResetMinPeriodSeconds() > 0 && !results.isOilfieldEligibleForShorterReset() )
      {
          // Big resets are reported only when the rule set defines a minimum reset period and the
          // oilfield shorter reset does not apply.
          DTDateTime bigResetTime = null;
          DTDateTime bigResetTimeInUtc = null;
          Vector<DTDateTime> bigResetsInUtc = new Vector<DTDateTime>();
          // After this loop, bigResetTime and bigResetTimeInUtc hold the last element enumerated,
          // including one equal to initialOffDutyStart, which is skipped from the list as the
          // window's starting off-duty period.
          Enumeration<DTDateTime> e = results.getBigResets().elements();
          while( e.hasMoreElements() ) 
          {
              bigResetTime = e.nextElement();
              bigResetTimeInUtc = DTUtils.fromLocal(bigResetTime, m_hosRules.getDstOffset());
              if (bigResetTime.isEq(initialOffDutyStart))
                  continue;
              bigResetsInUtc.addElement(bigResetTimeInUtc);
          }
          
          if (bigResetsInUtc.size() > 0)
          {
              // A reset counts as new when no detail 59 remark was found, or when the latest reset
              // is later than the latest such remark.
              boolean newBigReset = false;
              if (lastBigResetReported != null)
              {
                  // Only a big reset later than the last reported one is new
                  if ((bigResetTime != null) && bigResetTime.isGreater(lastBigResetReported))
                      newBigReset = true;
              }
              else
                  newBigReset = true;
              
              DTDateTime startOfConsecutiveTimeOffInUTC = null;
              // With no current consecutive off time, nothing is reported as new.
              if (results.getConsecSecondsOff() > 0)
              {
                  // Start of the current off stretch, counted back from the end; for example, an
                  // end of 18:00 with 36000 seconds off gives 08:00, and a reset before 08:00 is
                  // not new.
                  DTDateTime startOfConsecutiveTimeOff = calcPeriodEnd.getDateOffsetBySeconds(-results.getConsecSecondsOff());                
                  startOfConsecutiveTimeOffInUTC = DTUtils.fromLocal(startOfConsecutiveTimeOff, m_hosRules.getDstOffset());
                  // A big reset before the start of the current consecutive time off is not new
                  if ((bigResetTime != null) && bigResetTime.isLess(startOfConsecutiveTimeOff))
                  {
                      newBigReset = false;
                  }
              }
              else
                  newBigReset = false;
              
              if (newBigReset && (bigResetTimeInUtc != null))
                  onNewBigResetEvent(bigResetTimeInUtc, startOfConsecutiveTimeOffInUTC);
              // The full list is sent whenever at least one reset remains after filtering, whether
              // or not a new one was announced.
              onBigResetsEvent(bigResetsInUtc);
          }
      }
      
      sendFeedback( 4, TPMobileApp.getContext().getString(R.string.hos_rule_calc_end));
    }
    catch(Exception e)
    {
      // The message is passed to the string resource as a format argument and the exception is
      // also logged.
      sendFeedback( 3, TPMobileApp.getContext().getString(R.string.hos_rule_calc_exc,e.getMessage()));
      SysLog.add(e, "HOS calculate");      
    }
    finally
    {
      // Cleared here so that every exit path, including the early null return, allows the next
      // calculation.
      m_isCalculating = false;
    }
      
    return results;
  }
  
  /**
   * Maps an event to the status of the segment it starts: type 25 events take the status computed
   * by results for their recorded status and local time; a type 11 detail 0 remark or a type 3
   * detail 60 remark seen in status 0 recomputes status 0 at the event time; any other event
   * returns status 4. Type 11 remarks also set co-driver presence as a side effect.
   */
  private EventDutyStatus getNextDutyStatusForEvent(MobileEvent evt, int actualSegmentDutyStatus,HOSRulesResults results)
  {
    // Status 4 is the dummy result that the main walk treats as "no new segment".
    EventDutyStatus nextSegmentDutyStatus = new EventDutyStatus(4); // dummy init value
    
    DTDateTime eventLocalTimestamp = DTUtils.toLocal(evt.getTimestamp(), m_hosRules.getDstOffset());
    
    switch( evt.getEventType() )
    {
      case 25:
          nextSegmentDutyStatus = results.getCalculationDutyStatus(((MEvDutyStatus)evt).getDutyStatus(), eventLocalTimestamp);
          break;

      case 27:
        MEvRemark remarkEvent = (MEvRemark) evt;
        if (remarkEvent.getRemType() == 11)
        {
          if( remarkEvent.getDetail() == 1 )
            results.coDriverPresent(true);
          else if ( remarkEvent.getDetail() == 0 )
          {
            results.coDriverPresent(false);
            if( actualSegmentDutyStatus == 0 )
            {
                // only auto create entry if right status
            	nextSegmentDutyStatus = results.getCalculationDutyStatus(actualSegmentDutyStatus, eventLocalTimestamp);
            }
          }
        }
        else if( remarkEvent.getRemType() == 3 && remarkEvent.getDetail() == 60
                 && actualSegmentDutyStatus == 0 )
        {
            // only auto create entry if right status
        	nextSegmentDutyStatus = results.getCalculationDutyStatus(actualSegmentDutyStatus, eventLocalTimestamp);
        }
        break;
    }
    
    return nextSegmentDutyStatus;
  }
  
  /**
   * Walks the log from startIndex, cutting segments at status changes and at splitting remarks,
   * until an event lies past calcPeriodEnd or the log ends. Passenger-seat off-duty time is summed
   * across segments and reset only by a status other than 0 or 1. A segment start is flagged when
   * the total exceeds the limit, or when it is not followed by a status-1 segment that passes the
   * length test. Returns the flagged segment start times in sorted order.
   */
  private Vector<DTDateTime> findInvalidInPassengerSeatOfMovingVehicle(EventsLog log, HOSRulesResults results, 
      int startIndex, int segmentDutyStatus, DTDateTime segmentStartTime, DTDateTime calcPeriodEnd)
  {
      Vector<DTDateTime> invalidOffDutiesInPassengerSeat = new Vector<DTDateTime>();
      DTDateTime previousOffDutyInPassengerSeat = null;
      boolean isPreviousSegmentSleeperBerth = false, previousSleeperBerthSegmentIsValid = false;
      boolean processedAllSegments = false;
      int offDutyInPassengerSeatSeconds = 0;      
      int index = startIndex;
      while (!processedAllSegments)
      {
          // Find the next segment in the log
          MobileEvent evt = null;
          // Read only when processEvent becomes true, so the initial 4 is never used as a segment
          // status.
          int nextSegmentDutyStatus = 4;
          DTDateTime segmentEndTime = null;
          boolean processEvent = false;
          if (index < log.getCount())
          {
              evt = (MobileEvent) log.elementAt(index);
              DTDateTime eventLocalTimestamp = DTUtils.toLocal(evt.getTimestamp(), m_hosRules.getDstOffset());
              
              // The first event after calcPeriodEnd ends the last segment at calcPeriodEnd and
              // stops the walk without using the event.
              if (eventLocalTimestamp.isGreater(calcPeriodEnd))
              {
                  processedAllSegments = true;
                  nextSegmentDutyStatus = segmentDutyStatus;
                  segmentEndTime = calcPeriodEnd;
                  processEvent = true;
              }
              else
              {
                  switch( evt.getEventType() )
                  {
                      // A type 25 event with the same status does not split the segment, so
                      // repeated statuses merge into one segment.
                      case 25:
                          nextSegmentDutyStatus = ((MEvDutyStatus)evt).getDutyStatus();
                          if (nextSegmentDutyStatus != segmentDutyStatus)
                          {
                              segmentEndTime = eventLocalTimestamp;
                              processEvent = true;
                          }
                          break;
                          
                      case 27:
                          MEvRemark remarkEvent = (MEvRemark) evt;
                          // Because && binds tighter than ||, a type 3 detail 60 remark splits in
                          // any status, while a type 11 detail 0 remark splits only in status 0.
                          if ((segmentDutyStatus == 0) && (remarkEvent.getRemType() == 11) && 
                              (remarkEvent.getDetail() == 0)
                              || 
                              (remarkEvent.getRemType() == 3) && (remarkEvent.getDetail() == 60))
                          {
                              nextSegmentDutyStatus = segmentDutyStatus;
                              segmentEndTime = eventLocalTimestamp;
                              processEvent = true;
                          }
                          break;
                  }
              }
          }
          else
          {
              // When the log runs out, the open segment is closed at calcPeriodEnd.
              processedAllSegments = true;
              nextSegmentDutyStatus = segmentDutyStatus;
              segmentEndTime = calcPeriodEnd;
              processEvent = true;
          }
          
          if (processEvent)
          {
              // Segments of zero or negative length are ignored, but their end still becomes the
              // next segment's start.
              int seconds = (int)(new DTTimeSpan(segmentEndTime, segmentStartTime).getTotalSeconds());
              if (seconds > 0)
              {
                  if (segmentDutyStatus == 0)
                  {
                      // Only segments that results identifies as passenger-seat off duty add to
                      // the running total or get flagged.
                      if (results.isOffDutyInPassengerSeat(segmentStartTime))
                      {
                          offDutyInPassengerSeatSeconds += seconds;
                          // For example, a 7200-second limit becomes 8100 seconds; a running total
                          // of 8200 flags this segment and any held earlier one.
                          if( offDutyInPassengerSeatSeconds > m_hosRules.getMaxOffDutyInMovingVehicleSeconds() + CALC_TIME_PROCESSING_ALLOWANCE )
                          {
                              // keep the Vector sorted by date
                              VectorUtils.insertSorted(invalidOffDutiesInPassengerSeat, segmentStartTime);
                              if (previousOffDutyInPassengerSeat != null)
                                  VectorUtils.insertSorted(invalidOffDutiesInPassengerSeat, previousOffDutyInPassengerSeat);
                              previousOffDutyInPassengerSeat = null;
                          }
                          else if( nextSegmentDutyStatus == 1 || isPreviousSegmentSleeperBerth )
                          {
                              // A passenger-seat segment is held when a status-1 segment follows,
                              // until that status-1 segment is judged. After a valid status-1
                              // segment the held start is cleared; after an invalid one the
                              // segment is held again if another status-1 segment follows, or
                              // flagged at once.
                              if( isPreviousSegmentSleeperBerth )
                              {
                                  if( previousSleeperBerthSegmentIsValid )
                                      previousOffDutyInPassengerSeat = null;
                                  else 
                                  {
                                      if (nextSegmentDutyStatus == 1)
                                          previousOffDutyInPassengerSeat = segmentStartTime;
                                      else
                                      {
                                          VectorUtils.insertSorted(invalidOffDutiesInPassengerSeat, segmentStartTime);
                                          previousOffDutyInPassengerSeat = null;
                                      }
                                  }
                              }
                              else
                                  previousOffDutyInPassengerSeat = segmentStartTime;
                          }
                          else
                          {
                              // A segment not followed by status 1 is flagged, unless it is the
                              // final one still running unchanged to calcPeriodEnd.
                              if( !segmentEndTime.isEq(calcPeriodEnd) || segmentDutyStatus != nextSegmentDutyStatus )
                                  VectorUtils.insertSorted(invalidOffDutiesInPassengerSeat, segmentStartTime);
                          } 
                      }
                      else
                          previousOffDutyInPassengerSeat = null;
                      // Any off-duty segment ends the status-1 tracking; a non-passenger-seat one
                      // also drops a held start without flagging it.
                      previousSleeperBerthSegmentIsValid = false;
                      isPreviousSegmentSleeperBerth = false;
                  }
                  else if (segmentDutyStatus == 1)
                  {
                      
                      // Invalid if shorter than the minimum, unless it is the final segment still
                      // open at calcPeriodEnd, or if at least as long as the small reset; for
                      // example, with 7200 and 36000, a closed 3600-second segment and a
                      // 36000-second one are invalid, while 14400 seconds is valid.
                      int ruleSbMin = m_hosRules.getSbMinSleeperInMovingVehicleSeconds();
                      int ruleSmReset = m_hosRules.getSmallResetSeconds();
                      if( ( seconds < ruleSbMin && ( !segmentEndTime.isEq(calcPeriodEnd) || segmentDutyStatus != nextSegmentDutyStatus ) ) ||
                          seconds >= ruleSmReset )
                      {
                          if (previousOffDutyInPassengerSeat != null)
                          {
                              VectorUtils.insertSorted(invalidOffDutiesInPassengerSeat, previousOffDutyInPassengerSeat);
                              previousOffDutyInPassengerSeat = null;
                          }
                          previousSleeperBerthSegmentIsValid = false;
                      }
                      else
                      {
                          previousSleeperBerthSegmentIsValid = true;
                      }
                      isPreviousSegmentSleeperBerth = true;
                  }
                  else
                  {
                      // Any status other than 0 or 1 resets the running passenger-seat total and
                      // the status-1 tracking.
                      offDutyInPassengerSeatSeconds = 0;
                      isPreviousSegmentSleeperBerth = false;
                      previousSleeperBerthSegmentIsValid = false;
                  }
              }

              // Only runs when a segment closed, so events that do not split leave the segment
              // start unchanged.
              segmentStartTime = segmentEndTime;
              segmentDutyStatus = nextSegmentDutyStatus;              
          }
          index++;
      }
      return invalidOffDutiesInPassengerSeat;
  }
  
  /**
   * Non-oilfield rules are never eligible; oilfield rules with no rule change found are eligible;
   * otherwise eligibility needs dateTime to be at least the required reset seconds minus one day
   * after the last rule change. For example, a 2-day requirement leaves 86400 seconds, so a change
   * at 06:00 Monday checked at 05:00 Tuesday, 82800 seconds later, is not eligible.
   */
  public void checkOilfieldShorterResetEligibility( DTDateTime lastHOSRuleDateTime , HOSRulesResults results, DTDateTime dateTime)
  {
      boolean isEligible = true;
      if( m_hosRules.isOilfieldRule() )
      {
          if( lastHOSRuleDateTime == null )
          {
              results.setOilfieldEligibleForShorterReset(true);               
          }
          else
          {
              // One day is taken off the configured reset length before comparing.
              int requiredSeconds = m_hosRules.getOilSecondsRequiredForReset() - DTUtils.SECONDS_PER_DAY; // minus extra 24 Hours
              // Shorter Reset is only possible if dateTime is at least requiredSeconds later than lastHOSRuleDateTime
              DTTimeSpan ts = new DTTimeSpan(dateTime,lastHOSRuleDateTime);
              results.setOilfieldEligibleForShorterReset(ts.getTotalSeconds() < requiredSeconds ? false : isEligible );
          }
      }
      else
          results.setOilfieldEligibleForShorterReset(false);
          
  }
}
