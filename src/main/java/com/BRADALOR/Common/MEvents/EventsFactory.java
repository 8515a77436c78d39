/*
 * Converts mobile events between representations: it builds an event object from a numeric type
 * code plus a body string, writes events as pipe-separated "time|type|body" lines for storage or a
 * readable demo form, and reads those lines back. It also turns a mobile log message whose body
 * carries "cmd=...;" style fields into a list of events for one driver. Both line readers route
 * through buildFromBody, so a type code not mapped there reads back as null. No state is kept;
 * every method is static and calls can come in any order.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Common.Http.MobileMessage;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class EventsFactory
{
    /**
     * Wraps the long read back from a stored line (the value toStoreString writes from
     * getTimestamp().getTime()) in a DTDateTime and delegates to the DTDateTime overload.
     */
    public static MobileEvent buildFromBody(int mevType, String sBody, long dateLong)
    {
        DTDateTime dtDate = new DTDateTime(dateLong);
        return buildFromBody(mevType, sBody, dtDate);
    }

    /**
     * Maps each type code from 22 through 39 to exactly one event class and hands that class the
     * raw body with the byte 1. Any other code leaves the result null, and so does a constructor
     * that throws, since each case logs the exception to SysLog and breaks instead of rethrowing.
     * Callers must therefore null-check; for example, type 0, which the readers use as their parse
     * default, always yields null.
     */
    public static MobileEvent buildFromBody(int mevType, String sBody, DTDateTime dtDate)
    {
        // Stays null when no case matches or the chosen constructor fails.
        MobileEvent mobileEvent = null;

        switch (mevType)
        {
            case 22:
                try
                {
                    mobileEvent = new MEvLogin( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 23:
                try
                {
                    mobileEvent = new MEvLogout( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 24:
                try
                {
                    mobileEvent = new MEvOdometer( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 25:
                try
                {
                    mobileEvent = new MEvDutyStatus( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 26:
                try
                {
                    mobileEvent = new MEvException( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 27:
                try
                {
                    mobileEvent = new MEvRemark( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 28:
                try
                {
                    mobileEvent = new MEvHOSRules( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 29:
                try
                {
                    mobileEvent = new MEvVehicle( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 30:
                try
                {
                    mobileEvent = new MEvManifest( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 31:
                try
                {
                    mobileEvent = new MEvWorkTimeExt( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 32:
                try
                {
                    mobileEvent = new MEvDistanceFix( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 33:
                try
                {
                    mobileEvent = new MEvSMS( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 34:
                try
                {
                    mobileEvent = new MEvTripDetail( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 35:
                try
                {
                    mobileEvent = new MEvACK( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 36:
                try
                {
                    mobileEvent = new MEvArvDep( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 37:
                try
                {
                    mobileEvent = new MEvHOSStatus( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 38:
                try
                {
                    mobileEvent = new MEvAuthority( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
            case 39:
                try
                {
                    mobileEvent = new MEvDebug( dtDate, sBody, (byte) 1 );
                }
                catch (Exception ex)
                {
                    SysLog.add( ex, "buildFromBody()" );
                }
                break;
        }

        return mobileEvent;
    }

    /**
     * Writes the timestamp's numeric value, the type code and the event's toString() joined by
     * '|'. For example, timestamp 1000, type 24 and body "x" give "1000|24|x". fromStoreString
     * reverses this, so the body written here must be what that event's string constructor
     * accepts, and the type must be one buildFromBody maps.
     */
    public static String toStoreString(MobileEvent mev)
    {
        String body = mev.toString();
        StringBuffer sbData = new StringBuffer();
        sbData.append(mev.getTimestamp().getTime());
        sbData.append("|");
        sbData.append(mev.getEventType());
        sbData.append("|");
        sbData.append(body);

        return sbData.toString();
    }

    /**
     * Reads a line from toStoreString and needs at least two '|' fields, otherwise it returns
     * null. Only the third field is taken as the body, and fields after it are not read. Any
     * exception during splitting, parsing or building is logged and turns into a null result.
     */
    public static MobileEvent fromStoreString(String sLine)
    {
        MobileEvent retEvent = null;
        try
        {
            String[] flds = StrUtils.split(sLine, '|');
            if (flds.length >= 2)
            {
                // An unparsable timestamp becomes 0 and an unparsable type becomes 0, and
                // buildFromBody maps type 0 to null.
                long timestamp = StrUtils.toLong(flds[0], 0L);
                int evType = StrUtils.toInt(flds[1], 0);
                String body = "";
                // A line with only two fields, such as "1000|24", still builds an event, with an
                // empty body.
                if (flds.length >= 3)
                {
                    body = flds[2];
                }

                retEvent = buildFromBody(evType, body, timestamp);
            }
        }
        catch (Exception ex)
        {
            SysLog.add(ex, "fromStoreString");
        }

        return retEvent;
    }

    /**
     * Same three-field layout as toStoreString, but the time is written with toUniversalString
     * instead of the raw number. fromDemoStringWithTimeAdjustment reads it back by parsing that
     * text.
     */
    public static String toDemoString(MobileEvent mev)
    {
        String body = mev.toString();
        StringBuffer sbData = new StringBuffer();
        sbData.append(mev.getTimestamp().toUniversalString());
        sbData.append("|");
        sbData.append(mev.getEventType());
        sbData.append("|");
        sbData.append(body);

        return sbData.toString();
    }

    /**
     * Unlike fromStoreString, it needs exactly three fields and has no try/catch, so an exception
     * from parsing the date text propagates to the caller. buildFromBody still catches errors from
     * the event constructors.
     */
    public static MobileEvent fromDemoStringWithTimeAdjustment(String sLine, int minutesCorrectionTime)
    {
        MobileEvent retEvent = null;
        String[] flds = StrUtils.split(sLine, '|');
        if (flds.length == 3)
        {
            DTDateTime dtCmdDate = new DTDateTime(flds[0]);
            // The parsed time is shifted by minutesCorrectionTime before building, so every event
            // read from one demo source gets the same offset. A value of 0 is passed straight to
            // getDateOffsetByMinutes.
            dtCmdDate = dtCmdDate.getDateOffsetByMinutes( minutesCorrectionTime );
            int evType = StrUtils.toInt(flds[1], 0);
            String body = flds[2];
            retEvent = buildFromBody(evType, body, dtCmdDate);
        }

        return retEvent;
    }

    /**
     * Reads the "cmd=" value from the message body and decides what to return. With cmd LOG and a
     * non-null logProperties, it fills the properties and returns null instead of a list.
     * Otherwise it needs a "date=" value whose year is at least 2000 and dispatches on the
     * command. A null message, missing date, earlier year or unlisted command all give an empty
     * vector. Each event added gets driverID, either through its constructor or through
     * setDriverID.
     */
    public static Vector<MobileEvent> extractDriverEvents(MobileMessage logMessage,
                                                          String driverID,
                                                          LogProperties logProperties)
    {

        Vector<MobileEvent> vec = new Vector<MobileEvent>();

        if ( logMessage != null )
        {

            String logString = logMessage.getMsgBody();

            // The empty default means a body with no "cmd=" skips the LOG branch, then matches
            // none of the commands and yields an empty list.
            String sCmd = StrUtils.getValueStartingWith( logString, "cmd=", ";", "" );
            if ( (logProperties != null) && sCmd.equals( "LOG" ) )
            {
                logProperties.PropertiesSet = true;
                logProperties.IsEdited = StrUtils.getParseValue( logString, "edited", false );
                logProperties.WhatEdited = StrUtils.getParseValue( logString, "what", "" );
                // Null, not an empty vector, tells the caller that the message only carried log
                // properties and no events.
                vec = null;
            }
            else
            {
                String sDate = StrUtils.getValueStartingWith( logString, "date=", ";", "" );
                if ( ! StrUtils.isEmpty( sDate ) )
                {
                    DTDateTime logDate = new DTDateTime( sDate );
                    // Dates parsed to a year before 2000 are dropped without building any event.
                    if ( logDate.getYear() >= 2000 )
                    {
                        if ( sCmd.equals( "DS" ) )
                        {
                            // Only year, month and day come from the log date; each entry in the
                            // status list supplies its own time of day.
                            DTComponents dtc = logDate.getComponents();

                            String sStatus = StrUtils.getValueStartingWith( logString, "status=", ";", "" );
                            // The status value is a flat comma list of time,status pairs. The loop
                            // advances i once inside flds[i++] and once in its header, and the
                            // bound length-1 guarantees flds[i] exists for the second read. For
                            // "480,1,600,2", pass one reads indexes 0 and 1 and pass two reads
                            // indexes 2 and 3. A trailing odd field is never read.
                            String[] flds = StrUtils.split( sStatus, ',' );
                            for (int i = 0; i < flds.length - 1; i++)
                            {
                                int time = StrUtils.toInt( flds[i++], -1 );
                                int dutyStatus = StrUtils.toInt( flds[i], -1 );
                                // Unparsable values default to -1, so a pair with a missing or
                                // negative entry is skipped rather than stopping the loop.
                                if ( (time >= 0) && (dutyStatus >= 0) )
                                {
                                    int hour, min, sec;

                                    // Message version 1 sends minutes since midnight: 485 gives
                                    // 8:05:00. Any other version sends seconds: 29130 gives sec
                                    // 30, time becomes 485, then 8:05 as before, so 8:05:30.
                                    if ( logMessage.getVsn() == 1 )
                                    {
                                        // time is in minutes
                                        hour = time / 60;
                                        min = time % 60;
                                        sec = 0;
                                    }
                                    else
                                    {
                                        // time is in seconds
                                        sec = time % 60;
                                        time /= 60;
                                        hour = time / 60;
                                        min = time % 60;
                                    }
                                    DTDateTime dt = new DTDateTime( dtc.year, dtc.month, dtc.day, hour, min, sec );
                                    MEvDutyStatus evDS = new MEvDutyStatus( dt,
                                                                            driverID,
                                                                            dutyStatus,
                                                                            0,
                                                                            0 );
                                    // Each valid pair adds one duty-status event, so a single DS
                                    // message can yield several events in list order.
                                    vec.addElement( evDS );
                                }
                            }
                        }
                        else if ( sCmd.equals( "RM" ) )
                        {
                            // Single-event commands pass the whole log string as the body and let
                            // the event's constructor parse its own fields; driverID is set
                            // afterwards. Unlike buildFromBody, exceptions from these constructors
                            // are not caught and reach the caller.
                            MEvRemark evRM = new MEvRemark( logDate, logString, (byte) 1 );
                            evRM.setDriverID( driverID );
                            vec.addElement( evRM );
                        }
                        else if ( sCmd.equals( "OD" ) )
                        {
                            // Odometer readings come from "value=" as time,odometer pairs with
                            // time in minutes. If that value is empty after trimming, "val2=" is
                            // read instead, and its times are already in seconds.
                            boolean timeInSeconds = false;
                            DTComponents dtc = logDate.getComponents();

                            String sOdom = StrUtils.getValueStartingWith( logString, "value=", ";", "" );
                            if ( ! StrUtils.hasContent( StrUtils.trimAll( sOdom ) ) )
                            {
                                sOdom = StrUtils.getValueStartingWith( logString, "val2=", ";", "" );
                                timeInSeconds = true;
                            }
                            String[] flds = StrUtils.split( sOdom, ',' );
                            // Uses the same two-step pair walk as the status list: "480,12345.6"
                            // reads time 480 and odometer 12345.6 in one pass.
                            for (int i = 0; i < flds.length - 1; i++)
                            {
                                int time = StrUtils.toInt( flds[i++], -1 );
                                float odom = StrUtils.toFloat( flds[i], -1.0F );
                                if ( !timeInSeconds )
                                {
                                    // Minutes become seconds here, before the sign check. The
                                    // default -1 becomes -60, so it is still rejected below.
                                    time *= 60;
                                }

                                if ( (time >= 0) && (odom >= 0) )
                                {
                                    // Splits seconds since midnight into clock parts. For example,
                                    // 28800 gives 8:00:00 and 29130 gives 8:05:30.
                                    int hour = time / 3600;
                                    int min = (time % 3600) / 60;
                                    int sec = (time % 3600) % 60;
                                    DTDateTime dt = new DTDateTime( dtc.year, dtc.month, dtc.day, hour, min, sec );
                                    // Only the odometer reading and the driver come from the
                                    // message; the remaining constructor arguments are fixed at 0
                                    // or "".
                                    MEvOdometer evOD = new MEvOdometer( dt, driverID, odom, 0, "", 0 );
                                    vec.addElement( evOD );
                                }
                            }
                        }
                        else if ( sCmd.equals( "EX" ) )
                        {
                            MEvException evEX = new MEvException( logDate, logString, (byte) 1 );
                            evEX.setDriverID( driverID );
                            vec.addElement( evEX );
                        }
                        else if ( sCmd.equals( "MN" ) )
                        {
                            MEvManifest evMN = new MEvManifest( logDate, logString, (byte) 1 );
                            evMN.setDriverID( driverID );
                            vec.addElement( evMN );
                        }
                        else if ( sCmd.equals( "LI" ) )
                        {
                            MEvLogin evLI = new MEvLogin( logDate, logString, (byte) 1 );
                            evLI.setDriverID( driverID );
                            vec.addElement( evLI );
                        }
                        else if ( sCmd.equals( "LO" ) )
                        {
                            MEvLogout evLO = new MEvLogout( logDate, logString, (byte) 1 );
                            evLO.setDriverID( driverID );
                            vec.addElement( evLO );
                        }
                        else if ( sCmd.equals( "WX" ) )
                        {
                            MEvWorkTimeExt evWX = new MEvWorkTimeExt( logDate,
                                                                      logString,
                                                                      (byte) 1 );
                            evWX.setDriverID( driverID );
                            vec.addElement( evWX );
                        }
                        else if ( sCmd.equals( "DF" ) )
                        {
                            MEvDistanceFix evDF = new MEvDistanceFix( logDate,
                                                                      logString,
                                                                      (byte) 1 );
                            evDF.setDriverID( driverID );
                            vec.addElement( evDF );
                        }
                        else if ( sCmd.equals( "SM" ) )
                        {
                            MEvSMS evSM = new MEvSMS( logDate, logString, (byte) 1 );
                            evSM.setDriverID( driverID );
                            vec.addElement( evSM );
                        }
                        else if ( sCmd.equals( "RU" ) )
                        {
                            MEvHOSRules evRU = new MEvHOSRules( logDate,
                                                                 logString,
                                                                 (byte) 1 );
                            evRU.setDriverID( driverID );
                            vec.addElement( evRU );
                        }
                        else if ( sCmd.equals( "AU" ) )
                        {
                            MEvAuthority evAU = new MEvAuthority( logDate,
                                                                  logString,
                                                                  (byte) 1 );
                            evAU.setDriverID( driverID );
                            // Commands not listed in this chain fall through without adding
                            // anything, so the returned vector can be empty even for a well-dated
                            // message.
                            vec.addElement( evAU );
                        }
                    }
                }
            }
        }

        // Returns null only for the LOG properties case; every other path returns a vector,
        // possibly empty.
        return vec;
    }
}
