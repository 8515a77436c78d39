/*
 * Holds the custom-remarks module's configuration as a CustomRemarks collection. setDefaults
 * builds six remarks with fixed IDs 1, 59, 60, 61, 62 and 0, each described by a "lbl#...!use#..."
 * string; two of them take their labels from Android string resources. initialize rebuilds these
 * defaults and then hands the whole input string to the collection. toInitString prefixes the
 * collection's text with "module=CREM;".
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Enumeration;
import java.util.Vector;

public class ModCRemarks implements iModuleConfig
{
	private CustomRemarks m_remarks;
	private boolean m_active;
	
	public ModCRemarks() {
		m_active = true;
		
		setDefaults();
	}
	
	public void setDefaults() {
		// A new collection is created on each call, so a reference obtained earlier from
		// getRemarks keeps pointing at the old one.
		m_remarks = new CustomRemarks();
		CustomRemark cr;
		cr  = new CustomRemark(1,
				String.format("lbl#%1$s!use#%2$d", TPMobileApp.getContext().getString(R.string.hos_remark_input), 2));
		m_remarks.add(cr);
		
		// IDs 59 to 62 get an empty label and a use value of 0.
		cr = new CustomRemark(59,
				String.format("lbl#!use#%1$d", 0));
		m_remarks.add(cr);
				
		cr = new CustomRemark(60,
				String.format("lbl#!use#%1$d", 0));
		m_remarks.add(cr);
		
		cr = new CustomRemark(61,
				String.format("lbl#!use#%1$d", 0));
		m_remarks.add(cr);
		
		cr = new CustomRemark(62,
				String.format("lbl#!use#%1$d", 0));
		m_remarks.add(cr);
			

		cr = new CustomRemark(0,
				String.format("lbl#%1$s!use#%2$d", TPMobileApp.getContext().getString(R.string.hos_remark_location), 2));
		m_remarks.add(cr);
	}
	
	public void initialize(String value) {
		setDefaults();
		
		if (!StrUtils.isEmpty(value)) {
			// The raw string is passed to CustomRemarks.add only after the defaults have been
			// rebuilt, so its entries are applied on top of the six defaults.
			m_remarks.add(value);
		}
	}
	
	public String toInitString() {
		StringBuffer sb = new StringBuffer();
		sb.append("module=CREM;");
		sb.append(m_remarks.toString());
		return sb.toString();
	}
	
	public Vector<String> getDiagStrings() {
		Vector<String> ret = new Vector<String>();
		
		try {
			ret.addElement("Active: " + StrUtils.bToYesNo(isActive()));
			ret.addElement("Count: " + m_remarks.getCount());
			// Each ID returned by getIDs is looked up again with get to print its remark; an
			// exception stops the listing, is logged, and the lines built so far are returned.
			Vector<Integer> v = m_remarks.getIDs();
			ret.addElement("IDs: " + v.size());
			Enumeration<Integer> e = v.elements();
			while (e.hasMoreElements()) {
				int id = e.nextElement().intValue();
				CustomRemark cr = m_remarks.get(id);
				ret.addElement(id + "-" + cr.toString());
			}
		}
		catch (Exception ex) {
			SysLog.add(ex, "ModCRemarks.getDiagStrings");
		}
		
		return ret;
	}
	
	// iModuleConfig interface
	public boolean isActive() {
		return m_active;
	}
	
	public void setActive(boolean value) {
		m_active = value;
	}
	
	public CustomRemarks getRemarks() {
		return m_remarks;
	}
	
}
