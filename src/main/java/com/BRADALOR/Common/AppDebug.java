/*
 * Gates optional diagnostic reports on a per-device bit mask read from the shell debug-flags
 * setting, and turns each enabled report into a text file queued for upload. Each debug method
 * first calls isDebugOn with its own bit and builds a Vector of text lines from its input. It then
 * hands that Vector to sendDebugData, which adds a common header (app, device, time, driver,
 * vehicle) and stores the bytes as an APDataFile. getDiagStrings reuses isDebugOn to list which
 * reports are active. All state comes from Config, BTConfig and TPMGlobals; the class keeps none
 * of its own.
 */
package com.BRADALOR.Common;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

public class AppDebug
{
	/**
	 * Each flag is a distinct power of two, so several can be combined in one mask; for example, a
	 * mask of 5 enables AVL burst (1) and discovery (4).
	 */
	public static final long DBG_NONE = 0;
	public static final long DBG_AVL_BURST = 1;			// breadcrumed data
	public static final long DBG_TRIP_STOPS = 2;		// generated trip stops
	public static final long DBG_DISCOVERY = 4;
	public static final long DBG_AP_DOWNLOAD = 8;
	public static final long DBG_AP_SEND = 16;			// send storage to AP

	//---------------------------------------------------------------------------
	public static boolean isDebugOn(long type)
	{
		boolean ret = false;
		
		String dbgFlags = Config.getInstance().Shell.getDebugFlags();
		// The flag string is searched first for the entry prefixed with this phone's ID and a
		// colon, with commas separating entries. Only when that yields nothing is the '*:' entry,
		// meant for any device, used. A device-specific entry therefore overrides the wildcard
		// even if it enables fewer bits.
		String devID = BTConfig.getPhoneID() + ":";
		String val = StrUtils.getValueStartingWith(dbgFlags, devID,",", "");
		if (StrUtils.isEmpty(val)) val = StrUtils.getValueStartingWith(dbgFlags, "*:",",", "");
		if (StrUtils.hasContent(val))
		{
			// A non-numeric value parses as 0, so no bit is reported set.
			long flag = StrUtils.toLong(val,0);
			ret = NumUtils.isBitValueSet(flag, type);
		}
		return ret;
	}

	//---------------------------------------------------------------------------
	private static void addToDiagIfActive(Vector<String> input, long k, String title)
	{
		if (isDebugOn(k))
		{
			input.addElement("- " + title);
		}
	}

	//---------------------------------------------------------------------------
	public static Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();
		ret.addElement("Enabled debuggers:");
		addToDiagIfActive(ret, DBG_AVL_BURST, "AVL burst");
		addToDiagIfActive(ret, DBG_TRIP_STOPS, "Trip stops");
		addToDiagIfActive(ret, DBG_DISCOVERY, "Bluetooth discovery");
		addToDiagIfActive(ret, DBG_AP_DOWNLOAD, "AP download");
		addToDiagIfActive(ret, DBG_AP_SEND, "AP send");
		// The header line is always present, so a size of one means no debugger matched.
		if (ret.size() <= 1) ret.addElement("none");
		return ret;
	}

	//---------------------------------------------------------------------------
	public static void debugAVLBurst(AVLBurst burst)
	{
		boolean dbgAVLBurst = isDebugOn(DBG_AVL_BURST);

		try
		{
			if (dbgAVLBurst)
			{
				Vector<String> content = new Vector<String>();
				if (burst != null)
				{
					content.addElement(burst.toString());

					// The first line is the burst's own text, followed by one line per element in
					// index order.
					for (int i = 0; i < burst.getCount(); i++)
					{
						content.addElement(burst.elementAt(i).toString());
					}
				}
				else
				{
					content.addElement("null burst");
				}
				sendDebugData("AVL Burst", content);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "debugAVLBurst");
		}
	}
	
	//---------------------------------------------------------------------------
	public static void debugTripStops(Vector<String> storage)
	{
		boolean dbgTripStops = isDebugOn(DBG_TRIP_STOPS);

		// Unlike the other debug methods there is no local try/catch here; sendDebugData catches
		// and logs its own failures.
		if (dbgTripStops) sendDebugData("Trip Stops", storage);
	}
	

	/*
	 *  Echo what devices are in range, one line per device. 
	 */
	//---------------------------------------------------------------------------
	public static void debugDiscovery(Vector<String> vResult)
	{
		boolean dbgDiscovery = isDebugOn(DBG_DISCOVERY);

		try
		{
			if (dbgDiscovery)
			{
				Vector<String> content = new Vector<String>();
				if (vResult != null)
				{
					content.addElement("Count: " + vResult.size());
					Enumeration<String> e = vResult.elements();
					while (e != null &&
							e.hasMoreElements())
					{
						String btAddr = e.nextElement();
						String fullName = Fleet.getInstance().getTractorFullName(btAddr);
						// An address for which the fleet returns an empty name is reported as
						// unknown.
						if (StrUtils.hasContent(fullName))
						{
							content.addElement(btAddr + " - in fleet: " + fullName);
						}
						else
						{
							content.addElement(btAddr + " - unknown");
						}
					}
				}
				else
				{
					content.addElement("null result");
				}
				sendDebugData("Discovery", content);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "debugDiscovery");
		}
	}

	//---------------------------------------------------------------------------
	public static void sendDebugData(String title, Vector<String> content)
	{
		try
		{
			StringBuffer buf = new StringBuffer(500);
			buf.append("DEBUG DATA\n");
			buf.append(title).append("\n");

			buf.append("App: ").append(HttpMessage.getAppName()).append(" ").append(HttpMessage.getAppVersion()).append(" JM\n");
			buf.append("Device: ").append(BTConfig.getPhoneID()).append("\n");
			buf.append("Time: ").append(new DTDateTime().toUniversalString()).append("\n");
			buf.append("Driver: ").append(TPMGlobals.getDriverID()).append(" (").append(TPMGlobals.getDriverName()).append(")\n");
			buf.append("Vehicle: ").append(TPMGlobals.getLinkedRT().getRTAddress()).append("\n");

			Enumeration<String> e = content.elements();
			while (e.hasMoreElements())
			{
				String line = e.nextElement();
				buf.append(line);
				buf.append("\n");
			}
			// getBytes uses the platform default charset.
			byte[] data = buf.toString().getBytes();
			
			// report type 10 carries debug data
			APDataFile apData = new APDataFile(10, data, new DTDateTime());
			if (apData != null) APDataStorage.add(apData);
		}
		catch (Exception e)
		{
			SysLog.add(e, "sendDebugData");
		}
	}
}
