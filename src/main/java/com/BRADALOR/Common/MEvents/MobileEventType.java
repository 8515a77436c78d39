package com.BRADALOR.Common.MEvents;

/**
 * Integer event codes numbered from 20, written as "evt=" in toFullString. Give a new type an
 * unused number rather than reusing one.
 */
public abstract class MobileEventType {

    // Event types
    public static final int Unknown     = 20;
    public static final int Diagnostic  = 21;   // system diagnostic message
    public static final int Login       = 22;   // driver logged in
    public static final int Logout      = 23;   // driver logged off
    public static final int Odometer    = 24;   // driver-inputted odometer reading
    public static final int DutyStatus  = 25;   // driver duty status change
    public static final int Exception   = 26;   // specific occurence
    public static final int Remark      = 27;   // generic message
    public static final int HOSRules    = 28;   // selected hos rules set

    public static final int Vehicle     = 29;   // vehicle association
    public static final int Manifest    = 30;
    public static final int WorkTimeExt = 31;   // extensions to work time
    public static final int DistanceFix = 32;
    public static final int SMS         = 33;   // short message
    public static final int TripDetail  = 34;   // additional trip detail
    public static final int ACK         = 35;
    public static final int ArrivalDeparture  = 36;   // arrival/departure on trackpoint
    public static final int HOSStatus   = 37;   // periodic hos status
    public static final int Authority   = 38;   // Authority changes

    public static final int Debug       = 39;   // Debug events

}
