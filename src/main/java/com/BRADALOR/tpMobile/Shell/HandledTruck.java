/*
 * Pairs a changeable name with a timestamp that starts as a DTDateTime built by its no-argument
 * constructor when the object is created.
 */
package com.BRADALOR.tpMobile.Shell;

import com.BRADALOR.Lib.DateTime.DTDateTime;

public class HandledTruck {
	private String  m_name;
	private DTDateTime m_timestamp = new DTDateTime();
	
	public HandledTruck(String name) {
		m_name = name;
	}
	
	public DTDateTime getTimestamp() {
		return(m_timestamp);
	}
	
	public void setTimestamp(DTDateTime value) {
		m_timestamp = value;
	}
	
	public String getName() {
		return(m_name);
	}
	
	public void setName(String value) {
		m_name = value;
	}
	
}
