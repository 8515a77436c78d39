package com.BRADALOR.Lib;

import android.os.Environment;
import android.util.Log;

import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Static, process-wide log kept in memory as a bounded list; when persistent, each kept entry is
 * also mirrored as a text record in the store named by SFN_TPSYSLOG.
 */
public class SysLog {

	public static final String LOG_TAG = "TP3_SysLog";
	
	/**
	 * Oldest entry sits at index 0; add() trims from the front so the list never holds more than
	 * m_maxEntries items after an add.
	 */
	private static Vector<SysLogItem> m_data = new Vector<SysLogItem>();
	private static int m_maxEntries = 500;
	private static boolean m_enabled = true;
	private static boolean m_persistent = false;
	private static boolean m_dirty = false;
	private static boolean m_initialized = false;
	private static final String SFN_TPSYSLOG = "SysLog.data";
	
	private SysLog(){};
	
	public static final int SL_UNK = 0;
	public static final int SL_INF = 1;
	public static final int SL_EXC = 2;
	public static final int SL_ERR = 3;
	public static final int SL_DBG = 4;
	public static final int SL_ASR = 5;
	public static final int SL_PGS = 6;
	public static final int SL_STD = 7;
	
	/**
	 * Upper bound for valid types; SysLogItem.fromComponents maps anything outside SL_INF..SL_LAST
	 * to SL_UNK, so a new type must move this too.
	 */
	public static final int SL_LAST = SL_STD;
	
	public static void clear(){
		try{
			if(m_data != null)
				m_data.removeAllElements();
		}catch(Exception ex){
			System.err.println(ex.getMessage());
		}finally{
			// Runs even if removeAllElements throws, so the log always ends up as a fresh empty
			// list.
			m_data = new Vector<SysLogItem>();
		}
	}
	
	public static void remove(){
		// Deletes only the persisted copy; the in-memory entries stay until clear() is called.
		RecStoreUtils.deleteRecordstore(SFN_TPSYSLOG);
	}
	
	/**
	 * Runs once, on the first add, and wipes whatever is in memory at that point.
	 */
	private static void initializeSysLog(){
		clear();
		m_initialized = true;
	}
	
	public static int size(){
		return m_data.size();
	}
	
	/***
	 * Return the entry at the given index in the system log
	 * @param idx Zero-based index of the entry to return
	 * @return A LogItem (if valid index provided) - or null
	 */
	public static SysLogItem elementAt(int idx){
		SysLogItem ret = null;
		
		if(idx >= 0 && idx < m_data.size())
			ret = m_data.elementAt(idx);
		
		return ret;
	}
	
	/***
	 * Add a SysLogItem to the log
	 * The caller is responsible for ensuring that the timestamp is accurate
	 */
	private synchronized static void add(SysLogItem logItem){
		
        //If we're not initialized, get initialized and clear the in-memory log
        if (!m_initialized)
        {
            // The first add after start discards anything already in m_data, so entries held in
            // memory before the first add are lost.
            initializeSysLog();
        }

        // Every item is echoed to stderr, but SL_STD items are never kept, mirrored to logcat or
        // persisted.
        if(logItem != null){
	        try{
	            String sysText = "[TPLOG] " + getTypeString(logItem.getType()) + " " + logItem.getText();
	            System.err.println(sysText);
	
	            //Skip providing STD items to the log
	            if(logItem.getType() != SysLog.SL_STD){
	            	//Add the new item, and save it persistently - if required
		            m_data.addElement(logItem);
		            
		            //Mirror the item to the logcat interface too
		            Log.d(LOG_TAG, logItem.toString());
		
		            //Set dirty, add to persistence layer
		            m_dirty = true;
		
		            //If we're persistent, append the item to persistence
		            if(isPersistent()){
		                // Appending right away keeps the store in step with memory, so the log is
		                // not left dirty.
		                RecStoreUtils.appendToTextStorage(SFN_TPSYSLOG, logItem.toString());
		                m_dirty = false;
		            }
		
		            //Get rid of old items (if required)
		            while(m_data.size() > m_maxEntries){
		                m_data.removeElementAt(0);
		
		                //We need to get rid of the first entry from persistence too
		                if (isPersistent()){
		                	RecStoreUtils.deleteFirstTextRecord(SFN_TPSYSLOG);
		                }
		                    
		            }            
	            }
	        }catch(Exception ex){
	        	// Logging failures are swallowed so a logging call never throws into the caller.
	        	System.err.println(ex.getMessage());
	        }
        }
    }

    public static void add(int type, String text)
    {
    	// Null text is dropped silently rather than stored.
    	if(text != null)
    		add(new SysLogItem(type, text));
    }
    
    public static void add(String text)
    {
        // Single-argument overloads log at SL_DBG.
        add(SysLog.SL_DBG, text);
    }

	public static void add(String left, String right){
		add(SysLog.SL_DBG, left, right);
	}

    public static void add(int type, String left, String right)
    {
        add(type, left + ": " + right);
    }

    public static void add(int type, String left, int right) {
        add(type, left + ": " + right);
    }

    public static void add(int type, String left, long right)
    {
        add(type, left + ": " + right);
    }
    
    public static void add(int type, String left, float right)
    {
        add(type, left + ": " + right);
    }

    /**
     * Produces "src message"; falls back to toString() and then to "Exception" when the message is
     * empty.
     */
    public static void add(Exception ex, String src)
    {
    	if(ex != null){
	        StringBuffer desc = new StringBuffer(src);
	
	        try{
	        	String msg = ex.getMessage();  //May not be successful
	        	if(StrUtils.isEmpty(msg))
	        		msg = ex.toString();
	        	if(StrUtils.isEmpty(msg))
	        		msg = "Exception";
	        	
	            desc.append(" ");
	            desc.append(msg);
	        }catch(Exception e2){
	        	System.err.println(e2.getMessage());
	        }
	
	        add(SysLog.SL_EXC, desc.toString());
    	}
    }

    public static void assertNotNull(Object o, String src, String label){
        if (o == null){
        	SysLog.add(SysLog.SL_ASR, src + " " + label);
        }
    }

    /**
     * Each stored line goes through add(), so loading re-applies the entry limit; persistence is
     * suspended meanwhile so the lines are not appended to the store again.
     */
    public static void load(){
    	Vector<String> data = RecStoreUtils.readTextStorage(SFN_TPSYSLOG);
    	boolean wasPersistent = m_persistent;
    	m_persistent = false;
    	
        Enumeration<String> e = data.elements();
        while(e.hasMoreElements()){
        	String item = e.nextElement();
        	
        	// The first add here triggers initialization, which clears memory before the loaded
        	// entries go in.
        	add(new SysLogItem(item));
        }
        m_persistent = wasPersistent;
        
        //Make sure dirty is false (because we have just loaded from persistence
        m_dirty = false;
    }

    /**
     * Overwrites the store with the current in-memory list, one toString() line per entry.
     */
    public static void save(){
    	Vector<String> data = new Vector<String>();
    	
    	Enumeration<SysLogItem> e = m_data.elements();
    	while(e.hasMoreElements()){
    		SysLogItem item = e.nextElement();
    		data.addElement(item.toString());
    	}
    	
    	RecStoreUtils.writeTextStorage(SFN_TPSYSLOG, data);
        m_dirty = false;
    }

    /**
     * Unknown codes map to "UNK"; getTypeStringIndex is the reverse and maps unknown strings to
     * SL_UNK.
     */
    public static String getTypeString(int type){
        String ret = "UNK";
        switch(type){
            case SL_INF:
                ret = "INF";
                break;
            case SL_EXC:
                ret = "EXC";
                break;
            case SL_ERR:
                ret = "ERR";
                break;
            case SL_DBG:
                ret = "DBG";
                break;
            case SL_ASR:
                ret = "ASR";
                break;
            case SL_PGS:
                ret = "PGS";
                break;
            case SL_STD:
                ret = "STD";
                break;
        }
        
        return ret;
    }
    
    public static int getTypeStringIndex(String typeStr){
    	int ret = SL_UNK;
    	// typeStr must not be null; matching ignores case.
    	if(typeStr.equalsIgnoreCase("INF"))
    		ret = SL_INF;
    	else if(typeStr.equalsIgnoreCase("EXC"))
    		ret = SL_EXC;
    	else if(typeStr.equalsIgnoreCase("ERR"))
    		ret = SL_ERR;
    	else if(typeStr.equalsIgnoreCase("DBG"))
    		ret = SL_DBG;
    	else if(typeStr.equalsIgnoreCase("ASR"))
    		ret = SL_ASR;
    	else if(typeStr.equalsIgnoreCase("PGS"))
    		ret = SL_PGS;
    	else if(typeStr.equalsIgnoreCase("STD"))
    		ret = SL_STD;
    	
    	return ret;
    }

    public static boolean isEnabled(){
        return m_enabled;
    }

    public static void setEnabled(boolean value){
    	m_enabled = value;
    }

    public static boolean isPersistent(){
        return m_persistent;
    }

    public static void setPersistent(boolean value){
    	m_persistent = value;
    }

    public static int getMaxEntries(){
        return m_maxEntries;
    }

    /**
     * Clamped to 5..10000, so setMaxEntries(2) stores 5 and 20000 stores 10000.
     */
    public static void setMaxEntries(int value){
        m_maxEntries = value;
        if(m_maxEntries < 5)
            m_maxEntries = 5;
        else if (m_maxEntries > 10000)
            m_maxEntries = 10000;
    }

    public static boolean isDirty(){
        return m_dirty;
    }

    public static void setDirty(boolean value){
    	m_dirty = value;
    }

    public static String getStorageName(){
        return SFN_TPSYSLOG;
    }
    
    public static void appendLogToFile(String msg) {
        File logFile = new File(Environment.getDataDirectory(), "log.file");
        
        if (!logFile.exists()) {
          try {
            logFile.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        
        try {
          //BufferedWriter for performance, true to set append to file flag
          BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
          buf.append(msg);
          buf.newLine();
          buf.flush();
          buf.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
}
