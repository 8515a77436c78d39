/*
 * Collects the AVLData records of one burst in arrival order and keeps running statistics about
 * them. These cover how many records had valid or invalid GPS, the last record with valid GPS, the
 * last odometer reading and the read and read-error counts. A connected flag is set to true by add
 * and by both read counters. Records are only appended or removed at the end, and the configured
 * maximum record count decides when the final record may get its clock correction.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import java.util.Vector;

public class AVLBurst {
    private static final int RECFREQ_SECS=5; //SECONDS BETWEEN GPS RECORDS

    private Vector<AVLData> m_burst=null;
    /**
     * Stays at RECFREQ_SECS here; getSamplingRate also maps 0 to it.
     */
    private int m_samplingRate=RECFREQ_SECS;
    private AVLData m_lastRecordWithValidGPS;
    private int m_numOfRecordsWithValidGPS;
    private int m_numOfRecordsWithInvalidGPS;
    private String m_rtSerialNo;
    private String m_bdAddr;
    private int m_totalRead;
    private int m_totalReadErrors;
    private boolean m_connected;
    private float m_lastOdometer;
    private int   m_checksumFailureCount;
    /**
     * Expected record count of a full burst; 0 until set.
     */
    private int	  m_AVLBurstMaxRecords;
    
	public AVLBurst(){
		clear();
	}
	
	private void clear(){
		m_burst= new Vector<AVLData>();
		m_samplingRate=RECFREQ_SECS;
		m_lastRecordWithValidGPS=null;
		m_numOfRecordsWithValidGPS=0;
		m_numOfRecordsWithInvalidGPS=0;
		m_totalReadErrors=0;
		m_totalRead=0;
		m_rtSerialNo="";
		m_bdAddr="";
		m_connected=false;
		m_lastOdometer=0f;
		m_checksumFailureCount=0;
		m_AVLBurstMaxRecords=0;
	}
	
	public int getCount(){
		return m_burst.size();
	}
	
	public AVLData elementAt(int i){
		// Out-of-range indexes, including any index on an empty burst, give null rather than
		// throwing.
		return  ( i >= 0 && i < m_burst.size()) ? 
			m_burst.elementAt(i) : null;
	}

	public AVLData firstElement(){
		return  elementAt(0);
	}
	
	public AVLData lastElement(){
		return  elementAt(m_burst.size()-1);
	}
	
	public boolean add(AVLData avl){
		boolean added=false;
		// Marked connected even when the record is rejected.
		setConnected(true);
		// Null or unparsed records are not stored and touch no counter.
		if ( (avl != null && avl.isParsedOk()) ){
			m_burst.addElement(avl);
			if (avl.hasValidGPS()){
				m_numOfRecordsWithValidGPS++;
				m_lastRecordWithValidGPS=avl;
			}
			else{
				m_numOfRecordsWithInvalidGPS++;
			}
			// Readings of 0.1 or below leave the last odometer unchanged.
			if (avl.getOdometer() > 0.1){
				m_lastOdometer=avl.getOdometer();
			}
			added=true;
		}
		return added;
	}
	
	public int removeLast(){
		// Only the vector shrinks; the GPS counters, the last valid GPS record and the odometer
		// keep their values.
		if (m_burst.size() > 0)
			m_burst.removeElementAt(m_burst.size()-1);
		return m_burst.size();
	}

	@Override
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("size="); sb.append(getCount());
		sb.append(";red="); sb.append(getTotalRead());
		sb.append(";err="); sb.append(getTotalReadErrors());
		sb.append(";ser="); sb.append(getRTSerialNo());
		sb.append(";bdaddr="); sb.append(getBdAddr());
		// ngps shows the invalid-GPS count.
		sb.append(";ngps="); sb.append(getNumOfRecordsWithInvalidGPS());
		return sb.toString();
	}
	
	public String getRTSerialNo(){
		return m_rtSerialNo;
	}
	
	public void setRTSerialNo(String value){
		m_rtSerialNo=value;
	}

	public String getBdAddr(){
		return m_bdAddr;
	}
	
	public void setBdAddr(String value){
		m_bdAddr=value;
	}

	public int getNumOfRecordsWithValidGPS(){
		return m_numOfRecordsWithValidGPS;
	}

	public int getNumOfRecordsWithInvalidGPS(){
		return m_numOfRecordsWithInvalidGPS;
	}
	
	public AVLData lastElementWithValidGPS(){
		return m_lastRecordWithValidGPS;
	}
	
	public void incrementTotalRead(){
		setConnected(true);
		m_totalRead++;
	}
	
	public int getTotalRead(){
		return m_totalRead;
	}

	public void incrementTotalReadErrors(){
		setConnected(true);
		m_totalReadErrors++;
	}

	public int getTotalReadErrors(){
		return m_totalReadErrors;
	}
	
	public int getSamplingRate(){
		return m_samplingRate == 0 ? RECFREQ_SECS : m_samplingRate;
	}
	
	public boolean getConnected(){
		return m_connected;
	}
	
	public void setConnected(boolean value){
		m_connected=value;
	}
	
	public float getLastOdometer(){
		return m_lastOdometer;
	}
	
	public int getChecksumFailureCount(){
		return m_checksumFailureCount;
	}
	
	public void setChecksumFailureCount(int value){
		m_checksumFailureCount=value;
	}

	public int getMaxAVLBurstRecords(){
		return m_AVLBurstMaxRecords;
	}
	
	public void setMaxAVLBurstRecords(int value){
		m_AVLBurstMaxRecords=value;
	}
	
	public void AdjustCorrectionFix(DTDateTime mobileDateTime, int adjustClockMethod)
	{
		// Only adjust the last element if the full AVL burst has been received
		if(getCount() == getMaxAVLBurstRecords() && lastElement() != null)
		{
			// With the default maximum of 0, an empty burst passes the count test, but
			// lastElement() is null, so nothing is adjusted.
			lastElement().AdjustCorrectionFix(mobileDateTime, adjustClockMethod);			
		}
	}

}
