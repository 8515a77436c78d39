/*
 * Defines the fixed strings and integers of a device command protocol: command names, the
 * parameter keys and option words sent with them, numeric options, per-command result codes,
 * command states and negative-acknowledge reasons. It has no behaviour or state; other code names
 * these constants instead of repeating the literals. Many integer groups reuse the same small
 * numbers, so a numeric code can only be read together with the group or command it belongs to.
 * For example, 1 is CERR_TRUCK_NOT_IN_FLEET, CERR_LOGOUT_NOT_LOGGED_IN and NACK_OTHER alike.
 */
package com.BRADALOR.tpMobile.MobileAPI;

/**
 * Every field is a public static final primitive or String set to a literal, so each is a
 * compile-time constant that Java copies into the classes using it. After changing a value,
 * recompile those classes too, or they keep the old one.
 */
public class MobileAPIConstant {
    /**
     * Held as text, so a comparison against it is by string content: "1.0" and "1" do not match.
     */
    public static final String  V1 = "1.0";
    
    // result code
    public static final int CERR_SUCCESS = 0;
    
    // commands
    public static final String  CMD_TYPE_BTRESUME = "btresume";
    /**
     * Command names are distinct lowercase strings. gettruck, gettruckname and truck share a
     * prefix, so only whole-string comparison tells them apart.
     */
    public static final String  CMD_TYPE_BTPAUSE = "btpause";
    public static final String  CMD_TYPE_BTSAVE = "btsave";
    public static final String  CMD_TYPE_ACTIVATE = "activate";
    public static final String  CMD_TYPE_AVL = "avl";
    public static final String  CMD_TYPE_DISCOVERTRUCKS  = "discovertrucks";
    public static final String  CMD_TYPE_VERSION = "version";
    public static final String  CMD_TYPE_EXIT = "exit";
    public static final String  CMD_TYPE_LOGIN = "login";
    public static final String  CMD_TYPE_PING = "ping";
    public static final String  CMD_TYPE_GETTRUCKNAME = "gettruckname";
    public static final String  CMD_TYPE_INDICATORSTATE = "indicatorstate";
    /**
     * The constant name is mixed case but its value is all lowercase, unlike the separate
     * hosstatus command below.
     */
    public static final String  CMD_TYPE_SETHOSStatus = "sethosstatus";
    /**
     * The value is "dsloc" without the "set" that the constant name carries, so code that builds
     * the string from the name will not match it.
     */
    public static final String  CMD_TYPE_SETDSLOC = "dsloc";
    public static final String  CMD_TYPE_PRETRIP = "pretrip";
    public static final String  CMD_TYPE_POSTTRIP = "posttrip";
    public static final String  CMD_TYPE_GETINSPTRUCK = "getinsptruck";
    public static final String  CMD_TYPE_GETINSPTRAILERS = "getinsptrailers";
    public static final String  CMD_TYPE_VIEWINSPECTIONS = "viewinspections";
    public static final String  CMD_TYPE_GEOTAG = "geotag";
    public static final String  CMD_TYPE_NEWREMARK = "newremark";
    public static final String  CMD_TYPE_VIEWSUMMARY = "viewsummary";
    public static final String  CMD_TYPE_VIEWLOG = "viewlog";
    public static final String  CMD_TYPE_HOSSTATUS = "hosstatus";
    public static final String  CMD_TYPE_SHIPPINGINFO = "shippinginfo";
    public static final String  CMD_TYPE_GETTRUCK = "gettruck";
    public static final String  CMD_TYPE_DRIVERID = "driverid";
    public static final String  CMD_TYPE_MILEAGE = "mileage";
    public static final String  CMD_TYPE_LOGOUT = "logout";
    public static final String  CMD_TYPE_TRUCK = "truck";
    public static final String  CMD_TYPE_APPLICATION = "application";
    public static final String  CMD_TYPE_INSP_RESTART = "insprestart";
    public static final String  CMD_TYPE_SEND_NOW = "sendnow";
    public static final String  CMD_TYPE_DOWNLOAD_NOW = "downloadnow";
    public static final String  CMD_TYPE_GET_UNSENT_NUMBER = "getunsentnumber";
    
	/**
	 * Duty-state commands, separate from sethosstatus, which takes a status word as a parameter
	 * instead.
	 */
	public static final String  CMD_TYPE_ONDUTY = "onduty";
	public static final String  CMD_TYPE_OFFDUTY = "offduty";
	public static final String  CMD_TYPE_DRIVETIMELEFT = "drivetimeleft";

    // keys
    public static final String  STRING_CMD = "cmd";
    /**
     * This group mixes parameter names such as timeout, mode and name with the values some of them
     * take, such as the duty-status words and the inspection-mode words.
     */
    public static final String  STRING_TIMEOUT = "timeout";
    /**
     * Equal to CMD_TYPE_VERSION's value, so the same text works as a command name and as a key.
     */
    public static final String  STRING_VERSION = "version";
    public static final String  STRING_MODE = "mode";
    public static final String  STRING_BT_PAUSE = "pause";
    public static final String  STRING_NAME = "name";
    public static final String  STRING_RESTART = "restart";
    public static final String  STRING_SELECTNAME = "selectname";
    public static final String  STRING_BT_COND = "cond";
    /**
     * Duty-status words. STRING_HOS_STATUS_ON and STRING_BT_ON are both "on", so an incoming "on"
     * cannot show which of the two constants it stands for.
     */
    public static final String  STRING_HOS_STATUS_ON = "on";
    public static final String  STRING_HOS_STATUS_SLEEP = "sleep";
    public static final String  STRING_HOS_STATUS_DRIVE = "drive";
    public static final String  STRING_HOS_STATUS_OFF = "off";
    /**
     * Text forms of the four inspection modes. The INSP_MODE_* integers are not in declaration
     * order (silent is 1, defects is 2), so don't map these words to numbers by their position in
     * this list.
     */
    public static final String  STRING_MODE_STANDARD = "standard";
    public static final String  STRING_MODE_DEFECTS = "defects";
    public static final String  STRING_MODE_SILENT = "silent";
    public static final String  STRING_MODE_ACK_ONLY = "ackonly";
    public static final String  STRING_STATUS = "status";
    public static final String  STRING_REMARK_MSG = "msg";
    public static final String  STRING_REMARK_ID = "id";
    /**
     * Latitude and longitude travel under separate short keys, with jurisdiction under "jur"
     * further down.
     */
    public static final String  STRING_GEOTAG_LATITUDE = "lat";
    public static final String  STRING_GEOTAG_LONGITUDE = "lon";
    public static final String  STRING_BT_ON = "on";
    public static final String  STRING_TYPE = "type";
    public static final String  STRING_TEXT = "text";
    public static final String  STRING_CODE = "code";
    public static final String  STRING_VEHICLE_ADDRESS = "addr";
    public static final String  STRING_INSPECTION_TRACTOR_TYPE = "tractor";
    public static final String  STRING_INSPECTION_TRAILER_TYPE = "trailer";
    /**
     * Driver login uses the short keys "did" and "pwd" rather than the longer constant names.
     */
    public static final String  STRING_DRIVER_ID = "did";
    public static final String  STRING_DRIVER_PWD = "pwd";
    public static final String  STRING_WAIT = "wait";
    public static final String  STRING_CONN_FAIL = "conn";

    public static final String  STRING_GEOTAG_JURISDICTION = "jur";
    
    /**
     * The two AVL request modes; "last" and "new" are the only mode words this class defines for
     * AVL.
     */
    public static final String  STRING_AVL_MODE_LAST = "last";
    public static final String  STRING_AVL_MODE_NEW = "new";

    // others - strings
    public static final String  EMPTY_STRING = "";

    // jurisdiction
    public static final int DATA_INVALID_JURISDICTION = -1;

    // others - optional parameters
    public static final int DATA_DEFAULT_NO_PAUSE_BT_TIME = 0;
    /**
     * Default durations and limits. This class fixes no unit for them, so check the reading code
     * before changing one. The general and discovery timeouts are both 120 but are separate
     * constants and can change independently.
     */
    public static final int DATA_DEFAULT_TIMEOUT = 120;
    public static final int DATA_DEFAULT_DISCOVER_VEHICLE_TIMEOUT = 120;
    public static final int DATA_DEFAULT_NEW_AVLDATA_VALID = 20;
    public static final int DATA_DEFAULT_AVLDATA_TIMEOUT = 30;
    public static final int DATA_DEFAULT_SELECT_VEHICLE_TIMEOUT = 60;
    public static final int DATA_DEFAULT_BOOLEAN_SHOW_WARNING_TRUE = 1;
    public static final int DATA_DEFAULT_BOOLEAN_SHOW_WARNING_FALSE = 0;
  
    /**
     * Plain integers with names. Their names add no meaning beyond the number, so changing one
     * changes every use of it at once.
     */
    public static final int DATA_DEFAULT_NEGATIVE_ONE = -1;
    public static final int DATA_DEFAULT_POSITIVE_ONE = 1;
    public static final int DATA_DEFAULT_POSITIVE_TWO = 2;
    public static final int DATA_DEFAULT_POSITIVE_THREE = 3;
    public static final int DATA_DEFAULT_POSITIVE_ZERO = 0;
    
    // insp_restart_mode
    public static final int INSP_RESTART_MODE_NONE = 0;
    /**
     * 0 restarts nothing. 1 restarts all inspections, while 2 and 3 restart only the tractor or
     * only the trailers.
     */
    public static final int INSP_RESTART_MODE_ALL = 1;
    public static final int INSP_RESTART_MODE_TRACTOR = 2;
    public static final int INSP_RESTART_MODE_TRAILERS = 3;

    // insp_mode
    public static final int INSP_MODE_STANDARD = 0;
    /**
     * Numeric inspection modes run 0 to 3, but not in the order they are declared here.
     */
    public static final int INSP_MODE_DEFECTS = 2;
    public static final int INSP_MODE_SILENT = 1;
    public static final int INSP_MODE_ACKONLY = 3;
    
    // get acknowledage error code
    public static final int ACK_NO_ERROR = 0;

    // activate error code
    public static final int CERR_CANNOT_TURN_ON_BT_SAVE_IN_HOS = 1;
    /**
     * Codes for a failed activate. 0 (CERR_SUCCESS) means success, and 1 or 2 tell which mode
     * blocked the change.
     */
    public static final int CERR_CANNOT_TURN_ON_BT_SAVE_IN_TIMECLOCK = 2;

    // discover trucks mode
    public static final int DISCOVER_TRUCK_MODE_ADDR_ONLY = 1;
    /**
     * Discovery modes grow from 1 to 4, each name adding one field to the previous mode's set,
     * from address only up to address, name, plate and group.
     */
    public static final int DISCOVER_TRUCK_MODE_ADDR_NAME = 2;
    public static final int DISCOVER_TRUCK_MODE_ADDR_NAME_PLATE = 3;
    public static final int DISCOVER_TRUCK_MODE_ADDR_NAME_PLATE_GROUP = 4;

    // avl res_type
    public static final int RES_AVL_TYPE_GPS_ONLY = 1;
    /**
     * 1 asks for GPS data only and 2 for the full data record.
     */
    public static final int RES_AVL_TYPE_FULL_DATA = 2;

    // hosStatus error code
    public static final int CERR_DUTYSTATUS_NOT_IN_HOS = -1;
    /**
     * Duty-status failures are negative, unlike the positive codes of the other groups, so their
     * sign alone separates them from a non-negative result.
     */
    public static final int CERR_DUTYSTATUS_OUT_OF_RANGE = -2;
    public static final int CERR_DUTYSTATUS_BUSY = -3;
    public static final int CERR_DUTYSTATUS_NO_PRE_TRIP = -4;

    // insp failure error code
    public static final int CERR_INSP_NO_PRE_TRIP = 1;
    /**
     * Inspection failure reasons, numbered from 1 so that 0 stays free for success.
     */
    public static final int CERR_INSP_CANCELLED = 2;
    public static final int CERR_INSP_FAILURE = 3;
    public static final int CERR_INSP_NO_LINKED_TRUCK = 4;

    // login failure error code
    public static final int CERR_LOGIN_OFFLINE_LOGIN = 1;
    /**
     * Login failures run 1 to 15, each naming the stage or the data that failed.
     */
    public static final int CERR_LOGIN_MISS_PARAMETER = 2;
    public static final int CERR_LOGIN_NO_DRIVER_ID = 3;
    public static final int CERR_LOGIN_DIAGNOSTIC_MODE = 4;
    public static final int CERR_LOGIN_DRIVER_NOT_FOUND = 5;
    public static final int CERR_LOGIN_DRIVER_RETRIEVE_ERROR = 6;
    public static final int CERR_LOGIN_EXCEPTION_ERROR = 7;
    public static final int CERR_LOGIN_MODULE_RETRIEVE_ERROR = 8;
    public static final int CERR_LOGIN_COMPANY_RETRIEVE_ERROR = 9;
    public static final int CERR_LOGIN_AUTHORITY_LIST_RETRIEVE_ERROR = 10;
    public static final int CERR_LOGIN_EVENTS_RETRIEVE_ERROR = 11;
    public static final int CERR_LOGIN_TRIPS_RETRIEVE_ERROR = 12;
    public static final int CERR_LOGIN_SMS_RETRIEVE_ERROR = 13;
    public static final int CERR_LOGIN_INVALID_CONFIGURATION = 14;
    public static final int CERR_LOGIN_EXIT = 15;
    public static final int CERR_LOGIN_CANCELLED = 2;
    
    // truck error code
    public static final int CERR_TRUCK_NOT_IN_FLEET = 1;
    /**
     * Truck selection failures, 1 to 3.
     */
    public static final int CERR_TRUCK_NO_POST_TRIP = 2;
    public static final int CERR_TRUCK_NO_CONNECT = 3;

    // HOS summary error code
    public static final int CERR_SUMMARY_NOT_IN_HOS = 1;
    /**
     * HOS summary failures, 1 and 2, sharing their meaning with the first two remark codes below.
     */
    public static final int CERR_SUMMARY_BUSY = 2;
    
    // HOS remark error code
    public static final int CERR_REMARK_SUCCESS = 0;
    /**
     * The only group here that names its own success value; it equals CERR_SUCCESS and
     * ACK_NO_ERROR at 0.
     */
    public static final int CERR_REMARK_NOT_IN_HOS = 1;
    public static final int CERR_REMARK_BUSY = 2;
    public static final int CERR_REMARK_UNKNOWN = 3;
    public static final int CERR_REMARK_CANCELLED = 4;

    // GeoTag error code
    public static final int CERR_GEOTAG_LOOKUP_FAILED = 3;
    
    // Shipping info error code
    public static final int CERR_SHIPINFO_INVALID_TYPE = 1;
    /**
     * Shipping-info failures: a bad type, empty text, no login, or a general failure.
     */
    public static final int CERR_SHIPINFO_EMPTY_TEXT = 2;
    public static final int CERR_SHIPINFO_NOT_LOGGED_IN = 3;
    public static final int CERR_SHIPINFO_FAILED = 4;

    // Logout error code
    public static final int CERR_LOGOUT_NOT_LOGGED_IN = 1;
    /**
     * Logout failures 1 to 7. Codes 5 to 7 describe conditions that keep the driver from logging
     * out: a required inspection, unsent events, or still driving.
     */
    public static final int CERR_LOGOUT_BUSY = 2;
    public static final int CERR_LOGOUT_FAILURE = 3;
    public static final int CERR_LOGOUT_CANCELLED = 4;
    public static final int CERR_LOGOUT_POST_INSP_REQ = 5;
    public static final int CERR_LOGOUT_UNSENT_EVENTS = 6;
    public static final int CERR_LOGOUT_STILL_IN_DRIVE = 7;
    
    // command state
    public static final int COMMAND_STATE_NONE = 1;
    /**
     * States start at 1, so an int field left at Java's default 0 matches none of them.
     */
    public static final int COMMAND_STATE_WAIT = 2;
    public static final int COMMAND_STATE_SUCCESS = 3;
    public static final int COMMAND_STATE_FAILED = 4;
    public static final int COMMAND_STATE_TIME_OUT = 5;

    // nack error code
    public static final int NACK_OTHER = 1;
    /**
     * Reasons sent with a negative acknowledgement, numbered from 1 up to 32 and distinct within
     * this group.
     */
    public static final int NACK_MISSING_PARAMETER = 2;
    public static final int NACK_NOT_LOGGED_IN = 3;
    public static final int NACK_TRUCK_NOT_FOUND = 4;
    public static final int NACK_NO_LINKED_TRUCK = 5;
    public static final int NACK_NO_PRETRIP_INSPECTION = 6;
    public static final int NACK_NO_GPS_DATA = 7;
    public static final int NACK_NOT_IN_HOS = 8;
    public static final int NACK_ALREADY_LOGGED_IN = 9;
    public static final int NACK_BUSY = 10;
    public static final int NACK_NOT_SUPPORTED = 11;
    public static final int NACK_NO_POSTTRIP_INSPECTION = 12;
    public static final int NACK_LOGIN_FAILED = 13;
    public static final int NACK_LOGOUT_FAILED = 14;
    public static final int NACK_INVALID_PARAMETER = 15;
    public static final int NACK_NOT_LOGGED_OUT = 16;
    public static final int NACK_INSPECTION_CANCELLED = 17;
    public static final int NACK_USER_CANCELLED = 18;
    public static final int NACK_UNSENT_EVENTS = 19;
    public static final int NACK_CONFIG_ERROR = 20;
    public static final int NACK_NO_CONNECT = 21;
    public static final int NACK_LOGIN_IN_PROGRESS = 22;
    public static final int NACK_NOT_LOGGED_BUT_SESSION_EXISTS = 23;
    public static final int NACK_DISCOVERY_TIMEOUT = 24;
    public static final int NACK_IN_HOS = 25;
    public static final int NACK_IN_TIMECLOCK = 26;
    public static final int NACK_IN_MOTION = 27;
    public static final int NACK_HOS_DATA_NOT_READY = 29;
    public static final int NACK_DVIR_NOT_ENABLE = 30;
    public static final int NACK_SHIPPING_FAILED = 31;
    public static final int NACK_ACTIVITY_NOT_AVAILABLE = 32;
    
    /**
     * 0 selects every kind of unsent data. Values 1 to 4 each select one kind.
     */
    public static final int UNSENT_TYPE_ALL = 0;
    public static final int UNSENT_TYPE_AVL = 1;
    public static final int UNSENT_TYPE_AP = 2;
    public static final int UNSENT_TYPE_EVT = 3;
    public static final int UNSENT_TYPE_PEVT = 4;
}
