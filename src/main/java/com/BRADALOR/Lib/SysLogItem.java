/*
 * Holds one log entry, a type code, a timestamp and a text, and turns it into or out of a line of
 * the form type;timestamp;text. SysLog writes entries to its store as such lines with toString and
 * reads them back through the single-string constructor. Type codes outside the known range are
 * kept as unknown.
 */
package com.BRADALOR.Lib;

import com.BRADALOR.Lib.DateTime.DTDateTime;

public class SysLogItem {

    private DTDateTime m_timestamp;
    private int m_type;
    private String m_text;

    public SysLogItem(int type, DTDateTime timestamp, String text){
        fromComponents(type, text, timestamp);
    }

    public SysLogItem(int type, String text){
        fromComponents(type, text, new DTDateTime());
    }
    
    public SysLogItem(String text){
        fromString(text);
    }

    public void clear(){
        m_type = SysLog.SL_UNK;
        m_text = "";
        m_timestamp = new DTDateTime(0L);
    }
    
    /**
     * Uses the universal timestamp form, so this is the line SysLog writes to its store and later
     * hands back to fromString.
     */
    public String toString(){
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append(SysLog.getTypeString(m_type));
    	sb.append(';');
    	sb.append(m_timestamp.toUniversalString());
    	sb.append(';');
    	sb.append(m_text);
    	
    	return sb.toString();
    }
    
    public String toString(String dateFmt){
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append(SysLog.getTypeString(m_type));
    	sb.append(';');
    	sb.append(m_timestamp.toString(dateFmt));
    	sb.append(';');
    	sb.append(m_text);
    	
    	return sb.toString();
    }

    /**
     * Splits on the first two semicolons only, so "ERR;t;a;b" gives type ERR and text "a;b"; an
     * empty type field, a missing second semicolon or any parse exception leaves the cleared
     * values.
     */
    public void fromString(String data){
        clear();

        try{
            int pos1 = data.indexOf(";");
            if(pos1 > 0){
                int pos2 = data.indexOf(";", pos1 + 1);
                if (pos2 >= 0){
                    int type = SysLog.getTypeStringIndex(StrUtils.left(data, pos1));
                    String sDate = data.substring(pos1 + 1, pos2);
                    DTDateTime dtTest = new DTDateTime(sDate);
                    String sBody = data.substring(pos2 + 1);

                    fromComponents(type, sBody, dtTest);
                }
            }
        }catch(Exception ex){
        	System.err.println(ex.getMessage());
        }
    }

    /**
     * Only SL_INF to SL_LAST are kept, so 0 or 8 become SL_UNK.
     */
    public void fromComponents(int type, String text, DTDateTime timestamp){
        if ((type >= SysLog.SL_INF) && (type <= SysLog.SL_LAST)){
            m_type = type;
        }else{
            m_type = SysLog.SL_UNK;
        }
        
        m_timestamp = timestamp;
        m_text = text;
    }

    public DTDateTime getTimestamp(){
        return m_timestamp;
    }

    public void setTimestamp(DTDateTime value){
    	m_timestamp = value;
    }

    public int getType(){
        return m_type;
    }

    public void setType(int value){
        m_type = value;
    }

    public String getText(){
        return m_text;
    }

    public void setText(String value){
    	m_text = value;
    }
}
