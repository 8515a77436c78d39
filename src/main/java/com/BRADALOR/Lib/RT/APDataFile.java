/*
 * Holds one stored data file as a type code, a raw byte payload and a timestamp, and maps these to
 * and from a storage name made of a prefix, twelve timestamp digits and ".ftp". A file is built
 * either from explicit parts or by parsing a stored name, which gives its type from the prefix and
 * its timestamp from the digits after "Data". Static tables give each type a name prefix, a header
 * size and a record size, which the storage code uses to split payloads on record boundaries.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

public class APDataFile {
	public static final int FTYPE_FMDATA=1;
	public static final int FTYPE_ENGDATA=2;
	public static final int FTYPE_EVENTDATA=3;
	/**
	 * Fallback type for names with no known prefix; files of this or any other unlisted type get
	 * the "MSCData" prefix.
	 */
	public static final int FTYPE_OTHERDATA=9;
	public static final int FTYPE_DBGDATA=10;
	public static final int FTYPE_SYSLOGDATA=11;
	
	private int m_fileType;
	private byte[] m_data;
	private DTDateTime m_timestamp;
	
	public APDataFile(int fileType, byte[] data, DTDateTime timestamp){
		m_fileType=fileType;
		m_data=data;
		m_timestamp = timestamp;
	}

	public APDataFile(String fileName, byte[] data){
		m_fileType=getFileType(fileName);
		m_data=data;
		
		// Twelve digits must follow "Data": two each for year, month, day, hour, minute and
		// second, with the year taken as 2000 plus its two digits; shorter names fall back to a
		// default DTDateTime.
		int pos=fileName.indexOf("Data");
		if (pos >=0 && fileName.length() >= pos+4+12){
			pos += 4;
			int year = 2000 + StrUtils.toInt(fileName.substring(pos,pos+2),0);
			pos += 2;
			int month = StrUtils.toInt(fileName.substring(pos,pos+2),0);
			pos += 2;
			int day = StrUtils.toInt(fileName.substring(pos,pos+2),0);
			pos += 2;
			int hour =  StrUtils.toInt(fileName.substring(pos,pos+2),0);
			pos += 2;
			int minute = StrUtils.toInt(fileName.substring(pos,pos+2),0);
			pos += 2;
			int second = StrUtils.toInt(fileName.substring(pos,pos+2),0);
			pos += 2;
			m_timestamp = new DTDateTime(year,month,day,hour,minute,second);
			}
		else{
			m_timestamp = new DTDateTime();
		}
	}
	
	public String getFileName(){
		String fileName=getFilePrefix(m_fileType);
		// Every prefix ends in "Data", so the name-parsing constructor can find these digits
		// again.
		fileName=fileName + m_timestamp.toString("yyMMddhhmmss");
		fileName=fileName+".ftp";
		return fileName;
	}
	
	public int getFileType(){
		return m_fileType;
	}
	
	private void setFileType(int value){
		m_fileType=value;
	}

	public byte[] getData(){
		return m_data;
	}

	private void setData(byte[] value){
		m_data=value;
	}

	public DTDateTime getTimestamp(){
		return m_timestamp;
	}
	
	private void setTimestamp(DTDateTime value){
		m_timestamp=value;
	}

	public int getSize(){
		int ret=0;
		if (m_data != null){
			ret=m_data.length;
		}
		return ret;
	}

	public int getHeaderSize(){
		return getHeaderSize(m_fileType);
	}

	public int getRecordSize(){
		return getRecordSize(m_fileType);
	}
	
	public static String getFilePrefix(int dataType){
		String ret="MSCData";
		switch(dataType){
			case FTYPE_FMDATA: { ret="FMData"; break; }
			case FTYPE_ENGDATA: { ret="ENGData"; break;}
			case FTYPE_EVENTDATA: { ret="EVData"; break;}
			case FTYPE_DBGDATA: { ret="DBGData"; break;}
			case FTYPE_SYSLOGDATA: { ret="SLData"; break;}
		}
		return ret;
	}

	
	public static int getFileType(String fileName){
		// No prefix is the start of another, so the order of checks does not matter; unmatched
		// names give FTYPE_OTHERDATA (9).
		int ret=9;
		String s = fileName.toUpperCase();
		if( s.startsWith("FMDATA")){
			ret=FTYPE_FMDATA;
		}
		else if( s.startsWith("ENGDATA")){
			ret=FTYPE_ENGDATA;
		}
		else if( s.startsWith("EVDATA")){
			ret=FTYPE_EVENTDATA;
		}
		else if( s.startsWith("SLDATA")){
			ret=FTYPE_SYSLOGDATA;
		}
		else if( s.startsWith("DBGDATA")){
			ret=FTYPE_DBGDATA;
		}
		return ret;
	}

	public static int getHeaderSize(int dataType){
		// Every type uses the same 15-byte header.
		return 15;
	}
	
	public static int getRecordSize(int dataType){
		// Record sizes in bytes; unknown types use 100.
		int ret=100;
		switch(dataType){
			case FTYPE_FMDATA: { ret=28; break; }
			case FTYPE_ENGDATA: { ret=56; break;}
			case FTYPE_EVENTDATA: { ret=20; break;}
			case FTYPE_DBGDATA: { ret=100; break;}
			case FTYPE_SYSLOGDATA: { ret=100; break;}
		}
		return ret;
	}
}
