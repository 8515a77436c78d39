/*
 * Keeps one shared set of per-module configuration objects. The private constructor creates them
 * once, and callers reach them through getInstance. initialize resets every module to its defaults
 * and leaves only the shell active. It then walks the lines, activating each module a line names
 * in its "module" value and passing that line to it. getDiagStrings and toInitStrings read the
 * same objects back: the first reports every module, and the second writes lines only for active
 * modules, with the HOS rules written alongside HOS.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class manages the modules' configurations
 */
public class Config 
{
	/**
	 * Created lazily by getInstance and null until the first call.
	 */
	private static Config m_instance = null;

	// module config objects	
	public ModShell					Shell;		// shell/core module
	public ModHOS					HOS;		// HOS module
	public ModHOSRules				HOSRules;
	public ModRealTime				RealTime;
	public ModAccessPoint			AccessPoint;
	public ModKeypad				Keypad;
	public ModCRemarks				CRemarks;
	public ModSMS					SMS;
	public ModTripSchedule			TripSchedule;	
	
	/**
	 * Private, so the only way to get an instance is getInstance; the module objects built here
	 * are reused by every later initialize.
	 */
	private Config()
	{
		// create module config objects
		Shell = new ModShell();
		HOS = new ModHOS();
		HOSRules = new ModHOSRules();
		RealTime = new ModRealTime();
		AccessPoint = new ModAccessPoint();
		Keypad = new ModKeypad();
		CRemarks = new ModCRemarks();
		SMS = new ModSMS();
		TripSchedule = new ModTripSchedule();
	}
	
	/**
	 * Calls each module's setDefaults in a fixed order; initialize relies on it to clear values
	 * left by an earlier load.
	 */
	public void setDefaults()
	{
		Shell.setDefaults();
		HOS.setDefaults();
		HOSRules.setDefaults();
		RealTime.setDefaults();
		AccessPoint.setDefaults();
		Keypad.setDefaults();
		CRemarks.setDefaults();
		SMS.setDefaults();
		TripSchedule.setDefaults();
	}
	
	/**
	 * Synchronized so two threads making the first call at the same time cannot each build a
	 * separate Config.
	 */
	public static synchronized Config getInstance()
	{
		if (m_instance == null)
			m_instance = new Config();
		return m_instance;
	}
	
	/**
	 * initialize module configurations from initialization lines
	 * @param lines	the resource text containing module configuration parameters
	 */
	public void initialize(Vector<String> lines)
	{
		// Defaults come first, so a setting that no line supplies falls back instead of keeping a
		// value from an earlier initialize.
		setDefaults();
		
		// activate the shell module
		Shell.setActive(true);
		
		// deactivate all modules by default
		HOS.setActive(false);
		HOSRules.setActive(false);
		RealTime.setActive(false);
		AccessPoint.setActive(false);
		Keypad.setActive(false);
		CRemarks.setActive(false);
		SMS.setActive(false);
		TripSchedule.setActive(false);
		
		// With null lines the result is all defaults, with only the shell active.
		if (lines != null)
		{
			Enumeration<String> e = lines.elements();
			while (e.hasMoreElements())
			{
				String line = e.nextElement();
				// A line with no module value comes back empty and is skipped.
				String modName = StrUtils.getParseValue(line, "module", "");
				if (!StrUtils.isEmpty(modName))
				{
					// Upper-casing makes the match case-insensitive, so "hos" and "Hos" both
					// select HOS. A name such as "GPS" matches no branch and its line is ignored.
					modName = modName.toUpperCase();
					if (modName.equals("SHELL"))
					{
						// The shell was already activated above, so only its settings are applied
						// here.
						Shell.initialize(line);
					}
					else if (modName.equals("HOS"))
					{
						// Each matching line activates and initializes again, so if two lines name
						// the same module, the later line is applied after the earlier one.
						HOS.setActive(true);
						HOS.initialize(line);
					}
					else if (modName.equals("HOS_RULE"))
					{
						HOSRules.setActive(true);
						HOSRules.initialize(line);
					}
					else if (modName.equals("RT"))
					{
						RealTime.setActive(true);
						RealTime.initialize(line);
					}
					else if (modName.equals("AP"))
					{
						AccessPoint.setActive(true);
						AccessPoint.initialize(line);
					}
					else if (modName.equals("KEYPAD"))
					{
						Keypad.setActive(true);
						Keypad.initialize(line);
					}
					else if (modName.equals("CREM"))
					{
						CRemarks.setActive(true);
						CRemarks.initialize(line);
					}
					else if (modName.equals("SMS"))
					{
						SMS.setActive(true);
						SMS.initialize(line);
					}
					else if (modName.equals("TRIPS"))
					{
						TripSchedule.setActive(true);
						TripSchedule.initialize(line);
					}
				}
			}
		}
	}
	
	/**
	 * @param list		the list to which the strings will be added
	 * @param title		the title to add
	 * @param module	the module for which to get the strings
	 */
	private void addDiagStrings(Vector<String> list, String title, iModuleConfig module)
	{
		// Each block is a header, then the module's own lines or "Inactive", then a blank
		// separator line.
		list.addElement("== Module " + title + " ==");
		if (module.isActive())
			StrUtils.addToVector(list, module.getDiagStrings());
		else 
			list.addElement("Inactive");
		list.addElement("");
	}
	
	public Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();
		
		// Reads through getInstance rather than this. The report order differs from the field
		// order, with RealTime before HOS and HOS Rules after Keypad.
		addDiagStrings(ret, "Shell", getInstance().Shell);
		addDiagStrings(ret, "RealTime", getInstance().RealTime);
		addDiagStrings(ret, "HOS", getInstance().HOS);		
		addDiagStrings(ret, "Access Point", getInstance().AccessPoint);
		addDiagStrings(ret, "Keypad", getInstance().Keypad);
		addDiagStrings(ret, "HOS Rules", getInstance().HOSRules);
		addDiagStrings(ret, "CREM", getInstance().CRemarks);
		addDiagStrings(ret, "SMS", getInstance().SMS);
		addDiagStrings(ret, "TRIPS", getInstance().TripSchedule);
		
		return ret;
	}
	
	private static void addStringsToVector(Vector<String> v, String line)
	{
		// A module's init string may span several lines. Each line is trimmed and blank ones are
		// dropped, so "a\n \nb" adds two entries.
		String[] sa = StrUtils.split(line, '\n');
		if (sa != null && sa.length > 0)
		{
			for (int i=0; i<sa.length; i++)
			{
				String str = StrUtils.trimAll(sa[i]);
				if (!StrUtils.isEmpty(str))
					v.addElement(str);
			}
		}
	}
	
	public Vector<String> toInitStrings()
	{
		Vector<String> lines = new Vector<String>();
		
		// ignore modules that are inactive
		addStringsToVector(lines, Shell.toInitString());
		// HOS rules are written only when HOS is active, and their own active flag is not checked.
		if (HOS.isActive())
		{
			addStringsToVector(lines, HOS.toInitString());
			addStringsToVector(lines, HOSRules.toInitString());
		}
		if (RealTime.isActive())
			addStringsToVector(lines, RealTime.toInitString());
		if (AccessPoint.isActive())
			addStringsToVector(lines, AccessPoint.toInitString());
		if (Keypad.isActive())
			addStringsToVector(lines, Keypad.toInitString());
		if (CRemarks.isActive())
			addStringsToVector(lines, CRemarks.toInitString());
		if (SMS.isActive())
			addStringsToVector(lines, SMS.toInitString());
		if (TripSchedule.isActive())
			addStringsToVector(lines, TripSchedule.toInitString());
		
		return lines;
	}
}
