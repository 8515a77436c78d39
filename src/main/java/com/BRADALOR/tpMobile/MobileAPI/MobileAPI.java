/*
 * Provides a text command interface onto the driver application. executeCommand lowercases a
 * request, reads its cmd and version values, passes it to one private cmd handler and returns the
 * string that buildResponse formats as "resp=ack;..." or "resp=nack;err=N;...". Query commands
 * read process-wide state straight from TPMGlobals, AvlProcessorThread, Vehicles, Fleet,
 * SystemState and HttpState. Interactive commands (login, logout, inspections, remarks, the three
 * views) either call an attached iShellApi or iModuleApi or start an activity, then block the
 * calling thread on the shared m_waitForCompletion monitor until the matching public callback
 * clears their pending flag. Those callbacks must reach the same instance that getInstance
 * returns, and the shell and module APIs must be attached before the commands that use them can
 * succeed.
 */
package com.BRADALOR.tpMobile.MobileAPI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.HttpState;
import com.BRADALOR.Common.Http.HttpStateData;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.tpMobile.HOS.DaySummary;
import com.BRADALOR.tpMobile.HOS.Forms.HOSDailySummaryActivity;
import com.BRADALOR.tpMobile.HOS.Forms.HOSInspectSummaryActivity;
import com.BRADALOR.tpMobile.HOS.Forms.View.HOSViewActivity;
import com.BRADALOR.tpMobile.HOS.Rules.HOSRulesResults;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Shell.LoginData;
import com.BRADALOR.tpMobile.Shell.LogoutData;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Locale;
import java.util.Vector;

/**
 * Handlers report errors as numeric codes in the response rather than throwing; an exception that
 * does escape a handler becomes the response text in executeCommand.
 */
public class MobileAPI
{
    /**
     * Created lazily by getInstance under the class lock, and kept for the life of the process.
     */
    private static MobileAPI m_instance = null;

    /**
     * Filled by the discovery worker thread and read by cmdDiscoverTrucks after that thread
     * reports it has finished; each discovertrucks call replaces it with a new empty Vector first.
     */
    private Vector<String> m_deviceList;

    /**
     * Receives login, new-truck and exit requests. It stays null until attachShellApi is called,
     * and every use checks for null under the same lock that attach and detach take, answering
     * code 32 when it is missing.
     */
    private iShellApi m_shellApi = null;
    /**
     * Receives logout, inspection, inspection-restart and remark requests; null until
     * attachModuleApi, and checked under the instance lock before each call in the same way as
     * m_shellApi.
     */
    private iModuleApi m_moduleApi = null;
    /**
     * Set by whichever of the three view commands is running and cleared by viewCompleted. One
     * flag serves all three views, which is why a second view request is answered with "Already
     * viewing" instead of being queued.
     */
    private boolean m_viewingInProgress = false;

    /**
     * Reset to 2 before each login and then overwritten by loginStatus; cmdLogin turns it into the
     * response text, so a login that ends with no report reads as cancelled.
     */
    private int m_loginResult = 0;
    /**
     * Optional detail from loginStatus, added in parentheses to the failure text for result codes
     * 6 and 8 to 13.
     */
    private String m_loginMessage = StrUtils.empty();
    /**
     * True from the moment cmdLogin commits to a login until loginStatus reports; a second login
     * request made while it is set gets code 22 and no new login starts.
     */
    private boolean m_loginInProgress = false;

    /**
     * Preset to 3 before each logout; a value that logoutStatus does not replace falls into the
     * generic "Logout failed" branch.
     */
    private int m_logoutResult = 0;
    /**
     * Only read for logout result 6, where it is placed in front of ";text=Some events not sent"
     * in the response.
     */
    private String m_logoutMessage = StrUtils.empty();
    /**
     * True while cmdLogout waits; cleared only by logoutStatus.
     */
    private boolean m_logoutPending = false;

    /**
     * Shared by all four inspection flows (tractor and trailer, pre-trip and post-trip). The
     * handler presets it, 3 for a tractor pre-trip and 1 for the rest, and inspectionStatus
     * overwrites it.
     */
    private int m_inspectionResult= 0;
    /**
     * Defect count from inspectionStatus, reported as defnum in successful inspection responses.
     */
    private int m_defectsNumber= 0;
    /**
     * Preset to the resolved tractor address for a tractor pre-trip and to empty otherwise;
     * inspectionStatus replaces it, and the value it supplies is the name in the pre-trip
     * response.
     */
    private String m_selectedName = StrUtils.empty();
    /**
     * True while an inspection command waits; cleared only by inspectionStatus.
     */
    private boolean m_inspectionPending = false;

    /**
     * Preset to 4 before a remark dialog starts; after remarkStatus reports, only 4 counts as
     * cancelled and every other value is reported as success.
     */
    private int m_remarkResult = 0;
    /**
     * True while cmdNewRemark waits for remarkStatus.
     */
    private boolean m_remarkPending = false;

    /**
     * Shared monitor for all blocking commands. Each command waits until its own flow is reported
     * done, but two blocking commands running at once can still have their results mixed up.
     */
    private Object m_waitForCompletion = new Object();

    //--------- discover trucks stuff
    private boolean m_cmdDiscoveryFinished = false;
    /**
     * Set by the discovery worker once its wait for Bluetooth to go idle has ended; until then the
     * calling thread does not count its timeout down.
     */
    private boolean m_startTimer = false;
    /**
     * Set by the discovery worker when Bluetooth never became idle, so that the caller answers
     * "Bluetooth busy" rather than listing devices.
     */
    private boolean m_btWaitForIdleFail = false;

    /**
     * The attach and detach methods take the instance lock, the same lock the commands hold around
     * their null check and call, so an API cannot be detached between that check and the call.
     */
    public synchronized void attachShellApi(iShellApi shellApi) {m_shellApi = shellApi;}
    public synchronized void attachModuleApi(iModuleApi moduleApi) {m_moduleApi = moduleApi;}
    public synchronized void detachShellApi() {m_shellApi = null;}
    public synchronized void detachModuleApi() {m_moduleApi = null;}

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized MobileAPI getInstance()
    {
        if (m_instance == null)
            m_instance = new MobileAPI();

        return m_instance;
    }

    /**
     * Entry point for every command; it runs on the caller's thread and may block for as long as a
     * dialog, view or discovery takes. A version value other than "1.0" or an unknown cmd gives
     * error 11.
     */
    public String executeCommand(String request)
    {
        // The request is logged before lowercasing, so the log shows the caller's original casing.
        SysLog.add(SysLog.SL_INF, String.format("MobileAPI: request>>%1$s", request));
        // The whole request is lowercased, values included: driver IDs, trailer names, remark text
        // and shipping text reach the handlers in lower case, and handlers that need addresses
        // uppercase them again. Locale.ROOT keeps the case mapping from depending on the device
        // language.
        String cmdRequest = request.toLowerCase(Locale.ROOT);

        String response = StrUtils.empty();

        try
        {
            // A request with no cmd value gives an empty string, which matches no command and ends
            // in error 11.
            String cmd = StrUtils.getParseValue(cmdRequest, "cmd", StrUtils.empty()).trim();
            // Version defaults to "1.0", so a caller that sends only cmd is still dispatched.
            String version = StrUtils.getParseValue(cmdRequest, "version", "1.0").trim();

            {
                if ("1.0".equals(version))
                {
                    // Command names are matched exactly against lowercase literals, so "Ping" and
                    // "PING" both work because of the earlier lowercasing, but extra characters do
                    // not.
                    if ("ping".equals(cmd))
                        response = cmdPing();
                    else if ("driverid".equals(cmd))
                        response = cmdDriverID();
                    else if ("hosstatus".equals(cmd))
                        response = cmdHosStatus();
                    else if ("indicatorstate".equals(cmd))
                        response = cmdIndicatorState(cmdRequest);
                    else if ("application".equals(cmd))
                        response = cmdApplication();
                    else if ("version".equals(cmd))
                        response = cmdVersion();
                    else if ("avl".equals(cmd))
                        response = cmdAVL(cmdRequest);
                    else if ("dsloc".equals(cmd))
                        response = cmdSetDutyStatusLocation(cmdRequest);
                    else if ("geotag".equals(cmd))
                        response = cmdGeoTag(cmdRequest);
                    else if ("sethosstatus".equals(cmd))
                        response = cmdSetHosStatus(cmdRequest);
                    else if ("onduty".equals(cmd))
                        response = cmdOnDuty();
                    else if ("offduty".equals(cmd))
                        response = cmdOffDuty();
                    else if ("mileage".equals(cmd))
                        response = cmdMileage();
                    else if ("gettruck".equals(cmd))
                        response = cmdGetTruck();
                    else if ("gettruckname".equals(cmd))
                        response = cmdGetTruckName(cmdRequest);
                    else if ("getinsptruck".equals(cmd))
                        response = cmdGetInspectedTruck();
                    else if ("getinsptrailers".equals(cmd))
                        response = cmdGetInspectedTrailers();
                    else if ("btpause".equals(cmd))
                        response = cmdBtPause(cmdRequest);
                    else if ("btresume".equals(cmd))
                        response = cmdBtResume();
                    else if ("btsave".equals(cmd))
                        response = cmdBtSave(cmdRequest);
                    else if ("viewlog".equals(cmd))
                        response = cmdViewLog();
                    else if ("viewsummary".equals(cmd))
                        response = cmdViewSummary();
                    else if ("viewinspections".equals(cmd))
                        response = cmdViewInspections();
                    else if ("drivetimeleft".equals(cmd))
                        response = cmdDriveTimeLeft();
                    else if ("login".equals(cmd))
                        response = cmdLogin(cmdRequest);
                    else if ("logout".equals(cmd))
                        response = cmdLogout(cmdRequest);
                    else if ("pretrip".equals(cmd))
                        response = cmdPreTrip(cmdRequest);
                    else if ("posttrip".equals(cmd))
                        response = cmdPostTrip(cmdRequest);
                    else if ("exit".equals(cmd))
                        response = cmdExit();
                    else if ("activate".equals(cmd))
                        response = cmdActivate();
                    else if ("discovertrucks".equals(cmd))
                        response = cmdDiscoverTrucks(cmdRequest);
                    else if ("downloadnow".equals(cmd))
                        response = cmdDownloadNow();
                    else if ("sendnow".equals(cmd))
                        response = cmdSendNow();
                    else if ("getunsentnumber".equals(cmd))
                        response = cmdGetUnsentNumber(cmdRequest);
                    else if ("insprestart".equals(cmd))
                        response = cmdInspRestart(cmdRequest);
                    else if ("newremark".equals(cmd))
                        response = cmdNewRemark(cmdRequest);
                    else if ("shippinginfo".equals(cmd))
                        response = cmdShippingInfo(cmdRequest);
                    else if ("truck".equals(cmd))
                        response = cmdTruck(cmdRequest);
                    else
                        response = buildResponse(11, "text=Command not found.");
                }
                else
                    response = buildResponse(11, "text=Command not found.");
            }
        }
        catch (Exception e) {
            // The exception text is returned without the resp= prefix. For example,
            // "cmd=indicatorstate;type=x" makes Integer.parseInt throw NumberFormatException, and
            // its toString becomes the whole response.
            response = e.toString();
        }

        // Every path, the exception path included, reaches this log line before returning.
        SysLog.add(SysLog.SL_INF, String.format("MobileAPI: response>>%1$s", response));
        return response;
    }

    /**
     * Lets a caller check that the interface responds; the reply is always "resp=ack;text=PONG".
     */
    private String cmdPing()
    {
        return buildResponse(0, "text=PONG");
    }

    /**
     * Reports the current driver using the in-memory driver ID, the processor's operational state
     * and the stored logout and login records. It returns code 0 with did and name while a session
     * runs, code 23 with did and name when no session runs but a stored login has no completed
     * logout, and code 3 otherwise.
     */
    private String cmdDriverID() {
        String returnMsg = StrUtils.empty();
        // The name is read together with the ID so that the running-session answer carries both
        // values from TPMGlobals.
        String currentDriverID = TPMGlobals.getDriverID();
        String currentDriverName = TPMGlobals.getDriverName();


        // An empty global ID ends the check at once; the stored records are consulted only when an
        // ID is still held but the processor has stopped.
        if (StrUtils.isEmpty(currentDriverID)) //not logged in
            returnMsg = buildResponse(3, "text=No logged in driver");
        else {
            //check if we're still running the session and if we're not than it was properly logged out
            if(AvlProcessorThread.getInstance().getOperationalState() != 0) {
                // For example, with ID "d1" and name "Ann" the reply is
                // "resp=ack;did=d1;name=Ann".
                String text = String.format("did=%1$s;name=%2$s", currentDriverID, currentDriverName);
                returnMsg = buildResponse(0, text);
            }
            else {
                // The logout record is loaded fresh on each call through LogoutData.load.
                LogoutData logoutData = new LogoutData();
                logoutData.load();

                // Both a logout date and a driver ID are needed to treat the last session as
                // closed; if either is missing the stored login record decides the answer.
                if (logoutData.getLogoutDate() != null && StrUtils.hasContent(logoutData.getDriverID()))
                    returnMsg = buildResponse(3, "text=No logged in driver");
                else {
                    LoginData loginData = new LoginData();
                    loginData.load();

                    // The locals are replaced with the stored login values, so the code 23 reply
                    // names the stored driver, not the in-memory one.
                    currentDriverID = loginData.getDriverID();
                    currentDriverName = loginData.getDriverName();

                    // Code 23 needs both a stored ID and a stored name; an ID without a name falls
                    // back to code 3.
                    if (StrUtils.hasContent(currentDriverID) && StrUtils.hasContent(currentDriverName)) {
                        String text = String.format("did=%1$s;name=%2$s;text=No logged in driver but unfinished session exists",
                                currentDriverID, currentDriverName);
                        returnMsg = buildResponse(23, text);
                    }
                    else
                        returnMsg = buildResponse(3, "text=No logged in driver");
                }
            }
        }

        return returnMsg;
    }

    /**
     * Needs a driver ID and operational state 1. It maps the events log's current duty status to a
     * word: 0 Off, 1 Sleep, 2 Drive, 3 On.
     */
    private String cmdHosStatus()
    {
        String returnMsg = StrUtils.empty();
        String currentDriverID = TPMGlobals.getDriverID();

        if (StrUtils.isEmpty(currentDriverID)) //not logged in
            returnMsg = buildResponse(3, "text=No logged in driver");
        else if(AvlProcessorThread.getInstance().getOperationalState() != 1)
            returnMsg = buildResponse(8, "text=No HOS session running");
        else {

            EventsLog eventsLog = TPMGlobals.getEventsLog();
            // Stays "Invalid" when no events log exists, and that case is still answered with code
            // 0.
            String currentHosStatus = "Invalid";
            if (eventsLog != null) {
                // Any code outside 0 to 3 is reported as "Invalid" rather than as an error.
                switch (eventsLog.getCrrDutyStatus()) {
                    case 0: //off
                        currentHosStatus = "Off";
                        break;
                    case 1: //sleep
                        currentHosStatus = "Sleep";
                        break;
                    case 2: //driving
                        currentHosStatus = "Drive";
                        break;
                    case 3: //on
                        currentHosStatus = "On";
                        break;
                    default:
                        currentHosStatus = "Invalid";
                        break;
                }
            }

            String text = String.format("status=%1$s", currentHosStatus);
            returnMsg = buildResponse(0, text);
        }

        return returnMsg;
    }

    /**
     * Called by the component that runs the login, on its own thread. It stores the result, clears
     * the in-progress flag and wakes every waiter; cmdLogin keeps waiting until this is called.
     */
    public void loginStatus(int loginResult, String loginMessage)
    {
        synchronized (m_waitForCompletion)
        {
            m_loginResult = loginResult;
            m_loginMessage = loginMessage;
            m_loginInProgress = false;
            // notifyAll wakes waiters for other commands too; each of them loops on its own flag
            // and goes back to waiting.
            m_waitForCompletion.notifyAll();
        }
    }

    /**
     * Returns one status indicator as "state=N". Types 0 to 4 come from SystemState, type 5 from
     * HttpState, and any other number gives error 15.
     */
    private String cmdIndicatorState(String request)
    {
        String returnMsg = StrUtils.empty();

        // The type value is required; an empty value gives error 2 before any parsing.
        String type = StrUtils.getParseValue(request, "type", StrUtils.empty()).trim();

        //check for parameters we need
        if (StrUtils.isEmpty(type))
            returnMsg = buildResponse(2, "text=Missing indicator type");
        else
        {
            // Stays 0 only for type 5 with unsent critical data; every other case assigns its own
            // value.
            int indicatorState = 0; //default is failure

            // A non-numeric type throws NumberFormatException here, which executeCommand returns
            // as the raw exception text.
            switch (Integer.parseInt(type))
            {
                case 0: //network
                    // Types 0 to 4 pass the same number straight to SystemState.getIndicatorState,
                    // so their meaning is whatever SystemState assigns to that index.
                    indicatorState = SystemState.getIndicatorState(0);
                    break;
                case 1: //bluetooth
                    indicatorState = SystemState.getIndicatorState(1);
                    break;
                case 2: //GPS
                    indicatorState = SystemState.getIndicatorState(2);
                    break;
                case 3: //satellites
                    indicatorState = SystemState.getIndicatorState(3);
                    break;
                case 4: //precision
                    indicatorState = SystemState.getIndicatorState(4);
                    break;
                case 5: //HS data
                    // Type 5 is derived, not read: unsent critical data gives 0, other unsent data
                    // gives 3, nothing unsent gives 1. Critical data is checked first, so a queue
                    // holding both kinds reports 0.
                    HttpState httpState = new HttpState();
                    if (httpState.hasUnsentCriticalData())
                        indicatorState = 0;
                    else if (httpState.hasUnsentData())
                        indicatorState = 3;
                    else
                        indicatorState = 1;
                    break;
                default:
                    // Returns at once so the "state=" formatting below is skipped for an
                    // out-of-range type such as 9.
                    returnMsg = buildResponse(15, "text=Indicator type out of range");

                    return returnMsg;
            }

            // For example, a bluetooth indicator of 1 produces "resp=ack;state=1".
            String text = String.format("state=%1$d", indicatorState);
            returnMsg = buildResponse(0, text);
        }

        return returnMsg;
    }

    private String cmdApplication()
    {
        // Reports the application name supplied by HttpMessage.
        String text = String.format("text=%1$s", HttpMessage.getAppName());
        return buildResponse(0, text);
    }

    private String cmdVersion()
    {
        // Reports the application version supplied by HttpMessage.
        String text = String.format("text=%1$s", HttpMessage.getAppVersion());
        return buildResponse(0, text);
    }

    /**
     * Returns the latest position. mode=last, the default, uses whatever record is cached;
     * mode=new insists on a record no older than 20 seconds and may block for up to about 30
     * seconds while one is downloaded.
     */
    private String cmdAVL(String request)
    {
        // type defaults to "1", meaning latitude and longitude only; only "2" selects the full
        // shared record.
        String type = StrUtils.getParseValue(request, "type", "1").trim();
        String reqMode = StrUtils.getParseValue(request, "mode", "last").trim();

        // This is the same cached record that the processor publishes; it is only read here, never
        // changed.
        AVLData avlData = TPMGlobals.getLastAVLData();

        if (reqMode.equals("new"))
        {
            if (avlData != null)
            {
                DTTimeSpan ts = new DTTimeSpan(TPMGlobals.getLastAVLDataTimestamp());
                // A cached record older than 20 seconds is dropped in "new" mode, forcing the
                // download-and-wait path below.
                if (ts.getTotalSeconds() > 20L) {
                    avlData = null;
                }
            }

            if (avlData == null) {
                // Requests a download and then checks once per second, up to 30 times. For
                // example, if a fresh record arrives about 4 seconds later, the fourth or fifth
                // check sees a timestamp within 20 seconds and the loop ends; if none arrives, the
                // loop runs its full 30 seconds and the reply is error 7.
                TPMGlobals.downloadAVLDataNow();

                //downloaded new data will have timestamp recent so time won't be expired then
                boolean avlDownloaded = false;
                int secondsCounter = 0;
                while (!avlDownloaded && secondsCounter < 30) {
                    GenUtils.pause(1000);
                    secondsCounter += 1;
                    try {
                        DTTimeSpan ts = new DTTimeSpan(TPMGlobals.getLastAVLDataTimestamp());

                        if (ts.getTotalSeconds() <= 20L) {
                            avlData = TPMGlobals.getLastAVLData();
                            avlDownloaded = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        String returnMsg;

        // No record at all and a record without a valid GPS fix give the same error 7.
        if (avlData == null || !avlData.hasValidGPS())
            returnMsg = buildResponse(7, "text=No recent GPS data available");
        else
        {
            //if the odometer is invalid, take it from the last record with a valid odometer,
            //but only when that is the same record; only the returned copy is changed
            AVLData returnAvl = new AVLData(avlData);
            // An odometer below 0.1, for example 0.0, is treated as missing.
            if (returnAvl.getOdometer() < 0.1) {
                AVLData odometerValidData = TPMGlobals.getAVLQueue().lastElementWithValidOdometer();
                // The substitute is used only when the queue's last record with a valid odometer
                // has the same serial number as the returned record; a value from an older record
                // is never copied in.
                if (odometerValidData != null && odometerValidData.getSerialNo() == returnAvl.getSerialNo())
                    returnAvl.setOdometer(odometerValidData.getOdometer());
            }

            String text = StrUtils.empty();
            // Any type other than "2", including a missing one, gives the short "lat=..;long=.."
            // form printed with %f, which uses six decimals.
            if(type.equals("2")) //full AVL
                text = returnAvl.toSharedString();
            else
                text = String.format("lat=%1$f;long=%2$f", returnAvl.getLatitude(), returnAvl.getLongitude());

            returnMsg = buildResponse(0, text);
        }

        return returnMsg;
    }

    /**
     * Stores a caller-supplied duty-status location in TPMGlobals and always acknowledges. Missing
     * lat or lon become 0 and missing text becomes empty; the values are not checked, and the text
     * arrives lowercased.
     */
    private String cmdSetDutyStatusLocation(String request)
    {
        float lat = StrUtils.getParseValue(request, "lat", 0F);
        float lon = StrUtils.getParseValue(request, "lon", 0F);
        String text = StrUtils.getParseValue(request, "text", StrUtils.empty());

        TPMGlobals.setDSLocationLatitude(lat);
        TPMGlobals.setDSLocationLongitude(lon);
        TPMGlobals.setDSLocationText(text);

        return buildResponse(0, StrUtils.empty());
    }

    /**
     * Asks the server for a geotag for the given coordinates and returns it as "geotag=...". Both
     * coordinates must be non-zero and a HOS session must be running (state 1).
     */
    private String cmdGeoTag(String request)
    {
        String returnMsg;

        float lat = StrUtils.getParseValue(request, "lat", 0F);
        // A missing latitude defaults to 0 and is rejected here, so an absent parameter and an
        // explicit 0 both give "resp=nack;err=15;text=latitude".
        if (GenUtils.isSimilar(lat, 0.0))
            returnMsg = buildResponse(15, "text=latitude");
        else
        {
            float lon = StrUtils.getParseValue(request, "lon", 0F);
            // Longitude follows the same zero rule, checked only after latitude has passed.
            if (GenUtils.isSimilar(lon, 0.0))
                returnMsg = buildResponse(15, "text=longitude");
            else
            {
               //check if hos is already logged
                if (AvlProcessorThread.getInstance().getOperationalState() != 1)
                    returnMsg = buildResponse(8, "text=No HOS session running");
                else
                {
                    HttpTPMResults httpTPMResults = new HttpTPMResults();

                    // The request runs on the calling thread, so the command takes as long as the
                    // server exchange, and whatever string it returns is placed in the reply.
                    String geoTag = HttpTPMSend.requestGeoTag(httpTPMResults, lat, lon, TPMGlobals.getDriverID());

                    String text = String.format("geotag=%1$s", geoTag);
                    returnMsg = buildResponse(0, text);
                }
            }
        }

        return returnMsg;
    }

    /**
     * Sets the duty status by name: off, sleep, drive or on. An unknown name maps to 4, which
     * setDutyStatus rejects, so "status=yard" ends as error 15 "Invalid duty status".
     */
    private String cmdSetHosStatus(String request)
    {
        String returnMsg;

        String hosStatus = StrUtils.getParseValue(request, "status", StrUtils.empty()).trim();

        if (StrUtils.isEmpty(hosStatus))
            returnMsg = buildResponse(2, "text=Missing duty status");
        else
        {
            int status = 4;

            if (hosStatus.equals("off"))
                status = 0;
            else if (hosStatus.equals("sleep"))
                status = 1;
            else if (hosStatus.equals("drive"))
                status = 2;
            else if (hosStatus.equals("on"))
                status = 3;

            returnMsg = StrUtils.empty();
            // setDutyStatus returns 0 or a negative reason; each value is given its own response
            // code below.
            int result = setDutyStatus(status);

            switch (result)
            {
                case 0:
                    returnMsg = buildResponse(0, "text=Success");
                    break;
                case -1:
                    returnMsg = buildResponse(8, "text=No HOS session running");
                    break;
                case -2:
                    returnMsg = buildResponse(15, "text=Invalid duty status");
                    break;
                case -3:
                    returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
                    break;
                case -4:
                    // -4 arises only for "drive" without a completed pre-trip inspection.
                    returnMsg = buildResponse(6, "text=No pre-trip inspection found");
                    break;
            }
        }

        return returnMsg;
    }

    /**
     * Sets the driver on duty (status 3) through setDutyStatus. Result -4 cannot occur because
     * only status 2 needs an inspection, so the switch lists the other three failures.
     */
    private String cmdOnDuty()
    {
        String returnMsg = StrUtils.empty();

        int result = setDutyStatus(3);

        switch (result)
        {
            case 0:
                returnMsg = buildResponse(0, "text=Setting driver on duty");
                break;
            case -1:
                returnMsg = buildResponse(8, "text=No HOS session running");
                break;
            case -2:
                returnMsg = buildResponse(15, "text=Invalid duty status");
                break;
            case -3:
                returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
                break;
        }

        return returnMsg;
    }

    /**
     * Sets the driver off duty (status 0) through setDutyStatus, with the same result mapping as
     * cmdOnDuty.
     */
    private String cmdOffDuty()
    {
        String returnMsg = StrUtils.empty();

        int result = setDutyStatus(0);

        switch (result)
        {
            case 0:
                returnMsg = buildResponse(0, "text=Setting driver off duty");
                break;
            case -1:
                returnMsg = buildResponse(8, "text=No HOS session running");
                break;
            case -2:
                returnMsg = buildResponse(15, "text=Invalid duty status");
                break;
            case -3:
                returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
                break;
        }

        return returnMsg;
    }

    /**
     * Checks run in a fixed order: no HOS session gives -1, a status outside 0 to 3 gives -2,
     * driving without a pre-trip inspection gives -4, and a missing processor gives -3. Otherwise
     * the processor receives a manual duty-status change stamped with the current time, and the
     * result is 0.
     */
    private int setDutyStatus(int status) {
        int ret;

        if (AvlProcessorThread.getInstance().getOperationalState() != 1)
            ret = -1;
        else if (status < 0 || status > 3)
            ret = -2;
        else {
            // Only the drive status (2) requires the pre-trip inspection; off, sleep and on are
            // accepted without one.
            if(status == 2 && !Vehicles.getInstance().isPreInspectionDone())
                ret = -4;
            else {
                AvlProcessorThread avlProcessor= AvlProcessorThread.getInstance();

                if (avlProcessor == null)
                    ret = -3;
                else {
                    // DTDateTime.now() stamps the change with the moment the command is handled,
                    // not any time the caller sent.
                    avlProcessor.selectManualDutyStatus(status, DTDateTime.now());
                    ret = 0;
                }
            }
        }

        return ret;
    }

    /**
     * Reports today's driven distance as a whole number "mileage=N", computed from the events log
     * by a fresh DaySummary. It needs state 1 and an events log, and any exception during the
     * calculation becomes error 10.
     */
    private String cmdMileage()
    {
        String returnMsg;

        if (AvlProcessorThread.getInstance().getOperationalState() != 1)
            returnMsg = buildResponse(8, "text=No HOS session running");
        else {
            EventsLog eventsLog= TPMGlobals.getEventsLog();

            if (eventsLog == null)
                returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
            else {
                returnMsg = StrUtils.empty();

                try {
                    // Stays 0 when no position has been received, and the day summary is then
                    // computed with 0 as the current odometer.
                    float currentOdometer = 0.0F;

                    //1. Get a reference point for odometer values

                    //rather take the latest avl than the latest created event
                    // (the odometer of the next duty status event to be created)
                    AVLData avlData = TPMGlobals.getLastAVLData();
                    if (avlData != null) //can be null if no GPS data was received
                        currentOdometer = avlData.getOdometer();

                    //2. Get a current DaySummary, based on internal map, not driver editings

                    DaySummary daySummary= new DaySummary();
                    // The day is chosen from the current time shifted by the DST offset from
                    // TPMGlobals, so the summary follows the local calendar day.
                    DTDateTime dt = DTUtils.toLocal(new DTDateTime(), TPMGlobals.getDstOffset());
                    // The linked truck's address is passed along, which makes a linked RT required
                    // here; if getLinkedRT fails, the catch below turns it into error 10.
                    daySummary.calculate(eventsLog, dt, currentOdometer, TPMGlobals.getLinkedRT().getRTAddress());

                    // When isLenUnitKm is true the distance is multiplied by 0.6213712 before
                    // truncation, for example 100.0 becomes 62; otherwise it is truncated as is,
                    // so 99.9 becomes 99.
                    String text = String.format("mileage=%1$d", (int)(TPMGlobals.isLenUnitKm() ? daySummary.getDistance() * 0.6213712F : daySummary.getDistance()));
                    returnMsg = buildResponse(0, text);

                }
                catch (Exception ex)
                {
                    returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
                }
            }
        }

        return returnMsg;
    }

    /**
     * Returns the linked truck's address trimmed, or error 5 when it is empty.
     */
    private String cmdGetTruck()
    {
        String returnMsg = StrUtils.empty();

        String addr = TPMGlobals.getLinkedRT().getRTAddress().trim();

        if (StrUtils.hasContent(addr))
        {
            String text = String.format("addr=%1$s", addr);
            returnMsg = buildResponse(0, text);
        }
        else
            returnMsg = buildResponse(5, "text=No linked truck");

        return returnMsg;
    }

    /**
     * Returns a fleet name for a truck. Without addr it names the linked truck and fails with
     * error 5; with addr it names that truck and fails with error 4, echoing the address.
     */
    private String cmdGetTruckName(String request)
    {
        String returnMsg = StrUtils.empty();

        // Uppercased because executeCommand has already lowercased the whole request, and
        // addresses are matched in upper case.
        String addr = StrUtils.getParseValue(request, "addr", StrUtils.empty()).trim().toUpperCase(Locale.ROOT);

        if (StrUtils.isEmpty(addr))
        {
            String name = getTruckName(StrUtils.empty());
            if (StrUtils.hasContent(name))
            {
                String text = String.format("name=%1$s", name);
                returnMsg = buildResponse(0, text);
            }
            else
                returnMsg = buildResponse(5, "text=No linked truck");
        }
        else
        {
            String name = getTruckName(addr);
            if (StrUtils.hasContent(name))
            {
                String text = String.format("name=%1$s", name);
                returnMsg = buildResponse(0, text);
            }
            else
            {
                String text = String.format("addr=%1$s;text=Truck not in fleet", addr);
                returnMsg = buildResponse(4, text);
            }
        }

        return returnMsg;
    }

    private String getTruckName(String address)
    {
        // An empty address means the linked truck, so both branches of cmdGetTruckName share this
        // one Fleet lookup.
        String addr = StrUtils.isEmpty(address) ? TPMGlobals.getLinkedRT().getRTAddress()
                : address;

        return Fleet.getInstance().getTractorFullName(addr);
    }

    /**
     * Answers with the linked truck's address once a pre-trip inspection exists. Only state 0 is
     * rejected, so it also answers outside state 1; the address comes from the linked RT, not from
     * the inspection record.
     */
    private String cmdGetInspectedTruck()
    {
        String returnMsg = StrUtils.empty();

        if (AvlProcessorThread.getInstance().getOperationalState() == 0)
            returnMsg = buildResponse(3, "text=No logged in driver");
        else {
            Vehicles vehicles = Vehicles.getInstance();

            if (vehicles == null || !vehicles.isPreInspectionDone())
                returnMsg = buildResponse(6, "text=No pre-trip inspection found");
            else {
                String text = String.format("addr=%1$s", TPMGlobals.getLinkedRT().getRTAddress());
                returnMsg = buildResponse(0, text);
            }
        }

        return returnMsg;
    }

    /**
     * Lists the trailers held by Vehicles as a single "name=..." value in the form produced by
     * getTrailersAsString.
     */
    private String cmdGetInspectedTrailers()
    {
        String returnMsg = StrUtils.empty();

        if (AvlProcessorThread.getInstance().getOperationalState() == 0)
            returnMsg = buildResponse(3, "text=No logged in driver");
        else {
            Vehicles vehicles = Vehicles.getInstance();

            // Zero trailers is reported as error 1, not as an empty list.
            if (vehicles == null || vehicles.getTrailersCount() <= 0) {
                returnMsg = buildResponse(1, "text=No pre-trip inspected trailers");
            }

            else {
                String text = String.format("name=%1$s", vehicles.getTrailersAsString());
                returnMsg = buildResponse(0, text);
            }
        }

        return returnMsg;
    }

    //pause for the given number of seconds; 0 or a missing parameter means resume
    private String cmdBtPause(String request)
    {
        String returnMsg;

        // A missing or non-numeric pause value reads as 0.
        int pause = StrUtils.getParseValue(request, "pause", 0);

        // Values of 0 or less resume rather than pause. Positive values above 1800 are capped, so
        // pause=3600 pauses for 1800 seconds.
        if(pause > 0)
        {
            //bluetooth pause is max half of the hour
            if (pause <= 1800)
                TPMGlobals.pauseBluetooth(0, pause);
            else
                TPMGlobals.pauseBluetooth(0, 1800);

            returnMsg = buildResponse(0, "text=Bluetooth paused");
        }
        else
            returnMsg = cmdBtResume();

        return returnMsg;
    }

    /**
     * Also reached from btpause with pause 0, and that reply then reads "Bluetooth resumed".
     */
    private String cmdBtResume()
    {
        //cancels previous pause from 'pause' command
        TPMGlobals.pauseBluetooth(0, 0);

        // Starts a download right away instead of waiting for the next scheduled one.
        TPMGlobals.downloadAVLDataNow();

        return buildResponse(0, "text=Bluetooth resumed");
    }

    /**
     * Turns Bluetooth save mode on or off from the "on" value: any non-zero number enables it,
     * while 0 or a missing value disables it. It always acknowledges.
     */
    private String cmdBtSave(String request)
    {
        boolean btSaveStateOld = TPMGlobals.isBluetoothSaveOn();
        boolean btSaveStateNew = StrUtils.getParseValue(request, "on", 0) != 0;

        // The old state is read before the new one is written, so the switch from on to off can be
        // detected below.
        TPMGlobals.setBluetoothSaveMode(btSaveStateNew);

        //only if turned off, start downloading again right away
        if (btSaveStateOld && !btSaveStateNew)
            TPMGlobals.downloadAVLDataNow();

        return buildResponse(0, "text=Success");
    }

    /**
     * Opens the driver log view and blocks until viewCompleted is called, then acknowledges. It
     * needs state 1, Config and the processor, and it refuses while another view is open.
     */
    private String cmdViewLog()
    {
        String returnMsg;

        //check that a HOS session is running
        if (AvlProcessorThread.getInstance().getOperationalState() != 1)
            returnMsg = buildResponse(8, "text=No HOS session running");
        else
        {
            Config config = Config.getInstance();
            AvlProcessorThread avlProcessorThread = AvlProcessorThread.getInstance();

            if (config == null || avlProcessorThread == null)
                returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
            else
            {
                // The view is allowed to go back max(8, the configured log days, the current
                // rule's long on-duty window in whole days). For example, a 14-day window of
                // 1209600 seconds gives 14, and a 216000-second window gives 2, which leaves 8 in
                // place.
                int maxDaysBack = 8;
                if (config.HOS.getLogDays() > maxDaysBack)
                    maxDaysBack = config.HOS.getLogDays();
                HOSRule hosRule = avlProcessorThread.getCurrentHOSRule();

                if (hosRule != null)
                {
                    // Integer division truncates a partial day, so a window of 8.5 days counts as
                    // 8.
                    int daysBack = hosRule.getLongOnDutyTimeFrameSeconds() / DTUtils.SECONDS_PER_DAY;
                    if (daysBack > maxDaysBack)
                        maxDaysBack = daysBack;
                }

                //already viewing in progress
                if (m_viewingInProgress)
                    returnMsg = buildResponse(10, "text=Already viewing");
                else
                {
                    synchronized (m_waitForCompletion) {
                        m_viewingInProgress = true;
                    }
                    Context ctx = TPMobileApp.getContext();
                    Intent intent = new Intent(ctx, HOSViewActivity.class);
                    // NEW_TASK is needed because the context is the application context rather
                    // than an Activity; CLEAR_TOP reuses an existing instance of the view if one
                    // is on the stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The processor's selected duty status and the day limit are handed to the
                    // view as extras.
                    int dutyState = avlProcessorThread.getSelectedDutyStatus();
                    intent.putExtra("EXTRA_NEXT_DUTY", dutyState);
                    intent.putExtra("EXTRA_MAX_DAYBREAK", maxDaysBack);

                    // The activity is started before the wait, which loops on m_viewingInProgress
                    // so that an early viewCompleted is not missed.
                    ctx.startActivity(intent);

                    //wait for callback to get executed so we can set the response with valid data
                    try
                    {
                        synchronized (m_waitForCompletion) {
                            while (m_viewingInProgress)
                                m_waitForCompletion.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupted wait gives error 1 with the exception message, and the
                        // view may still be open.
                        returnMsg = buildResponse(1, "text="+String.format("Interrupted exception - %1$s", e.getMessage()));

                        return returnMsg;
                    }
                    returnMsg = buildResponse(0, "text=Showed driver log");
                }
            }
        }

        return returnMsg;
    }

    /**
     * Opens the daily summary view for the current local time and waits for viewCompleted in the
     * same way as cmdViewLog.
     */
    private String cmdViewSummary()
    {
        String returnMsg;

        //check that a HOS session is running
        if (AvlProcessorThread.getInstance().getOperationalState() != 1)
            returnMsg = buildResponse(8, "text=No HOS session running");
        else
        {
            //already viewing in progress
            if (m_viewingInProgress)
                returnMsg = buildResponse(10, "text=Already viewing");
            else
            {
                synchronized (m_waitForCompletion) {
                    m_viewingInProgress = true;
                }
                Context ctx = TPMobileApp.getContext();
                Intent intent = new Intent(ctx, HOSDailySummaryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Passed as epoch milliseconds of the local time; the extra key is the activity's
                // full class path.
                long currentTime = TPMGlobals.toLocal(DTDateTime.now()).getTime();
                intent.putExtra("com.BRADALOR.tpMobile.HOS.HOSDailySummaryActivity", currentTime);
                ctx.startActivity(intent);

                //wait for callback to get executed so we can set the response with valid data
                try
                {
                    synchronized (m_waitForCompletion) {
                        while (m_viewingInProgress)
                            m_waitForCompletion.wait();
                    }
                } catch (InterruptedException e) {
                    returnMsg = buildResponse(1, "text="+String.format("Interrupted exception - %1$s", e.getMessage()));

                    return returnMsg;
                }
                returnMsg = buildResponse(0, "text=Showed summary");
            }
        }

        return returnMsg;
    }

    /**
     * Opens the inspections summary view and waits for viewCompleted; it needs state 1 and takes
     * no extras.
     */
    private String cmdViewInspections()
    {
        String returnMsg;

        //check that a HOS session is running
        if (AvlProcessorThread.getInstance().getOperationalState() != 1)
            returnMsg = buildResponse(8, "text=No HOS session running");
        else
        {
            //already viewing in progress
            if (m_viewingInProgress)
                returnMsg = buildResponse(10, "text=Already viewing");
            else
            {
                synchronized (m_waitForCompletion) {
                    m_viewingInProgress = true;
                }
                Context ctx = TPMobileApp.getContext();
                Intent intent = new Intent(ctx, HOSInspectSummaryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                ctx.startActivity(intent);

                //wait for callback to get executed so we can set the response with valid data
                try
                {
                    synchronized (m_waitForCompletion) {
                        while (m_viewingInProgress)
                            m_waitForCompletion.wait();
                    }
                } catch (InterruptedException e) {
                    returnMsg = buildResponse(1, "text="+String.format("Interrupted exception - %1$s", e.getMessage()));

                    return returnMsg;
                }
                returnMsg = buildResponse(0, "text=Showed inspections");
            }
        }

        return returnMsg;
    }

    //callback for all views, signaling that the view was completed
    public void viewCompleted()
    {
        // Called by whichever view closes. Because a single flag serves all three views, this
        // releases whichever view command is waiting.
        synchronized (m_waitForCompletion) {
            m_viewingInProgress = false;
            m_waitForCompletion.notifyAll();
        }
    }

    /**
     * Returns the minutes of driving left before a violation, the break condition code, a warning
     * text and a show flag, all from the session's last HOS results. Missing session, events log
     * or results give error 10.
     */
    private String cmdDriveTimeLeft()
    {
        String returnMsg;

        //check that a HOS session is running
        if (AvlProcessorThread.getInstance().getOperationalState() != 1)
            returnMsg = buildResponse(8, "text=No HOS session running");
        else
        {
            DriverSessionState session = DriverSessionState.getInstance();
            EventsLog eventsLog = TPMGlobals.getEventsLog();
            if (session == null || eventsLog == null)
                returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
            else {
                HOSRulesResults results = session.getLastHOSResults();
                if (results == null)
                    returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
                else {
                    // Seconds to violation are converted to whole minutes by
                    // DTUtils.getRoundedMinutes before any comparison.
                    int driveLeft = DTUtils.getRoundedMinutes(results.getDriveSecondsLeftToViolation());
                    int breakCondition = results.getExtendDriveCondition();
                    String violationWarning = StrUtils.empty();
                    // The warning threshold is 30 minutes inclusive: a value of 30 sets show=1 and
                    // a value of 45 sets show=0.
                    boolean showWarning = driveLeft <= 30;

                    int crrDutyStatus = eventsLog.getCrrDutyStatus();
                    // A warning text is built only while the current duty status is 2 or 3, the
                    // codes cmdHosStatus reports as Drive and On; off or sleep drivers get an
                    // empty warning even when show is 1.
                    if (crrDutyStatus == 2 || crrDutyStatus == 3) {
                        if (results.isInViolation()) {
                            // A current violation takes precedence over the break message and
                            // lists its violation types separated by commas.
                            violationWarning = String.format("In Violation - (%1$s)", StrUtils.merge(results.getViolations().getViolationTypes().toArray(), ","));
                        } else if (showWarning) {
                            violationWarning = getBreakTypeMessage(results);
                        }
                    }

                    // For example, 25 minutes left, break condition 0 and no violation while
                    // driving give "violtime=25;break=0;warning=Min. 30 minutes rest break
                    // required;show=1" when the rule's minimum break is 1800 seconds.
                    String text = String.format("violtime=%1$d;break=%2$d;warning=%3$s;show=%4$d", driveLeft,
                            breakCondition,
                            violationWarning,
                            (showWarning ? 1 : 0));
                    returnMsg = buildResponse(0, text);
                }
            }
        }

        return returnMsg;
    }

    /**
     * Turns the extend-drive condition into the required break text using the rule limits. Codes
     * outside 0 to 5 give an empty string.
     */
    private String getBreakTypeMessage(HOSRulesResults results)
    {
        String breakMsg = StrUtils.empty();

        if (results != null)
        {
            switch (results.getExtendDriveCondition())
            {
                case 0:
                    // Minutes are printed as a float with no decimals, so a 1800-second break
                    // prints "Min. 30 minutes rest break required".
                    breakMsg = String.format("Min. %1$.0f minutes rest break required", results.getHOSRules().getMinBreakPeriodSeconds() / 60F);
                    break;
                case 1:
                    // Hours come from integer division, so 122400 seconds prints "34 hour reset
                    // required" and any leftover minutes are dropped.
                    breakMsg = String.format("%1$d hour reset required", results.getHOSRules().getSmallResetSeconds() / DTUtils.SECONDS_PER_HOUR);
                    break;
                case 2:
                    // This case reads the reset length from the results' effective rule rather
                    // than from the base rule object.
                    breakMsg = String.format("%1$d hour reset required", results.getEffectiveRuleBigResetSeconds() / DTUtils.SECONDS_PER_HOUR);
                    break;
                case 3:
                    breakMsg = String.format("%1$d hour daily break required", results.getHOSRules().getCAN_MinDailyOffDutySeconds() / DTUtils.SECONDS_PER_HOUR);
                    break;
                case 4:
                    breakMsg = String.format("%1$d hour break required", results.getHOSRules().getCAN_MinReqConsecBreakTimeSeconds() / DTUtils.SECONDS_PER_HOUR);
                    break;
                case 5:
                    breakMsg = String.format("%1$d hour break required", results.getHOSRules().getCAN_MinExtraCumulOffDutySeconds() / DTUtils.SECONDS_PER_HOUR);
                    break;
            }
        }

        return breakMsg;
    }

    /**
     * Starts a login through the shell for the given driver ID and blocks until loginStatus
     * reports, then maps the result code to the reply. Login is refused while the processor is not
     * in state 0, when did is missing, or while another login is waiting.
     */
    private String cmdLogin(String request)
    {
        String returnMsg;

        // The ID arrives lowercased by executeCommand and is passed on in that form.
        String did = StrUtils.getParseValue(request, "did", StrUtils.empty()).trim();
        // The flag named show is true only when mode=silent, and it is passed to startLogin as is.
        boolean show = StrUtils.getParseValue(request, "mode", StrUtils.empty()).trim().equals("silent");

        int operationalState = AvlProcessorThread.getInstance().getOperationalState();
        // Any non-zero operational state counts as logged in, not only state 1.
        if (operationalState != 0)
            returnMsg = buildResponse(9, "text=Already logged in");
        else if (StrUtils.isEmpty(did))
            returnMsg = buildResponse(2, "text=Missing driver ID");
        else if (m_loginInProgress)
            returnMsg = buildResponse(22, "text=Login in progress");
        else
        {
            //default result in case no status is reported
            synchronized (m_waitForCompletion)
            {
                // Result 2 (cancelled) is the default until loginStatus reports a result.
                m_loginResult = 2;
                // The flag is set under the monitor before startLogin is called, so a loginStatus
                // arriving during startLogin is not lost.
                m_loginInProgress = true;
            }

            synchronized (this)
            {
                if (m_shellApi == null)
                {
                    // Cleared so that a later login is not rejected with code 22 after this
                    // attempt found no shell.
                    m_loginInProgress = false;
                    return buildResponse(32, "text=Activity not available");
                }
                // loginStatus takes only the monitor, not the instance lock, so the shell may
                // report from inside startLogin; the wait loop then finds the flag already cleared
                // and does not block.
                m_shellApi.startLogin(did, show);
            }

            //wait for callback to get executed so we can set the response with valid data
            try
            {
                synchronized (m_waitForCompletion)
                {
                    // The loop rechecks the flag after every wake-up, because notifyAll from any
                    // other command's callback also wakes this thread.
                    while (m_loginInProgress)
                        m_waitForCompletion.wait();
                }
            } catch (InterruptedException e) {

                returnMsg = buildResponse(13, "text="+String.format("Interrupted exception - %1$s", e.getMessage()));

                return returnMsg;
            }

            // Results 0 and 1 are acknowledged, 2 is the untouched default shown as cancelled, and
            // the listed failure codes get their own texts under error 13. A code without its own
            // case, such as 7, ends up as "Unknown error (7)".
            switch(m_loginResult)
            {
                case 0:
                    returnMsg = buildResponse(0, "text="+String.format("Login success for %1$s", did));
                    break;
                case 1:
                    returnMsg = buildResponse(0, "text="+String.format("Offline login success for  %1$s", did));
                    break;
                case 2:
                    returnMsg = buildResponse(13, "text=Login cancelled");
                    break;
                case 3:
                    returnMsg = buildResponse(13, "text=" + String.format("Login failed for %1$s;errmsg=No driver id provided", did));
                    break;
                case 4:
                    returnMsg = buildResponse(13, "text="+ String.format("Login failed for %1$s;errmsg=Diagnostic mode", did));
                    break;
                case 5:
                    // The driver ID fills both placeholders, giving "Login failed for
                    // d1;errmsg=Driver d1 not found".
                    returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Driver %1$s not found", did));
                    break;
                case 6:
                    if (StrUtils.isEmpty(m_loginMessage))
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=No driver name retrieved", did));
                    else
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=No driver name retrieved. (%2$s)", did, m_loginMessage));
                    break;
                case 8:
                    if (StrUtils.isEmpty(m_loginMessage))
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Modules retrieve error", did));
                    else
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Modules retrieve error. (%2$s)", did, m_loginMessage));
                    break;
                case 9:
                    if (StrUtils.isEmpty(m_loginMessage))
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Company retrieve error", did));
                    else
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Company retrieve error. (%2$s)", did, m_loginMessage));
                    break;
                case 10:
                    if (StrUtils.isEmpty(m_loginMessage))
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Authority list retrieve error", did));
                    else
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Authority list retrieve error. (%2$s)", did, m_loginMessage));
                    break;
                case 11:
                    if (StrUtils.isEmpty(m_loginMessage))
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Events retrieve error", did));
                    else
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Events retrieve error. (%2$s)", did, m_loginMessage));
                    break;
                case 12:
                    if (StrUtils.isEmpty(m_loginMessage))
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Trips retrieve error", did));
                    else
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Trips retrieve error. (%2$s)", did, m_loginMessage));
                    break;
                case 13:
                    if (StrUtils.isEmpty(m_loginMessage))
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=SMS retrieve error", did));
                    else
                        returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=SMS retrieve error. (%2$s)", did, m_loginMessage));
                    break;
                case 14:
                    returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Invalid configuration", did));
                    break;
                default:
                    returnMsg = buildResponse(13, "text="+String.format("Login failed for %1$s;errmsg=Unknown error (%2$d)", did, m_loginResult));
                    break;
            }
        }

        return returnMsg;
    }

    /**
     * Starts a logout through the module API and blocks until logoutStatus reports. It is refused
     * only in state 0, and the reply depends on the reported result code.
     */
    private String cmdLogout(String request)
    {
        String returnMsg;

        // True only for mode=silent, and passed to startLogout under the name show.
        boolean show = StrUtils.getParseValue(request, "mode", StrUtils.empty()).trim().equals("silent");

        int operationalState = AvlProcessorThread.getInstance().getOperationalState();
        if (operationalState == 0)
            returnMsg = buildResponse(3, "text=No logged in driver");
        else
        {
            //default result in case no status is reported
            synchronized (m_waitForCompletion)
            {
                // These defaults remain when logoutStatus reports nothing new; result 3 has no
                // case of its own, so it is answered as "Logout failed".
                m_logoutResult = 3;
                m_logoutMessage = "text=Timed out waiting for logout";
                m_logoutPending = true;
            }

            synchronized (this)
            {
                if (m_moduleApi == null)
                    return buildResponse(32, "text=Activity not available");
                // As with login, logoutStatus uses only the monitor, so it may be called from
                // inside startLogout without blocking.
                m_moduleApi.startLogout(show);
            }

            //wait for callback to get executed so we can set the response with valid data
            try
            {
                synchronized (m_waitForCompletion)
                {
                    while (m_logoutPending)
                        m_waitForCompletion.wait();
                }
            } catch (InterruptedException e) {

                returnMsg = buildResponse(14, "text="+String.format("Interrupted exception - %1$s", e.getMessage()));

                return returnMsg;
            }

            // 0 acknowledges, 4 is cancelled (18), 5 means post-trip inspections are pending (12),
            // 6 means some events were not sent (19), 7 means still driving (14), and every other
            // value is "Logout failed" (14).
            switch(m_logoutResult)
            {
                case 0:
                    returnMsg = buildResponse(0, "text=Logout success");

                    break;
                case 4:
                    returnMsg = buildResponse(18, "text=Operation cancelled");
                    break;
                case 5:
                    returnMsg = buildResponse(12, "text=Pending POST-trip inspections");
                    break;
                case 6:
                    // The callback's message is placed before the fixed text, so it should itself
                    // be in key=value form to fit the reply.
                    returnMsg = buildResponse(19, String.format("%1$s;text=Some events not sent", m_logoutMessage));
                    break;
                case 7:
                    returnMsg = buildResponse(14, "text=Still in drive");
                    break;
                default:
                    returnMsg = buildResponse(14, "text=Logout failed");
                    break;
            }
        }

        return returnMsg;
    }

    /**
     * Called by the component that runs the logout; it stores the result and message, clears the
     * pending flag and wakes the waiting command.
     */
    public void logoutStatus(int logoutResult, String logoutMessage)
    {
        synchronized (m_waitForCompletion)
        {
            m_logoutResult = logoutResult;
            m_logoutMessage = logoutMessage;
            m_logoutPending = false;
            m_waitForCompletion.notifyAll();
        }
    }

    /**
     * Asks the module API to restart inspections in the given mode and acknowledges at once, with
     * no callback awaited. It is refused only in state 0.
     */
    private String cmdInspRestart(String request)
    {
        String returnMsg;

        int operationalState = AvlProcessorThread.getInstance().getOperationalState();
        if (operationalState == 0)
            returnMsg = buildResponse(3, "text=No logged in driver");
        else
        {
            int mode = StrUtils.getParseValue(request, "mode", 1);
            // The mode defaults to 1 and is passed through GenUtils.boundInt with the limits 0 and
            // 3 before use.
            mode = GenUtils.boundInt(mode, 0, 3);

            synchronized (this)
            {
                if (m_moduleApi == null)
                    return buildResponse(32, "text=Activity not available");
                m_moduleApi.inspectionRestart(mode);
            }

            returnMsg = buildResponse(0, StrUtils.empty());
        }

        return returnMsg;
    }

    /**
     * Runs a pre-trip inspection of the tractor or of a named trailer through the module API and
     * blocks until inspectionStatus reports. It needs a non-zero operational state and a type
     * value, and any type other than tractor or trailer gives error 15.
     */
    private String cmdPreTrip(String request)
    {
        String returnMsg;

        int operationalState = AvlProcessorThread.getInstance().getOperationalState();
        if (operationalState == 0)
            returnMsg = buildResponse(3, "text=No logged in driver");
        else
        {
            String type = StrUtils.getParseValue(request, "type", StrUtils.empty()).trim();

            if (StrUtils.isEmpty(type))
                returnMsg = buildResponse(2, "text=Missing inspection type");
            else
            {
                // mode maps standard to 0, silent to 1, defects to 2 and ackonly to 3; an unknown
                // word falls back to 0.
                String mode = StrUtils.getParseValue(request, "mode", "standard").trim();
                int modeValue = 0;
                if (mode.equals("silent"))
                    modeValue = 1;
                else if (mode.equals("defects"))
                    modeValue = 2;
                else if (mode.equals("ackonly"))
                    modeValue = 3;

                // The connection mode is 1 only for conn=silent; it is used only by the tractor
                // inspection.
                String conn = StrUtils.getParseValue(request, "conn", "standard").trim();
                int connValue = 0;
                if (conn.equals("silent"))
                    connValue = 1;

                if (type.equals("tractor"))
                {
                    // A restart value from 1 to 3 restarts the inspection first and skips the
                    // already-inspected check, so a tractor can be inspected again; 0 keeps the
                    // check.
                    int restart = GenUtils.boundInt(StrUtils.getParseValue(request, "restart", 0), 0, 3);

                    if (restart != 0)
                    {
                        synchronized (this)
                        {
                            if (m_moduleApi == null)
                                return buildResponse(32, "text=Activity not available");
                            m_moduleApi.inspectionRestart(restart);
                        }
                    }
                    else if (Vehicles.getInstance().isPreInspectionDone())
                        return buildResponse(12, "text=First perform POST-TRIP inspection");

                    // The address is resolved in order: addr if given, otherwise the fleet address
                    // for name. When both are absent the empty string is passed on and the module
                    // decides which tractor to use.
                    String address = StrUtils.getParseValue(request, "addr", StrUtils.empty()).trim().toUpperCase(Locale.ROOT);
                    if (StrUtils.isEmpty(address))
                    {
                        String name = StrUtils.getParseValue(request, "name", StrUtils.empty()).trim();
                        if (StrUtils.hasContent(name))
                        {
                            // "?" is passed through unresolved, leaving the choice of tractor to
                            // the module.
                            if (name.equals("?"))
                                address = "?";
                            else
                            {
                                address = Fleet.getInstance().getTractorAddress(name);

                                if (StrUtils.isEmpty(address))
                                    return buildResponse(4, String.format("name=%1$s;text=Truck not in fleet", name));
                            }
                        }
                    }

                    synchronized (m_waitForCompletion)
                    {
                        // The default 3 has no case of its own below, so an inspection that never
                        // reports a result reads as a tractor pre-trip error.
                        m_inspectionResult = 3;
                        m_inspectionPending = true;
                        m_defectsNumber = 0;
                        m_selectedName = address;
                    }

                    synchronized (this)
                    {
                        if (m_moduleApi == null)
                            return buildResponse(32, "text=Activity not available");
                        m_moduleApi.startPreTripTractor(address, modeValue, connValue);
                    }

                    //wait for callback to get executed so we can set the response with valid data
                    try
                    {
                        synchronized (m_waitForCompletion)
                        {
                            while (m_inspectionPending)
                                m_waitForCompletion.wait();
                        }
                    } catch (InterruptedException e) {
                        returnMsg = buildResponse(1, "text="+String.format("Interrupted exception - %1$s", e.getMessage()));

                        return returnMsg;
                    }

                    // 0 acknowledges with the reported name and defect count, 2 is cancelled (17),
                    // 4 means no linked truck (5), and every other value is error 1.
                    switch(m_inspectionResult)
                    {
                        case 0:
                            // For example, name "T7" with two defects gives
                            // "resp=ack;name=T7;defnum=2;text=Tractor PRE-TRIP".
                            returnMsg = buildResponse(0, String.format("name=%1$s;defnum=%2$d;text=Tractor PRE-TRIP", m_selectedName, m_defectsNumber));
                            break;
                        case 2:
                            returnMsg = buildResponse(17, "text=Inspection cancelled");
                            break;
                        case 4:
                            returnMsg = buildResponse(5, "text=No linked truck");
                            break;
                        default:
                            returnMsg = buildResponse(1, "text=Tractor PRE-TRIP inspection error");
                            break;
                    }
                }
                else if (type.equals("trailer"))
                {
                    //cannot perform trailer inspection before tractor (with no truck linked), though a trailer could have been linked in the meantime
                    if (!Vehicles.getInstance().isPreInspectionDone())
                        returnMsg = buildResponse(5, "text=No linked truck");
                    else
                    {
                        // The trailer name arrives lowercased by executeCommand and is passed to
                        // the module as is.
                        String trailerName = StrUtils.getParseValue(request, "name", StrUtils.empty()).trim();
                        if (StrUtils.isEmpty(trailerName))
                            returnMsg = buildResponse(2, "text=Missing trailer name");
                        else
                        {
                            synchronized (m_waitForCompletion)
                            {
                                // Default 1 has no case of its own, so a missing result falls into
                                // the error branch.
                                m_inspectionResult = 1;
                                m_inspectionPending = true;
                                m_defectsNumber = 0;
                                m_selectedName = StrUtils.empty();
                            }

                            synchronized (this)
                            {
                                if (m_moduleApi == null)
                                    return buildResponse(32, "text=Activity not available");
                                m_moduleApi.startPreTripTrailer(trailerName, modeValue);
                            }

                            //wait for callback to get executed so we can set the response with valid data
                            try
                            {
                                synchronized (m_waitForCompletion)
                                {
                                    while (m_inspectionPending)
                                        m_waitForCompletion.wait();
                                }
                            } catch (InterruptedException e) {
                                returnMsg = buildResponse(1, "text="+String.format("Interrupted exception - %1$s", e.getMessage()));

                                return returnMsg;
                            }
                            // Same mapping as the tractor flow except that there is no case for
                            // code 4.
                            switch(m_inspectionResult)
                            {
                                case 0:
                                    returnMsg = buildResponse(0, String.format("name=%1$s;defnum=%2$d;text=Trailer PRE-TRIP", m_selectedName, m_defectsNumber));
                                    break;
                                case 2:
                                    returnMsg = buildResponse(17, "text=Inspection cancelled");
                                    break;
                                default:
                                    returnMsg = buildResponse(1, "text=Tractor PRE-TRIP inspection error");
                                    break;
                            }
                        }
                    }
                }
                else
                    returnMsg = buildResponse(15, "text=Invalid inspection type");
            }
        }

        return returnMsg;
    }

    /**
     * Runs a post-trip inspection of the tractor or of a named trailer and waits for
     * inspectionStatus. Both types require an existing pre-trip inspection; mode is parsed as for
     * pre-trip, and there is no connection mode or restart.
     */
    private String cmdPostTrip(String request)
    {
        String returnMsg;

        int operationalState = AvlProcessorThread.getInstance().getOperationalState();
        if (operationalState == 0)
            returnMsg = buildResponse(3, "text=No logged in driver");
        else
        {
            String type = StrUtils.getParseValue(request, "type", StrUtils.empty()).trim();
            if (StrUtils.isEmpty(type))
                returnMsg = buildResponse(2, "text=Missing inspection type");
            else {
                String mode = StrUtils.getParseValue(request, "mode", "standard").trim();
                int modeValue = 0;
                if (mode.equals("silent"))
                    modeValue = 1;
                else if (mode.equals("defects"))
                    modeValue = 2;
                else if (mode.equals("ackonly"))
                    modeValue = 3;

                if (type.equals("tractor")) {
                    // A tractor post-trip without a pre-trip inspection is refused with error 6.
                    if (!Vehicles.getInstance().isPreInspectionDone())
                        returnMsg = buildResponse(6, "text=No pre-trip inspection found");
                    else {
                        synchronized (m_waitForCompletion) {
                            m_inspectionResult = 1;
                            m_inspectionPending = true;
                            m_defectsNumber = 0;
                            m_selectedName = StrUtils.empty();
                        }

                        synchronized (this) {
                            if (m_moduleApi == null)
                                return buildResponse(32, "text=Activity not available");
                            // No address is passed: the post-trip inspection applies to the
                            // tractor already pre-trip inspected.
                            m_moduleApi.startPostTripTractor(modeValue);
                        }

                        //wait for callback to get executed so we can set the response with valid data
                        try {
                            synchronized (m_waitForCompletion) {
                                while (m_inspectionPending)
                                    m_waitForCompletion.wait();
                            }
                        } catch (InterruptedException e) {
                            returnMsg = buildResponse(1, "text=" + String.format("Interrupted exception - %1$s", e.getMessage()));

                            return returnMsg;
                        }

                        switch (m_inspectionResult) {
                            case 0:
                                // The post-trip reply carries only the defect count, never a name.
                                returnMsg = buildResponse(0, String.format("defnum=%1$d;text=Tractor POST-TRIP", m_defectsNumber));
                                break;
                            case 2:
                                returnMsg = buildResponse(17, "text=Inspection cancelled");
                                break;
                            default:
                                returnMsg = buildResponse(1, "text=Tractor POST-TRIP inspection error");
                                break;
                        }
                    }
                } else if (type.equals("trailer")) {
                    //cannot perform trailer inspection before tractor (with no truck linked), though a trailer could have been linked in the meantime
                    if (!Vehicles.getInstance().isPreInspectionDone())
                        returnMsg = buildResponse(5, "text=No linked truck");
                    else {
                        // Required; an empty name gives error 2 before the module is called.
                        String trailerName = StrUtils.getParseValue(request, "name", StrUtils.empty()).trim();

                        if (StrUtils.isEmpty(trailerName))
                            returnMsg = buildResponse(2, "text=Missing trailer name");
                        else {
                            synchronized (m_waitForCompletion) {
                                m_inspectionResult = 1;
                                m_inspectionPending = true;
                                m_defectsNumber = 0;
                                m_selectedName = StrUtils.empty();
                            }

                            synchronized (this) {
                                if (m_moduleApi == null)
                                    return buildResponse(32, "text=Activity not available");
                                m_moduleApi.startPostTripTrailer(trailerName, modeValue);
                            }

                            //wait for callback to get executed so we can set the response with valid data
                            try {
                                synchronized (m_waitForCompletion) {
                                    while (m_inspectionPending)
                                        m_waitForCompletion.wait();
                                }
                            } catch (InterruptedException e) {
                                returnMsg = buildResponse(1, "text=" + String.format("Interrupted exception - %1$s", e.getMessage()));

                                return returnMsg;
                            }
                            switch (m_inspectionResult) {
                                case 0:
                                    // For example, no defects gives
                                    // "resp=ack;defnum=0;text=Trailer POST-TRIP".
                                    returnMsg = buildResponse(0, String.format("defnum=%1$d;text=Trailer POST-TRIP", m_defectsNumber));
                                    break;
                                case 2:
                                    returnMsg = buildResponse(17, "text=Inspection cancelled");
                                    break;
                                default:
                                    returnMsg = buildResponse(1, "text=Trailer POST-TRIP inspection error");
                                    break;
                            }
                        }
                    }
                } else
                    returnMsg = buildResponse(15, "text=Invalid inspection type");
            }
        }

        return returnMsg;
    }

    /**
     * Single callback for all four inspection flows. It stores the result, the defect count and
     * the name, then clears the pending flag so the waiting command can build its reply.
     */
    public void inspectionStatus(int result, int defectsNumber, String name)
    {
        synchronized (m_waitForCompletion)
        {
            m_inspectionResult = result;
            m_defectsNumber = defectsNumber;
            m_selectedName = name;
            m_inspectionPending = false;
            m_waitForCompletion.notifyAll();
        }
    }

    /**
     * Adds a remark during a HOS session (state 1). With message text it creates the remark event
     * directly and acknowledges; without text it opens the module's remark dialog with the given
     * event id and waits for remarkStatus.
     */
    private String cmdNewRemark(String request)
    {
        String returnMsg;

        if (AvlProcessorThread.getInstance().getOperationalState() != 1)
            returnMsg = buildResponse(8, "text=No HOS session running");
        else
        {
            EventsLog eventsLog = TPMGlobals.getEventsLog();
            if (eventsLog == null)
                returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
            else
            {
                // id defaults to -1 when absent and is used only for the dialog path.
                int id = StrUtils.getParseValue(request, "id", -1);
                String msg = StrUtils.getParseValue(request, "msg", StrUtils.empty()).trim();

                if (StrUtils.hasContent(msg))
                {
                    // The text-only path never touches the module API, so it works even when no
                    // module is attached.
                    EventUtils.createRemarkEvent_TypeDetail(eventsLog, 3, 1, msg);

                    returnMsg = buildResponse(0, "text=Success");
                }
                else
                {
                    synchronized (m_waitForCompletion)
                    {
                        // Preset to 4 so that a dialog ending without a reported result reads as
                        // cancelled.
                        m_remarkResult = 4;
                        m_remarkPending = true;
                    }

                    synchronized (this)
                    {
                        if (m_moduleApi == null)
                            return buildResponse(32, "text=Activity not available");
                        m_moduleApi.startNewRemark(id, msg);
                    }

                    //wait for callback to get executed so we can set the response with valid data
                    try
                    {
                        synchronized (m_waitForCompletion)
                        {
                            while (m_remarkPending)
                                m_waitForCompletion.wait();
                        }
                    } catch (InterruptedException e) {
                        returnMsg = buildResponse(1, "text="+String.format("Interrupted exception - %1$s", e.getMessage()));

                        return returnMsg;
                    }

                    // Only result 4 is cancelled (18); every other code, whatever it is, is
                    // reported as success.
                    switch (m_remarkResult)
                    {
                        case 4:
                            returnMsg = buildResponse(18, "text=Remark cancelled");
                            break;
                        default:
                            returnMsg = buildResponse(0, "text=Success");
                            break;
                    }
                }
            }
        }

        return returnMsg;
    }

    /**
     * Called when the remark dialog ends; it stores the result and wakes the waiting command.
     */
    public void remarkStatus(int result)
    {
        synchronized (m_waitForCompletion)
        {
            m_remarkResult = result;
            m_remarkPending = false;
            m_waitForCompletion.notifyAll();
        }
    }


    /**
     * Asks the shell to exit the application, but only while no driver session exists (state 0);
     * otherwise error 9.
     */
    private String cmdExit()
    {
        String returnMsg;

        if (AvlProcessorThread.getInstance().getOperationalState() != 0)
            returnMsg = buildResponse(9, "text=Driver still logged in");
        else {
            synchronized (this)
            {
                if (m_shellApi == null)
                    return buildResponse(32, "text=Activity not available");
                // The success reply is built after exitApplication returns, so it depends on that
                // call returning.
                m_shellApi.exitApplication();
            }

            returnMsg = buildResponse(0, "text=Success");
        }

        return returnMsg;
    }

    /**
     * Brings the application's main activity to the front using a launcher-style intent. It does
     * not check any state and always acknowledges once startActivity returns.
     */
    private String cmdActivate()
    {
        final String PKG = "com.BRADALOR.tpMobile";
        final String ACT = PKG+".MainActivity";

        Intent intent = new Intent();
        // NEW_TASK is required for starting from the application context; RESET_TASK_IF_NEEDED
        // lets Android reuse the existing task as a launcher tap would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(new ComponentName(PKG, ACT));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        TPMobileApp.getContext().startActivity(intent);

        return buildResponse(0, StrUtils.empty());
    }

    private String cmdDiscoverTrucks(String request)
    {
        // mode picks the listing format and defaults to 1; timeout defaults to 120 seconds and
        // limits only the discovery itself, not the earlier wait for Bluetooth to go idle.
        int mode = StrUtils.getParseValue(request, "mode", 1);
        int timeout = StrUtils.getParseValue(request, "timeout", 120);

        // Resetting the flags and list before the worker starts keeps results from an earlier
        // discovery from being read as this one's.
        m_cmdDiscoveryFinished = false;
        m_startTimer = false;
        m_btWaitForIdleFail = false;
        m_deviceList = new Vector<String>();

        // The worker runs the Bluetooth work while the calling thread polls the flags below; the
        // two share state only through these fields.
        new Thread(new Runnable() {
            public void run() {
                try {
                    int timeToWaitForDiscoveryIdle = 1200; //checked each 100 ms,
                    // so let it wait up to 2 minutes for bluetooth to become idle

                    //pause bluetooth downloads for 2 minutes
                    TPMGlobals.pauseBluetooth(0, 120);

                    // Ends when Bluetooth reports idle or after 1200 checks, whichever comes
                    // first.
                    while (!TPMGlobals.isBTIdle() && timeToWaitForDiscoveryIdle > 0)
                    {
                        GenUtils.pause(100);
                        timeToWaitForDiscoveryIdle -= 1;
                    }

                    //set that now timer can start incrementing and user can safely cancel
                    m_startTimer = true;

                    // Idleness is checked again because the loop may have ended on its counter
                    // with Bluetooth still busy.
                    if (TPMGlobals.isBTIdle()) {
                        // The in-discovery flag is set only after idleness is confirmed and is
                        // always cleared in finally, even if discovery throws.
                        TPMGlobals.setInBTDiscovery(true);
                        // The list from BTDiscovery replaces the empty Vector set by the caller.
                        m_deviceList = BTDiscovery.discover(null);
                    }
                    else {
                        //bluetooth did not become idle in time, fail
                        m_btWaitForIdleFail = true;
                    }
                }
                finally {
                    TPMGlobals.setInBTDiscovery(false);
                    // Set in finally so that the caller's loop ends even if discovery throws; the
                    // list is then whatever it held at that moment.
                    m_cmdDiscoveryFinished = true;
                }
            }
        }).start();

        // Checks once per second and counts down only after m_startTimer. For example, with
        // timeout 120, 30 seconds of waiting for idle and a 15-second discovery, the caller
        // returns after about 45 seconds; a discovery still running 120 seconds after it started
        // gives error 24.
        while(!m_cmdDiscoveryFinished && timeout > 0) {
            //waiting to finish the discovery
            GenUtils.pause(1000);

            //count down only once the discovery has started
            if(m_startTimer)
                timeout--;
        }

        String returnMsg;

        // Three outcomes: finished with devices, finished but Bluetooth was never idle (error 10),
        // or not finished in time (error 24).
        if (m_cmdDiscoveryFinished)
        {
            if (!m_btWaitForIdleFail)
            {
                StringBuffer knownList = new StringBuffer();
                StringBuffer unknownList = new StringBuffer();
                int knownN = 0;
                int unknownN = 0;

                knownList.append("fleet=");
                unknownList.append("unk=");

                for (String uuid : m_deviceList)
                {
                    // A device counts as known only when the fleet holds a non-empty name for it;
                    // other devices go to the unk list as bare addresses.
                    Tractor vehicle = Fleet.getInstance().getVehicle(uuid);
                    String name = (vehicle == null) ? StrUtils.empty() : vehicle.getName();
                    String group = (vehicle == null) ? StrUtils.empty() : vehicle.getGroup();
                    String plate = (vehicle == null) ? StrUtils.empty() : vehicle.getPlate();

                    if (StrUtils.hasContent(name)) {
                        // The known-device format depends on mode: 1 gives address, 3 gives
                        // address!name!plate, 4 gives address!name!plate!group, and any other
                        // value gives address!name.
                        switch (mode) {
                            case 1:
                                // A comma goes before every entry except the first, for example
                                // "fleet=A,B".
                                knownList.append(String.format("%1$s%2$s", (knownN > 0) ? "," : StrUtils.empty(), uuid));
                                break;
                            case 3:
                                knownList.append(String.format("%1$s%2$s!%3$s!%4$s", (knownN > 0) ? "," : StrUtils.empty(), uuid, name, plate));
                                break;
                            case 4:
                                knownList.append(String.format("%1$s%2$s!%3$s!%4$s!%5$s", (knownN > 0) ? "," : StrUtils.empty(), uuid, name, plate, group));
                                break;
                            default:
                                knownList.append(String.format("%1$s%2$s!%3$s", (knownN > 0) ? "," : StrUtils.empty(), uuid, name));
                                break;
                        }
                        knownN++;
                    } else {
                        unknownList.append(String.format("%1$s%2$s", (unknownN > 0) ? "," : StrUtils.empty(), uuid));
                        unknownN++;
                    }
                }

                StringBuffer text = new StringBuffer();

                // The count covers both lists, and each list is added only when it is not empty.
                // For example, one known and one unknown device in mode 1 give
                // "n=2;fleet=A;unk=B", and no devices give "resp=ack;n=0".
                text.append(String.format("n=%1$d", knownN + unknownN));
                if (knownN > 0)
                    text.append(String.format(";%1$s", knownList.toString()));

                if (unknownN > 0)
                    text.append(String.format(";%1$s", unknownList.toString()));

                returnMsg = buildResponse(0, text.toString());
            }
            else
            {
                returnMsg = buildResponse(10, "text=Bluetooth busy. Try again later");
            }
        }
        else
        {
            returnMsg = buildResponse(24, "text=Discovery timedout.");
        }

        return returnMsg;
    }

    private String cmdDownloadNow()
    {
        // Only starts the download and acknowledges without waiting for it to finish.
        TPMGlobals.downloadAPDataNow();

        return buildResponse(0, StrUtils.empty());
    }

    private String cmdSendNow()
    {
        // Only requests that pending data be sent soon and acknowledges at once.
        TPMGlobals.sendPendingDataASAP();

        return buildResponse(0, StrUtils.empty());
    }

    /**
     * Returns one unsent count as "num=N". Type 0 is the total, 1 AVL records, 2 files, 3 events
     * and 4 pending events; an unknown type or missing state data gives 0, still acknowledged.
     */
    private String cmdGetUnsentNumber(String request)
    {
        int type = StrUtils.getParseValue(request, "type", 0);

        int unsentNumber = 0;

        HttpState httpState = new HttpState();
        HttpStateData httpStateData = httpState.getHttpStateData();
        if (httpStateData != null) {
            switch (type) {
                case 0:
                    unsentNumber = httpStateData.getTotalUnsent();
                    break;
                case 1:
                    unsentNumber = httpStateData.getUnsentAVLRecords();
                    break;
                case 2:
                    unsentNumber = httpStateData.getUnsentAPFiles();
                    break;
                case 3:
                    unsentNumber = httpStateData.getUnsentEvents();
                    break;
                case 4:
                    unsentNumber = httpStateData.getPendingEvents();
                    break;
            }
        }

        String text = String.format("num=%1$d", unsentNumber);
        return buildResponse(0, text);
    }

    /**
     * Records shipping text as an event: type 0 creates a manifest event, type 1 a route number
     * event. It accepts operational state 1 or 2 and needs non-empty text.
     */
    private String cmdShippingInfo(String request)
    {
        String returnMsg;

        AvlProcessorThread avlProcessor = AvlProcessorThread.getInstance();
        if (avlProcessor == null)
            return buildResponse(10, "text=Cannot fulfill the request a.t.m.");

        int crrState = avlProcessor.getOperationalState();

        // Unlike most commands here, state 2 is also accepted.
        if (crrState != 1 && crrState != 2)
            return buildResponse(3, "text=No logged in driver");

        int type = StrUtils.getParseValue(request, "type", 0);

        String text = StrUtils.getParseValue(request, "text", StrUtils.empty()).trim();
        // The type is validated before the text, so a bad type with missing text reports "Invalid
        // type".
        if (type != 0 && type != 1)
            return buildResponse(15, "text=Invalid type");

        if (!StrUtils.hasContent(text))
            return buildResponse(15, "text=Missing text");

        EventsLog eventsLog = TPMGlobals.getEventsLog();
        if (eventsLog == null)
            returnMsg = buildResponse(10, "text=Cannot fulfill the request a.t.m.");
        else
        {
            switch (type)
            {
                case 0:
                    EventUtils.createManifestEvent(eventsLog, text);
                    break;
                case 1:
                    // The route number event is created with 0L as its extra argument.
                    EventUtils.createRouteNumberEvent(eventsLog, text, 0L);
                    break;
            }

            returnMsg = buildResponse(0, StrUtils.empty());
        }

        return returnMsg;
    }

    /**
     * Asks the shell to connect to a fleet truck by address or name, then optionally waits up to
     * "wait" seconds for the Bluetooth indicator to reach state 1.
     */
    private String cmdTruck(String request)
    {
        String returnMsg = StrUtils.empty();

        String address = StrUtils.getParseValue(request, "addr", StrUtils.empty()).trim().toUpperCase(Locale.ROOT);

        if (StrUtils.isEmpty(address))
        {
            String name = StrUtils.getParseValue(request, "name", StrUtils.empty()).trim();
            // When addr is empty, the fleet lookup by name runs even when the name is also empty;
            // in that case the missing-address check below gives error 2.
            address = Fleet.getInstance().getTractorAddress(name);

            if (StrUtils.hasContent(name) && StrUtils.isEmpty(address))
            {
                String text = String.format("name=%1$s;text=Truck not in fleet", name);
                returnMsg = buildResponse(4, text);
                return returnMsg;
            }
        }

        // With the default of 0 the indicator is read once and the command does not wait.
        int maxWaitSeconds = StrUtils.getParseValue(request, "wait", 0);

        if (StrUtils.isEmpty(address))
            returnMsg = buildResponse(2, "text=Missing vehicle address or name");
        else
        {
            returnMsg = StrUtils.empty();

            Fleet fleet = Fleet.getInstance();
            // Only addresses known to the fleet are connected; others give error 4 with the
            // address echoed back.
            if (fleet.hasBdAddress(address))
            {
                //refuse connecting while there's a truck that was not post-trip inspected
                Vehicles vehicles = Vehicles.getInstance();

                // A truck that is still pre-trip inspected must be post-trip inspected before
                // switching, so the request is refused with error 12.
                if (vehicles != null &&  vehicles.isPreInspectionDone())
                    returnMsg = buildResponse(12, "text=POST-inspect existing truck first");
                else
                {
                    //ask the shell to connect to the new truck
                    synchronized (this)
                    {
                        if (m_shellApi == null)
                            return buildResponse(32, "text=Activity not available");
                        m_shellApi.startNewTruck(address);
                    }

                    //wait up to the requested seconds for the bluetooth connection
                    int indicatorBTState = SystemState.getIndicatorState(1);
                    float maxWait = maxWaitSeconds;
                    // Polls every 100 ms and subtracts 0.1 each time, so wait=5 allows about 50
                    // checks, roughly five seconds.
                    while (indicatorBTState != 1 && maxWait > 0) {
                        GenUtils.pause(100);
                        maxWait -= 0.1F;
                        indicatorBTState = SystemState.getIndicatorState(1);
                    }

                    // Bluetooth indicator state 1 is taken as connected; any other final state
                    // gives error 21 with the address.
                    if (indicatorBTState == 1)
                        returnMsg = buildResponse(0, StrUtils.empty());
                    else {
                        String text = String.format("addr=%1$s;text=Did not connect", address);
                        returnMsg = buildResponse(21, text);
                    }
                }
            }
            else {

                String text2 = String.format("addr=%1$s;text=Truck not in fleet", address);
                returnMsg = buildResponse(4, text2);
            }
        }

        return returnMsg;
    }

    /**
     * Formats every reply: code 0 gives "resp=ack;" followed by the message, even an empty one,
     * and any other code gives "resp=nack;err=N;" followed by the message, for example
     * "resp=nack;err=15;text=latitude".
     */
    private String buildResponse(int errorCode, String msg)
    {
        StringBuffer response = new StringBuffer();

        if (errorCode == 0)
            response.append(String.format("resp=ack;%1$s", msg));
        else
            response.append(String.format("resp=nack;err=%1$d;%2$s", errorCode, msg));

        return response.toString();
    }

    /**
     * Implemented by the shell side; startLogin has to end in a loginStatus call or cmdLogin keeps
     * waiting.
     */
    public interface iShellApi {
        void startLogin(String did, boolean show);
        void startNewTruck(String address);
        void exitApplication();
    }

    /**
     * Implemented by the module side; startLogout must end in logoutStatus, the four inspection
     * starts in inspectionStatus and startNewRemark in remarkStatus, while inspectionRestart is
     * not waited on.
     */
    public interface iModuleApi {
        void startLogout(boolean show);
        void startPreTripTractor(String address, int mode, int connectionType);
        void startPreTripTrailer(String name, int mode);
        void startPostTripTractor(int mode);
        void startPostTripTrailer(String name, int mode);
        void inspectionRestart(int mode);
        void startNewRemark(int eventID, String msg);
    }
}
