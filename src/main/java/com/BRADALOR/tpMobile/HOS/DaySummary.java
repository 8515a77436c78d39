/*
 * Builds one day's hours-of-service summary from an events log: vehicles used, manifest and route
 * numbers, distance driven, trip odometer ranges, co-drivers, HOS rule and authority. calculate is
 * the only entry point; it resets the state with calcPrepare, runs parseEvents to feed each event
 * to an add...Event handler, then settles the distance in calcFinalize. The handlers share the
 * open-trip fields (m_lastTripStart, m_lastOdometer, m_lastOdometerBdAddr): pre-inspections and
 * distance fixes open or advance a trip, post-inspections close it and add its distance, and
 * logins drop it. Results are read through the getters after calculate returns.
 */
package com.BRADALOR.tpMobile.HOS;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvAuthority;
import com.BRADALOR.Common.MEvents.MEvDistanceFix;
import com.BRADALOR.Common.MEvents.MEvHOSRules;
import com.BRADALOR.Common.MEvents.MEvLogin;
import com.BRADALOR.Common.MEvents.MEvManifest;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.GeoUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class DaySummary
{
    /**
     * Holds one trip's odometer range, already in the display length unit, plus the vehicle's name
     * and plate. The name and plate are looked up once, from the device address, when the trip is
     * built. Instances are created by the distance-fix and post-inspection handlers and collected
     * in m_tripDetails.
     */
    public class TripDetail
    {
        //#begin private field definitions
        private float m_startOdometer;
        private float m_endOdometer;
        private String m_vehicleName;
        private String m_vehiclePlate;
        //#end private field definitions

        //#begin private property definitions
        private void setStartOdometer( float value )
        {
            m_startOdometer = value;
        }

        public float getStartOdometer()
        {
            return m_startOdometer;
        }

        private void setEndOdometer( float value )
        {
            m_endOdometer = value;
        }

        public float getEndOdometer()
        {
            return m_endOdometer;
        }

        private void setVehicleName( String value )
        {
            m_vehicleName = value;
        }

        public String getVehicleName()
        {
            return m_vehicleName;
        }

        private void setVehiclePlate( String value )
        {
            m_vehiclePlate = value;
        }

        public String getVehiclePlate()
        {
            return m_vehiclePlate;
        }

        //#end private property definitions

        //#begin methods
        public TripDetail( float startOdometer, float endOdometer, String bdAddress )
        {
            setStartOdometer( startOdometer );
            setEndOdometer( endOdometer );
            // An unknown address leaves the name and plate as empty strings, so getters never
            // return null for a trip built here.
            Tractor vehicle = Fleet.getInstance().getVehicle( bdAddress );
            if ( vehicle == null )
            {
                setVehicleName( "" );
                setVehiclePlate( "" );
            }
            else
            {
                setVehicleName( vehicle.getName() );
                setVehiclePlate( vehicle.getPlate() );
            }
        }

        //#end methods
    }

    /**
     * Sets the retrieved trip details.
     *
     * @param retrievedTripDetails the retrieved trip details
     */
    public void setRetrievedTripDetails(Vector<MobileEvent> retrievedTripDetails)
    {
        // The vector is kept by reference, not copied. Every element is cast to MEvDistanceFix in
        // parseEvents, so any other event type throws a ClassCastException; calculate catches it
        // and skips calcFinalize. A non-empty vector also makes parseEvents ignore the distance
        // fixes in the log.
        m_retrievedTripDetails = retrievedTripDetails;
    }

    private Vector<MobileEvent> m_retrievedTripDetails = new Vector<MobileEvent>();


    //#begin private field definitions
    private DTDateTime m_summaryDate;
    private String m_manifest;
    private String m_routeNo;
    /**
     * Tractors are keyed by device address and trailers by name. Both are rebuilt on every
     * calculate.
     */
    DaySummaryVehicles m_tractors;
    DaySummaryVehicles m_trailers;
    private float m_distance;
    /**
     * Start of the trip that is currently open, with its odometer and device address. A zero
     * m_lastOdometer means no usable trip start, and post-inspections then add no distance.
     */
    private DTDateTime m_lastTripStart;
    private float m_lastOdometer;
    private String m_lastOdometerBdAddr;
    private float m_finalOdometer;
    private String m_finalOdometerBdAddr;
    /**
     * Distance-fix totals for the summary day. Offset and system fixes accumulate, while an
     * override fix keeps only the last value seen; calcFinalize combines them.
     */
    private float m_distanceFixOffset;
    private float m_distanceFixSystem;
    private float m_distanceFixOverride;
    /**
     * Grace period after midnight: events in the first minutes of the next day still count toward
     * this summary.
     */
    private int m_nextDayMinutes = 10;
    private Vector<TripDetail> m_tripDetails = new Vector<TripDetail>();
    private Vector<String> m_coDrivers = new Vector<String>();
    /**
     * Latest login time seen. Unlike the other fields, calcPrepare does not reset it.
     */
    private DTDateTime m_loginDateTime = null;
    private boolean m_isCanadianRule = false;
    private String m_hosRuleName = "";
    private int m_authorityId = -1;

    //#end private field definitions

    //#begin calculation functions
    public void calculate( EventsLog log, DTDateTime summaryDate, float finalOdometer, String finalOdometerBdAddr )
    {
        // Every later date comparison and the trip prorating rely on the summary date being
        // midnight at the start of the day.
        m_summaryDate = summaryDate.getDayStart();
        calcPrepare();

        // The caller supplies the final odometer in miles, so it is converted to km here when that
        // is the display unit. This matches the event odometers converted in the handlers.
        m_finalOdometer = ( TPMGlobals.isLenUnitKm() ) ? ( float )GeoUtils.milesToKm( finalOdometer ) : finalOdometer;
        m_finalOdometerBdAddr = finalOdometerBdAddr;

        try
        {
            SysLog.assertNotNull( log, "calculate", "log" );
            SysLog.assertNotNull( m_tractors, "calculate", "m_tractors" );
            SysLog.assertNotNull( m_trailers, "calculate", "m_trailers" );

            // Any exception thrown while parsing skips calcFinalize. The summary then keeps
            // whatever the handlers had gathered, but the distance fixes and final odometer are
            // never applied.
            parseEvents( m_summaryDate, log );
            calcFinalize( m_summaryDate, m_finalOdometer );
        }
        catch(Exception e)
        {
            SysLog.add(e, "DaySummary calculate");
        }
    }

    private void parseEvents( DTDateTime summaryDate, EventsLog log )
    {
        // Midnight at the start of the previous day. Scanning from there lets a trip or vehicle
        // that began the evening before carry into the summary day.
        DTComponents dtc = new DTComponents( summaryDate.getPreviousDay().getComponents() );
        dtc.hour = 0;
        dtc.minute = 0;
        dtc.second = 0;
        DTDateTime dtStart = new DTDateTime( dtc );
        int startIdx = log.findInsertPos( dtStart );
        // The configured active rule is the starting point. Rule events in the log on or before
        // the summary day then override it, and the last one in log order wins.
        getRuleNameAndCheckIsCanadianRule( Config.getInstance().HOS.getActiveRuleId() );

        // first add ALL the distance fix entries from our retrieved trip details
        for (MobileEvent evt : m_retrievedTripDetails)
        {
            DTDateTime evtDate = TPMGlobals.toLocal( evt.getTimestamp() );
            addDistanceFixEvent( summaryDate, evtDate, ( MEvDistanceFix )evt );
        }

        // No events are read at all when findInsertPos reports a negative index.
        if ( startIdx >= 0 )
        {
            //Scan the whole log up to m_nextDayMinutes after the summary day
            for( int i = 0; i < log.getCount(); i++ )
            {
                MobileEvent evt = log.elementAt( i );
                DTDateTime evtDate = TPMGlobals.toLocal( evt.getTimestamp() );
                // Stops at the first event after the summary day, unless it falls within the grace
                // minutes after midnight. With the default of 10, an event at 00:05 next day is
                // still handled, while 00:11 or 01:00 ends the scan. The break assumes the log is
                // in time order.
                if ( evtDate.isGreaterDate( summaryDate ) &&
                     ( ( evtDate.getHour() > 0 ) || ( evtDate.getMinute() > getNextDayMinutes() ) ) )
                {
                    break;
                }
                else
                {
                    // This pass starts at the very first log entry, because authority, rule and
                    // co-driver state can be set well before the summary day and still be in force
                    // on it.
                    switch( evt.getEventType() )
                    {
                        case 38:
                        {
                            addAuthorityEvent( summaryDate, evtDate, ( MEvAuthority )evt );
                        }
                        break;

                        case 27:
                        {
                            MEvRemark remEvt = ( MEvRemark )evt;
                            switch( remEvt.getRemType() )
                            {
                                case 1:
                                {
                                    // Inspection remarks (types 1 and 2) can also carry a rule ID;
                                    // -1 means none.
                                    if ( remEvt.getRuleID() > -1 )
                                    {
                                        getRuleNameAndCheckIsCanadianRule( summaryDate, evtDate, remEvt.getRuleID() );
                                    }
                                }
                                break;

                                case 2:
                                {
                                    if ( remEvt.getRuleID() > -1 )
                                    {
                                        getRuleNameAndCheckIsCanadianRule( summaryDate, evtDate, remEvt.getRuleID() );
                                    }
                                }
                                break;

                                case 11:
                                {
                                    switch( remEvt.getDetail() )
                                    {
                                        case 0:
                                        {
                                            // A detail-0 co-driver remark before the summary day
                                            // clears the list. Detail-1 remarks then re-add the
                                            // co-drivers still present up to the summary day, so
                                            // the result is the set in force that day.
                                            if ( evtDate.isLessDate( summaryDate ) )
                                                m_coDrivers.removeAllElements();
                                        }
                                        break;

                                        case 1:
                                        {
                                            if ( evtDate.isLessEqDate( summaryDate ) )
                                                m_coDrivers.addElement( remEvt.getText() );
                                        }
                                        break;

                                        default:
                                            break;
                                    }
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                        break;

                        case 28:
                        {
                            // Rule-change events after the summary day are ignored by the
                            // date-checked overload.
                            getRuleNameAndCheckIsCanadianRule( summaryDate, evtDate, ( ( MEvHOSRules )evt ).getNewRuleID() );
                        }
                        break;

                        default:
                        {
                            // distance fixes are taken from the log only when none were retrieved
                            if ( ( m_retrievedTripDetails.size() == 0 ) && ( i >= startIdx ) && ( evt.getEventType() == 32 ) )
                            {
                                // addDistanceFixEvent also drops any fix not dated on the summary
                                // day itself, so only that day's fixes count.
                                addDistanceFixEvent( summaryDate, evtDate, ( MEvDistanceFix )evt );
                            }
                        }
                        break;
                    }
                }
            }

            //Scan from the start of the previous day up to the same limit
            for( int i = startIdx; i < log.getCount(); i++ )
            {
                MobileEvent evt = log.elementAt( i );
                DTDateTime evtDate = TPMGlobals.toLocal( evt.getTimestamp() );
                if ( evtDate.isGreaterDate( summaryDate ) &&
                     ( ( evtDate.getHour() > 0 ) || ( evtDate.getMinute() > getNextDayMinutes() ) ) )
                {
                    break;
                }
                else
                {
                    // This pass starts at the previous day, so a pre-inspection from the evening
                    // before can open a trip that ends on the summary day. Post-inspections from
                    // the previous day can also drop vehicles already released.
                    switch( evt.getEventType() )
                    {
                        case 22:
                        {
                            // A login clears the open trip start, so a post-inspection after the
                            // login adds no distance until a new pre-inspection or distance fix
                            // sets one.
                            addLoginEvent( summaryDate, evtDate, ( MEvLogin )evt );
                            break;
                        }

                        case 30:
                        {
                            addManifestEvent( summaryDate, evtDate, ( MEvManifest )evt );
                        }
                        break;

                        case 27:
                        {
                            MEvRemark remEvt = ( MEvRemark )evt;
                            switch( remEvt.getRemType() )
                            {
                                case 1:
                                {
                                    addPreInspectionEvent( summaryDate, evtDate, remEvt );
                                }
                                break;

                                case 2:
                                {
                                    addPostInspectionEvent( summaryDate, evtDate, remEvt );
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    private void getRuleNameAndCheckIsCanadianRule( DTDateTime summaryDate, DTDateTime evtDate, int ruleID )
    {
        // Uses whole-day comparison, so any event on the summary day itself still applies.
        if ( evtDate.isLessEqDate( summaryDate ) )
        {
            getRuleNameAndCheckIsCanadianRule( ruleID );
        }
    }

    private void getRuleNameAndCheckIsCanadianRule( int ruleID )
    {
        // An unknown rule ID leaves both the rule name and the Canadian flag unchanged.
        // Jurisdiction code 1 is what marks the rule as Canadian.
        HOSRule hosRule = Config.getInstance().HOSRules.getRule( ruleID );
        if ( hosRule != null )
        {
            m_hosRuleName = hosRule.getRuleAbbreviation();
            m_isCanadianRule = ( hosRule.getJurisdictionCode() == 1 ) ? true : false;
        }
    }

    private void calcPrepare()
    {
        // Resets every per-calculation result, so calculate can be called again on the same
        // instance for another day.
        m_manifest = "";
        m_routeNo = "";
        m_distance = 0;
        m_lastTripStart = null;
        m_lastOdometer = 0;
        m_lastOdometerBdAddr = "";
        m_finalOdometer = 0;
        m_finalOdometerBdAddr = "";
        m_distanceFixOffset = 0;
        m_distanceFixSystem = 0;
        m_distanceFixOverride = 0;

        m_hosRuleName = "";
        m_authorityId = -1;

        try
        {
            m_tractors = new DaySummaryVehicles( true );
            m_trailers = new DaySummaryVehicles( false );
            m_tripDetails = new Vector<TripDetail>();
            m_coDrivers = new Vector<String>();
        }
        catch(Exception e)
        {
            SysLog.add(e, "calcPrepare");
        }
    }

    private void calcFinalize( DTDateTime summaryDate, float finalOdometer )
    {
        // Order matters. A system fix replaces the summed trip distance, an offset is then added,
        // and an override replaces everything. Example: trips summing to 120 with a system fix of
        // 130 and an offset of 5 give 135; an override of 140 would make it 140.
        if ( !GenUtils.isSimilar( m_distanceFixSystem, 0.0 ) )
        {
            m_distance = m_distanceFixSystem;
        }

        if ( !GenUtils.isSimilar( m_distanceFixOffset, 0.0 ) )
        {
            m_distance += m_distanceFixOffset;
        }

        if ( !GenUtils.isSimilar( m_distanceFixOverride, 0.0 ) )
        {
            m_distance = m_distanceFixOverride;
        }

        // The final odometer only counts for today's summary. When it is not used, all odometer
        // fields are zeroed so getters report no reading.
        if ( !addFinalOdometer( summaryDate ) )
        {
            m_lastOdometer = 0;
            m_lastOdometerBdAddr = "";
            m_finalOdometer = 0;
            m_finalOdometerBdAddr = "";
        }
    }

    private void addPreInspectionEvent( DTDateTime summaryDate, DTDateTime thisDate, MEvRemark evt )
    {
        try
        {
            String addr = evt.getTractorBdAddr();
            String name = "";
            Trailer trailer = evt.getTrailer();
            if ( trailer != null )
                name = trailer.getName();

            // An inspection with no tractor address is a trailer inspection, and its trailer name
            // is what gets recorded.
            if (StrUtils.isEmpty(addr))
            {
                m_trailers.add(name);
            }
            else
            {
                m_tractors.add(addr);
                // Only an inspection later than the current trip start can move it. A zero or
                // negative odometer never starts a trip.
                if ( ( m_lastTripStart == null ) || thisDate.isGreater( m_lastTripStart ) )
                {
                    if (evt.getOdometer() > 0)
                    {
                        float startOdometer;

                        if (TPMGlobals.isLenUnitKm())
                            startOdometer = (float) GeoUtils.milesToKm(evt.getOdometer());
                        else
                            startOdometer = evt.getOdometer();

                        // A start reading below the last known odometer is ignored, so the
                        // odometer never moves backwards within the summary.
                        if (startOdometer >= m_lastOdometer)
                        {
                            m_lastTripStart = thisDate;
                            m_lastOdometer = startOdometer;
                            m_lastOdometerBdAddr = addr;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            SysLog.add(e, "addPreInspectionEvent1");
        }
    }

    private void addPostInspectionEvent( DTDateTime summaryDate, DTDateTime thisDate, MEvRemark evt )
    {
        try
        {
            String addr = evt.getTractorBdAddr();
            String name = "";
            Trailer trailer = evt.getTrailer();
            if ( trailer != null )
                name = trailer.getName();

            // A post-inspection before the summary day means the vehicle was released then, so it
            // is removed rather than listed.
            if ( thisDate.isLessDate( summaryDate ) )
            {
                if (StrUtils.isEmpty(addr))
                {
                    m_trailers.remove(name);
                }
                else
                {
                    m_tractors.remove(addr);
                }
            }
            else
            {
                if (StrUtils.isEmpty(addr))
                {
                    m_trailers.add(name);
                }
                else
                {
                    m_tractors.add(addr);
                    // A post-inspection closes a trip only if a trip start exists and this
                    // inspection comes after it.
                    if ( ( m_lastTripStart != null ) && thisDate.isGreater( m_lastTripStart ) )
                    {
                        float startOdometer = m_lastOdometer;
                        float endOdometer;

                        if (TPMGlobals.isLenUnitKm())
                            endOdometer = (float) GeoUtils.milesToKm(evt.getOdometer());
                        else
                            endOdometer = evt.getOdometer();

                        if ( m_lastOdometer > 0 && endOdometer > 0 && endOdometer > m_lastOdometer )
                        {
                            // The trip must start on or before the summary day and end on or after
                            // it. Trips entirely outside it add nothing.
                            if ( m_lastTripStart.isLessEqDate( summaryDate ) && summaryDate.isLessEqDate( thisDate ) )
                            {
                                // prorate the trip distance to the part that falls within the summary day
                                float fullTripDistance = endOdometer - startOdometer;
                                // Taking each span as first time minus second: a trip from 22:00
                                // the day before at 1000 to 02:00 on the summary day at 1040 lasts
                                // 14400 s. The 7200 s before midnight shift the start to 1000 +
                                // 7200*40/14400 = 1020. The end is before the next midnight, so
                                // nextDaySeconds is negative and 1040 stays, counting 20.
                                long fullTripSeconds = ( new DTTimeSpan( thisDate, m_lastTripStart ) ).getTotalSeconds();
                                long prevDaySeconds = ( new DTTimeSpan( summaryDate, m_lastTripStart ) ).getTotalSeconds();
                                if ( prevDaySeconds > 0 )
                                    startOdometer = startOdometer + ( prevDaySeconds*fullTripDistance )/fullTripSeconds;

                                long nextDaySeconds = ( new DTTimeSpan( thisDate, summaryDate.getDayStart().getNextDay() ) ).getTotalSeconds();
                                if ( nextDaySeconds > 0 )
                                    endOdometer = endOdometer - ( nextDaySeconds*fullTripDistance )/fullTripSeconds;

                                // Distance counts only when the trip started and ended on the same
                                // device, so odometers of two different vehicles are never
                                // subtracted.
                                if ( BTUtils.isSameBdAddr( m_lastOdometerBdAddr, addr ) )
                                {
                                    m_tripDetails.addElement(new TripDetail(startOdometer,endOdometer, addr));
                                    m_distance += endOdometer - startOdometer;
                                }

                                // Even without a match, the trip start moves to this inspection,
                                // so a following post-inspection measures from here.
                                m_lastOdometer = endOdometer;
                                m_lastOdometerBdAddr = addr;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            SysLog.add(e, "addPostInspectionEvent");
        }
    }

    private void setOrAppend( boolean isManifest, String newToken )
    {
        // Appends with a comma separator: manifest "A" and then "B" gives "A, B".
        String text = ( isManifest ) ? m_manifest : m_routeNo;
        if ( StrUtils.isEmpty( text ) )
        {
            text = newToken;
        }
        else
        {
            text += ", ";
            text += newToken;
        }

        if ( isManifest )
            m_manifest = text;
        else
            m_routeNo = text;
    }

    private void addManifestEvent( DTDateTime summaryDate, DTDateTime thisDate, MEvManifest evt )
    {
        if ( thisDate.isSameDate( summaryDate ) )
        {
            // Manifest type 1 goes to the route number and every other type to the manifest. Only
            // events dated on the summary day count.
            switch ( evt.getManifestType() )
            {
                case 1:
                    setOrAppend( false, evt.getNumber() );
                    break;
                default:
                    setOrAppend( true, evt.getNumber() );
                    break;
            }
        }
    }

    private boolean isFinalOdometerProbable()
    {
        float diff = m_finalOdometer - m_lastOdometer;
        // A final reading is plausible only if it is positive and at most 1500 miles, or 15 times
        // milesToKm(100) in km, above the last odometer. Example: last 1000 and final 1200 passes,
        // while a final of 900 fails.
        float maxDailyDist = ( TPMGlobals.isLenUnitKm() ) ? 15*( float )GeoUtils.milesToKm( 100.0 ) : 1500;
        return ( ( m_finalOdometer > 0.0 ) && ( diff >= 0.0 ) && ( diff <= maxDailyDist ) );
    }

    private boolean addFinalOdometer( DTDateTime summaryDate )
    {
        boolean result;

        // Adds the distance driven since the last trip event, up to the final reading. It needs a
        // summary date of today, both readings positive and from the same device, and a plausible
        // difference.
        if ( ( summaryDate.isSameDate( DTDateTime.now() ) ) &&
             ( m_finalOdometer > 0.0 ) &&
             ( m_lastOdometer > 0.0 ) &&
             ( BTUtils.isSameBdAddr( m_lastOdometerBdAddr, m_finalOdometerBdAddr ) ) &&
             ( isFinalOdometerProbable() ) )
        {
            m_distance += ( m_finalOdometer - m_lastOdometer );
            result = true;
        }
        else
            result = false;
        return result;
    }

    private void addLoginEvent( DTDateTime summaryDate, DTDateTime evtDate, MEvLogin hOSEvLogin )
    {
        if ( m_loginDateTime == null )
        {
            m_loginDateTime = evtDate;
        }
        else
        {
            // Keeps the latest login time; earlier logins found later in the scan do not replace
            // it.
            if ( m_loginDateTime.isLess( evtDate ) )
            {
                m_loginDateTime = evtDate;
            }
        }

        m_lastOdometer = 0;
        m_lastOdometerBdAddr = "";
    }

    private void addAuthorityEvent( DTDateTime summaryDate, DTDateTime evtDate, MEvAuthority evt )
    {
        // Later authority events on or before the summary day overwrite earlier ones, so the last
        // in log order wins.
        if ( evtDate.isLessEqDate( summaryDate ) )
        {
            m_authorityId = evt.getAuthorityId();
        }
    }

    private void addDistanceFixEvent( DTDateTime summaryDate, DTDateTime evtDate, MEvDistanceFix evt )
    {
        // Fixes from any other date are ignored, which is why both callers can pass fixes freely.
        if ( summaryDate.isSameDate( evtDate ) )
        {
            float fix, startOdometer, endOdometer;

            if ( TPMGlobals.isLenUnitKm() )
            {
                fix = ( float )GeoUtils.milesToKm( evt.getFix() );
                startOdometer = ( float )GeoUtils.milesToKm( evt.getStartOdometer() );
                endOdometer = ( float )GeoUtils.milesToKm( evt.getEndOdometer() );
            }
            else
            {
                fix = evt.getFix();
                startOdometer = evt.getStartOdometer();
                endOdometer = evt.getEndOdometer();
            }

            // A trip detail is recorded only for a positive and increasing odometer range. The fix
            // amount is applied regardless.
            if ( ( startOdometer > 0.0 ) && ( endOdometer > 0.0 ) && ( endOdometer > startOdometer ) )
            {
                m_tripDetails.addElement(new TripDetail( startOdometer, endOdometer, evt.getBdAddress() ) );
            }

            // Types outside 1 to 3 add a trip detail, if the odometers allow, but change no
            // distance total.
            switch( evt.getType() )
            {
                case 1:
                    m_distanceFixOffset += fix;
                    break;

                case 2:
                    m_distanceFixOverride = fix;
                    break;

                case 3:
                    m_distanceFixSystem += fix;
                    break;

                default:
                    break;
            }

            // A fix that reaches past the current trip start becomes the new start point for later
            // post-inspections and for the final odometer.
            if ( m_lastOdometer < endOdometer )
            {
                m_lastTripStart = evtDate;
                m_lastOdometer = endOdometer;
                m_lastOdometerBdAddr = evt.getBdAddress();
            }
        }
    }
    //#end calculation functions

    //#begin public property definitions
    public DTDateTime getSummaryDate() { return m_summaryDate; }

    /**
     * Gets the tractor names.
     *
     * @return the tractor names
     */
    public String getTractorNames()
    {
        // Tractor addresses are turned into names by DaySummaryVehicles.toString. An empty list
        // shows the localized "none" text.
        String ret = m_tractors.toString().trim();
        if ( StrUtils.isEmpty(ret) )
            ret = TPMobileApp.getContext().getString(R.string.hos_daily_summary_none);
        return ret;
    }

    /**
     * Gets the trailer names.
     *
     * @return the trailer names
     */
    public String getTrailerNames()
    {
        String ret = m_trailers.toString().trim();
        if ( StrUtils.isEmpty(ret) )
            ret = TPMobileApp.getContext().getString(R.string.hos_daily_summary_none);
        return ret;
    }

    /**
     * Gets the manifest.
     *
     * @return the manifest
     */
    public String getManifest()
    {
        String ret = m_manifest.trim();
        if ( StrUtils.isEmpty(ret) )
            ret = TPMobileApp.getContext().getString(R.string.hos_daily_summary_none);
        return ret;
    }

    /**
     * Gets the route number.
     *
     * @return the route number
     */
    public String getRouteNumber() { return m_routeNo.trim(); }

    /**
     * Distance in the display length unit, including fixes and, for today, the final-odometer
     * part.
     */
    public float getDistance() { return m_distance; }
    public int getNextDayMinutes() { return m_nextDayMinutes; }

    public void setNextDayMinutes( int value )
    {
        m_nextDayMinutes = value;
    }

    public int getAuthorityId(){ return m_authorityId; }
    public Vector<TripDetail> getTripDetails()
    {
        // Returns the live vector; the next calculate replaces it with a new one.
        return m_tripDetails;
    }

    public float getLastOdometer()
    {
        return m_lastOdometer;
    }

    public float getFinalOdometer()
    {
        return m_finalOdometer;
    }

    public boolean isCanadianRule()
    {
        return m_isCanadianRule;
    }

    public String getHOSRuleName()
    {
        return m_hosRuleName;
    }

    public String getCoDrivers()
    {
        // Joins names with ", " and no trailing separator; with no co-drivers the result is an
        // empty string.
        StringBuilder coDrivers = new StringBuilder();
        for ( int index = 0; index < m_coDrivers.size(); index++ )
        {
            coDrivers.append( m_coDrivers.elementAt( index ) );
            if ( index < ( m_coDrivers.size() - 1 ) )
            {
                coDrivers.append( ", " );
            }
        }

        return coDrivers.toString();
    }

    //#end public property definitions
}
