/*
 * Mutable record of one HTTP exchange: the message sent, whether a connection was made, the HTTP
 * status, an error code and message, and the response content. copyFrom overwrites every field
 * from another instance and does nothing when given null. The string getters pass their values
 * through StrUtils.notNullStr, and setErrorMessage also does so on write.
 */
package com.BRADALOR.Lib.Http;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

public class HttpNetResults {
	private String m_sentMessage = "";
	private boolean m_connected = false;
	private int m_httpStatus = 0;
	private int m_errorCode = 0;
	private String m_errorMessage = "";
	private String m_content = "";

	/**
	 * Copies the references field by field. The String fields are immutable, so afterwards the two
	 * instances share no mutable state.
	 */
	public void copyFrom(HttpNetResults r) {
		if (r != null) {
			try {
				this.m_sentMessage 	= r.m_sentMessage;
				this.m_connected 	= r.m_connected;
				this.m_httpStatus 	= r.m_httpStatus;
				this.m_errorCode 	= r.m_errorCode;
				this.m_errorMessage = r.m_errorMessage;
				this.m_content 		= r.m_content;
			} catch (Exception ex) {
				SysLog.add(ex, "HttpNetResults.copyFrom");
			}
		}
	}
	
	public boolean isConnected() { return this.m_connected; }
	public void setConnected(boolean value) { this.m_connected = value; }
	
	public String getSentMessage() { return StrUtils.notNullStr(m_sentMessage); }
	public void setSentMessage(String value) { this.m_sentMessage = value; }

	public String getContent() { return StrUtils.notNullStr(m_content); }
	public void setContent(String value) { this.m_content = value; }
	
	public int getErrorCode() { return this.m_errorCode; }
	public void setErrorCode(int value) { this.m_errorCode = value; }
	
	public int getHttpStatus() { return this.m_httpStatus; }
	public void setHttpStatus(int value) { this.m_httpStatus = value; }
	
	public String getErrorMessage() { return StrUtils.notNullStr(m_errorMessage); }
	public void setErrorMessage(String value) { this.m_errorMessage = StrUtils.notNullStr(value); }
} //HttpNetResults
