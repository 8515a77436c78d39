package com.BRADALOR.Lib;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

/**
 * Static status board for five indicators; each state holds only within its expiry window after
 * the last report.
 */
public class SystemState {

    public static final int SYSSTATE_UNK = -1;      //Unknown, can't tell
    public static final int SYSSTATE_ERR = 0;       //Error, not connected, no good
    public static final int SYSSTATE_OK = 1;        //OK and functional
    public static final int SYSSTATE_INUSE = 2;     //OK and in use, potentially not functional for primary purpose
    public static final int SYSSTATE_WARN = 3;      //OK, but with a reason to look

    //Indicator indexes
    public static final int INDICATOR_NET = 0;  //Network connection state
    public static final int INDICATOR_BT = 1;   //Bluetooth connection state
    public static final int INDICATOR_GPS = 2;  //GPS state
    public static final int INDICATOR_ECM = 3;  //ECM state
    public static final int INDICATOR_DL = 4;   //Data Log state

    //Information about the timestamp of the last establish connection for the indicator, along with the
    //state as of that time
    private static DTDateTime m_lastNETConnection = null;
    private static DTDateTime m_lastBTConnection = null;
    private static DTDateTime m_lastECMConnection = null;
    private static DTDateTime m_lastGPSConnection = null;
    private static DTDateTime m_lastDLConnection = null;
    /**
     * Stored and returned only; nothing else in this class reads it.
     */
    private static boolean m_networkAllowed = true;

    //Information as of the last established connection
    private static int m_stateNET = SYSSTATE_UNK;
    private static int m_stateBT = SYSSTATE_UNK;
    private static int m_stateGPS = SYSSTATE_UNK;
    private static int m_stateECM = SYSSTATE_UNK;
    private static int m_stateDL = SYSSTATE_UNK;

    //Expiry values in minutes: after this long without a new connection the state no longer applies
    private static int m_expiryNET = 10;
    private static int m_expiryBT = 10;
    private static int m_expiryGPS = 10;
    private static int m_expiryECM = 10;
    private static int m_expiryDL = 125;
    private static int m_timeoutDL = 15;   //Timeout for the DL state (had been ok, but no DL in this long so degrade back to unknown

    //------- Getters / setters ----------
    public static int getIndicatorState(int index){
        // An index outside INDICATOR_NET..INDICATOR_DL reports SYSSTATE_UNK.
        int ret = SystemState.SYSSTATE_UNK;

        switch(index)
        {
            case INDICATOR_NET:
                ret = getStateNET();
                break;
            case INDICATOR_BT:
                ret = getStateBT();
                break;
            case INDICATOR_GPS:
                ret = getStateGPS();
                break;
            case INDICATOR_ECM:
                ret = getStateECM();
                break;
            case INDICATOR_DL:
                ret = getStateDL();
                break;
        }
        
        return ret;
    }

    public static String getStateLabel(int state){
        String ret;

        switch(state)
        {
            case SYSSTATE_ERR:
                ret = TPMobileApp.getContext().getString(R.string.system_state_err);
                break;
            case SYSSTATE_OK:
                ret = TPMobileApp.getContext().getString(R.string.system_state_ok);
                break;
            case SYSSTATE_INUSE:
                ret = TPMobileApp.getContext().getString(R.string.system_state_inuse);
                break;
            case SYSSTATE_WARN:
                ret = TPMobileApp.getContext().getString(R.string.system_state_warn);
                break;
            default:
                ret = TPMobileApp.getContext().getString(R.string.system_state_default);
                break;
        }

        return ret;
    }

    public static int getExpiryNET(){
        return m_expiryNET;
    }

    public static void setExpiryNET(int minutes){
        m_expiryNET = minutes;
    }

    public static int getExpiryBT(){
        return m_expiryBT;
    }

    public static void setExpiryBT(int minutes){
        m_expiryBT = minutes;
    }

    public static int getExpiryGPS(){
        return m_expiryGPS;
    }

    public static void setExpiryGPS(int minutes){
        m_expiryGPS = minutes;
    }

    public static int getExpiryECM(){
        return m_expiryECM;
    }

    public static void setExpiryECM(int minutes){
        m_expiryECM = minutes;
    }

    public static int getExpiryDL(){
        return m_expiryDL;
    }

    public static void setExpiryDL(int minutes){
        m_expiryDL = minutes;
    }
    
    public static int getTimeoutDL(){
        return m_timeoutDL;
    }

    public static void setTimeoutDL(int minutes){
        m_timeoutDL = minutes;
    }
    //-------- Network (Passive / Active) ----------
    public static void netConnected(boolean value){
        m_lastNETConnection = new DTDateTime();
        m_stateNET = (value ? SYSSTATE_OK : SYSSTATE_ERR);
    }

    private static int getStateNET(){
        int ret = SYSSTATE_UNK;

        if(m_lastNETConnection != null){
            DTTimeSpan ts = new DTTimeSpan(m_lastNETConnection);
            // A state older than the NET expiry decays back to unknown; for example, with expiry
            // 10, a report 11 minutes old reads as UNK.
            if (ts.getTotalMinutes() <= getExpiryNET()){
                ret = m_stateNET;
            }
        }

        return ret;
    }

    //------- Bluetooth (Passive / Active) -------
    public static void btConnected(boolean value){
        m_lastBTConnection = DTDateTime.now();
        m_stateBT = (value ? SYSSTATE_OK : SYSSTATE_ERR);
    }

    /**
     * Clears DL as well as BT, GPS and ECM; resetRTState leaves DL alone.
     */
    public static void resetBTState(){
        m_lastBTConnection = null;
        m_stateBT = SYSSTATE_UNK;

        m_lastECMConnection = null;
        m_stateECM = SYSSTATE_UNK;

        m_lastGPSConnection = null;
        m_stateGPS = SYSSTATE_UNK;
        
        m_lastDLConnection = null;
        m_stateDL = SYSSTATE_UNK;
    }
    
    public static void resetDLState(){
		m_lastDLConnection = null;
		m_stateDL = SYSSTATE_UNK;    	
    }
    
    public static void resetRTState(){
    	//Clear BT, GPS and ECM states (but do not reset Data Logger)
		m_lastBTConnection = null;
		m_stateBT = SYSSTATE_UNK;
		
		m_lastGPSConnection = null;
		m_stateGPS = SYSSTATE_UNK;
		
		m_lastECMConnection = null;
		m_stateECM = SYSSTATE_UNK;    	
    }

    private static int getStateBT(){
        int ret = SYSSTATE_UNK;

        if (m_lastBTConnection == null){
            ret = SYSSTATE_UNK;
        }else{
        	DTTimeSpan ts = new DTTimeSpan(m_lastBTConnection);
            // Unlike the other indicators, an expired BT state reads as ERR, not UNK.
            if (ts.getTotalMinutes() > getExpiryBT())
            	ret = SYSSTATE_ERR;
            else
            	ret = m_stateBT;
        }
        
        return ret;
    }

    //------ GPS/ECM (Passive Only) -------
    public static void avlBurstObtained(AVLBurst avlBurst){
    	try{
	        // Both timestamps refresh even for a null or empty burst, so an empty burst still
	        // counts as a fresh report of ERR.
	        m_lastECMConnection = new DTDateTime();
	        m_lastGPSConnection = new DTDateTime();
	
	        if (avlBurst == null || avlBurst.getCount() <= 0){
	            m_stateECM = SYSSTATE_ERR;
	            m_stateGPS = SYSSTATE_ERR;
	        }else{
	            AVLData val = avlBurst.lastElement();
	            if (val != null)
	                m_stateECM = val.hasEcm() ? SYSSTATE_OK : SYSSTATE_ERR;
	            else
	                m_stateECM = SYSSTATE_ERR;
	
	            // GPS is OK if any element has a valid fix, while ECM looks at the last element
	            // only.
	            AVLData val2 = avlBurst.lastElementWithValidGPS();
	            m_stateGPS = (val2 == null ? SYSSTATE_ERR : SYSSTATE_OK);
	        }
    	}catch (Exception ex){
    		SysLog.add(ex, "avlBurstObtained");
    	}
    }
    
    public static void avlDataObtained(AVLData avlData){
    	try{
    		if(avlData != null){
    			m_lastECMConnection = new DTDateTime();
    	        m_lastGPSConnection = new DTDateTime();
    	        
    	        m_stateECM = (avlData.hasEcm() ? SYSSTATE_OK : SYSSTATE_ERR);
    	        m_stateGPS = (avlData.hasValidGPS() ? SYSSTATE_OK : SYSSTATE_ERR);
    		}else{
    			m_stateECM = SYSSTATE_ERR;
    	        m_stateGPS = SYSSTATE_ERR;    			
    		}
    	}catch (Exception ex){
    		SysLog.add(ex, "avlDataObtained");
    	}
    }

    private static int getStateGPS(){
        int ret = SYSSTATE_UNK;

        if(m_lastGPSConnection != null)
        {
            DTTimeSpan ts = new DTTimeSpan(m_lastGPSConnection);
            if (ts.getTotalMinutes() <= getExpiryGPS()){
                ret = m_stateGPS;
            }
        }

        return ret;
    }

    private static int getStateECM(){
        int ret = SYSSTATE_UNK;

        if(m_lastECMConnection != null){
            DTTimeSpan ts = new DTTimeSpan(m_lastECMConnection);
            if(ts.getTotalMinutes() <= getExpiryECM()){
                ret = m_stateECM;
            }
        }

        return ret;
    }

    //--------- Data Log (Passive / Active) ---------
    //Basically passive, but let's adjust if the database is not empty as well.

    public static void dlConnected(boolean value){
        m_lastDLConnection = new DTDateTime();
        m_stateDL = (value ? SYSSTATE_OK : SYSSTATE_ERR);
    }

    /**
     * This getter changes m_stateDL, so reading it, even from toString or diagnostics, advances
     * the state.
     */
    private static int getStateDL(){

        // Pending stored data forces WARN over everything else, even with no connection yet.
        if (APDataStorage.getDataCount(false) > 0){
            //Set the state to data backup in progress
            m_stateDL = SYSSTATE_WARN;
        }else if (m_lastDLConnection == null){
            //No DL connection yet, so the state is unknown
            m_stateDL = SYSSTATE_UNK;
        }else if (m_stateDL == SYSSTATE_WARN){
        	//Set the state to successful (just because we have come through a warning state)
        	m_stateDL = SYSSTATE_OK;
        }else{
        	//Check last DL connection timestamp, compare to Expiry Interval, set as appropriate (with consideration for timeout interval
            DTTimeSpan ts = new DTTimeSpan(m_lastDLConnection);
            // With defaults, older than 125 minutes gives ERR; an OK state between 16 and 125
            // minutes old drops to UNK. A timeout of 0 or less turns that drop off.
            if(ts.getTotalMinutes() > getExpiryDL()){
                //Set the state to error, too long a gap from the most recent successful connection
                m_stateDL = SYSSTATE_ERR;
            }else if(m_stateDL == SYSSTATE_OK && (getTimeoutDL() > 0) && (ts.getTotalMinutes() > getTimeoutDL())){
            	//We've been in a good state for too long without a new DL connection
        		m_stateDL = SYSSTATE_UNK;
            }
        }

        return m_stateDL;
    }

    //-------- State Management -----------
    public static boolean isNetworkAllowed() {
      return m_networkAllowed;
    }
    
    public static void setNetworkAllowed(boolean allowed){
        m_networkAllowed = allowed;
    }

    /**
     * Instance method although all state is static; the output is "NET/BT/GPS/ECM/DL" as numeric
     * codes.
     */
    public String toString(){
        return "" + getStateNET() + "/" + getStateBT() + "/" + getStateGPS() + "/" + getStateECM() +"/" + getStateDL();
    }

    public static Vector<String> getDiagStrings(){
        Vector<String> ret = new Vector<String>();

        //== NET ==
        ret.addElement("== NET ==");
        ret.addElement( getStateString(getStateNET()));
        ret.addElement( getExpiryString(getExpiryNET()));
        ret.addElement( getAgeString(m_lastNETConnection));

        //== BT ==
        ret.addElement("== BT ==");
        ret.addElement(getStateString(getStateBT()));
        ret.addElement(getExpiryString(getExpiryBT()));
        ret.addElement(getAgeString(m_lastBTConnection));

        //== GPS ==
        ret.addElement("== GPS ==");
        ret.addElement( getStateString(getStateGPS()));
        ret.addElement( getExpiryString(getExpiryGPS()));
        ret.addElement( getAgeString(m_lastGPSConnection));

        //== ECM ==
        ret.addElement("== ECM ==");
        ret.addElement( getStateString(getStateECM()));
        ret.addElement( getExpiryString(getExpiryECM()));
        ret.addElement( getAgeString(m_lastECMConnection));

        //== DL ==
        ret.addElement("== DL ==");
        ret.addElement( getStateString(getStateDL()));
        ret.addElement( getExpiryString(getExpiryDL()));
        ret.addElement( getAgeString(m_lastDLConnection));
        
        return ret;
    }

    private static String getStateString(int state){
        return "State: " + getStateLabel(state) + " (" + state + ")";
    }

    private static String getExpiryString(int expiry){
        return "Expiry: " + expiry + " min";
    }

    private static String getAgeString(DTDateTime last){
        String ret;
        if(last == null){
            ret = "never";
        }else{
        	DTTimeSpan ts = new DTTimeSpan(last);
            // The value is passed in seconds to secondsToPretty, which formats it.
            ret = StrUtils.secondsToPretty(ts.getTotalSeconds()) + " s. ago";
        }
        
        return "Last test: " + ret;
    }
}
