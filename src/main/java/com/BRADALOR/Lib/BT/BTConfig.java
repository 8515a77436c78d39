/*
 * Holds process-wide static settings for the Bluetooth layer and works out a numeric phone ID for
 * the device. initialize either stores an explicit ID or derives one through getPhoneID.
 * getPhoneID switches the adapter on and converts its address with BTUtils, falls back to the
 * line-1 phone number, and reports -1 when neither gives a value above 1. The remaining fields
 * (serial number, custom data, connect attempts, continuous mode) are plain static state that
 * BTUtils reads when it opens and closes connections.
 */
package com.BRADALOR.Lib.BT;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTConfig 
{
	private BTConfig()
	{	
	};

	//-----------------------------------------------------------------------------
	public static boolean initialize(long phoneID)
	{
		// Any positive ID is kept as given. Zero or a negative value goes to getPhoneID, which
		// reuses the stored ID only when it is above 1, so on a first call (field still -1) a
		// fresh value is derived.
		if (phoneID > 0)
			m_phoneID = phoneID;
		else
			m_phoneID = getPhoneID();
		
		// Every initialize resets continuous mode, so BTUtils.closeConnection closes the link
		// again instead of keeping it open across calls.
		m_continuousMode = false;
		m_initialized = true;
		return true;
	}
	
	//-----------------------------------------------------------------------------
	public static boolean initialize()
	{
		return initialize(0);
	}
	
	//-----------------------------------------------------------------------------
	public static long getPhoneID()
	{
		// Side effect: the default adapter is switched on whenever an ID is requested, including
		// indirectly through isPhoneIDValid.
		switchBluetooth(true);
		long ret = -1;
		
		if (m_phoneID > 1)
			ret = m_phoneID;
		else if (isEmulator())
			ret = 2222;
		else
		{
			if (isBluetoothEnabled())
				ret = BTUtils.convertBdAddressToLong(BluetoothAdapter.getDefaultAdapter().getAddress());

			// getPhoneNumber returns an empty string when it has nothing valid, so Long.valueOf
			// throws and the ID becomes -1.
			if (ret == 2199023255552L)
			{
				// the adapter reported the placeholder address 02:00:00:00:00:00.  Use Phone#
				// instead
				try
				{
					ret = Long.valueOf(getPhoneNumber());
				}
				catch (NumberFormatException ex)
				{
					ret = -1;
				}
			}
				
			// Zero and 1 are not accepted as IDs, and neither is the -1 that
			// convertBdAddressToLong gives for a malformed address. Only values above 1 count as
			// valid elsewhere.
			if (ret <= 1)
				ret = -1;
		}
			
		return ret;
	}	
	
	//-----------------------------------------------------------------------------
	private static final long EMULATOR_PHONE_NUMBER = 5888888899L;
	private static final int VALID_PHONE_NUMBER_LENGTH = 10;
	private static String getPhoneNumber()
	{
		String phoneNumber = "";
		
		if (isEmulator())
		{
			phoneNumber = String.valueOf(EMULATOR_PHONE_NUMBER);
		}
		else
		{
			// Any failure to read the line number, such as a missing telephony service or
			// permission, is swallowed and leaves the empty string in place.
			try
			{
				TelephonyManager tMgr = (TelephonyManager)TPMobileApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = tMgr.getLine1Number();
			}
			catch (Exception e)
			{
			}
		}
						
		SysLog.add(SysLog.SL_DBG, "phone number is " + phoneNumber);
		return validatePhoneNumber(phoneNumber);
	}
	
	//-----------------------------------------------------------------------------
    // Validates a phone number.  If the phone number is longer than
    // ten characters, then the number is parsed to ensure that
    // only the last ten characters are returned.  The 
    // phone number must match the Patterns.PHONE pattern.
    // 
	//-----------------------------------------------------------------------------	
    public static String validatePhoneNumber(String phoneNumber)
    {
    	String validPhoneNum = phoneNumber;
    	if (StrUtils.hasContent(validPhoneNum))
    	{
    		// this should always be a 10 digit number. If it is longer then
    		// parse it so that only the last 10 digits are taken.
	    	int length = validPhoneNum.length();
	
	    	// Example: "12345678901" (11 characters) becomes "2345678901", keeping the trailing
	    	// ten. Shorter input is not changed here and is only pattern-checked.
	    	if (length > VALID_PHONE_NUMBER_LENGTH)
	    		validPhoneNum = validPhoneNum.substring(length-VALID_PHONE_NUMBER_LENGTH,length);
	    		
			Pattern pattern = Patterns.PHONE;
			Matcher matcher = pattern.matcher(validPhoneNum);
			
			// A number that does not fully match Patterns.PHONE after trimming is returned as an
			// empty string, never partially.
			if (!matcher.matches())
			    validPhoneNum = "";
    	}
    	else
    	{
    		validPhoneNum = "";
    	}
 
    	return validPhoneNum;
    }
    
	//-----------------------------------------------------------------------------	
	public static void switchBluetooth(boolean onOffFlag)
	{
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
				
		try
		{
			// Without a default adapter this does nothing. Exceptions from enable or disable are
			// logged, not thrown.
			if (bta != null)
			{
				if (onOffFlag)
				{
					if (!bta.isEnabled())
					{
						bta.enable();
					}
				}
				else
				{
					if (bta.isEnabled())
					{
						bta.disable();
					}
				}
			}				
			
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "switchBluetooth to " + onOffFlag);
		}
		
	}
	
	//-----------------------------------------------------------------------------	
	public static boolean isBluetoothEnabled()
	{
		boolean ret = false;
		// Reports false when the device has no default adapter.
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
				
		if (bta != null)
			ret = bta.isEnabled();
		
		return ret;
	}
	
	//-----------------------------------------------------------------------------
    public static void setPhoneID(long phoneID)
    {
    	m_phoneID = phoneID;
    }

    //-----------------------------------------------------------------------------
    public static boolean isInitialized()
    {
    	return m_initialized;
    }
 
    //-----------------------------------------------------------------------------
    public static String getRTSerialNo()
    {
    	return m_RTSerialNo;
    }
    
    //-----------------------------------------------------------------------------
    public static void setRTSerialNo(String value)
    {
    	// Values that StrUtils.isEmpty accepts leave the previous serial in place (initially "1").
    	// Any other value is stored trimmed.
    	if (!StrUtils.isEmpty(value))
    		m_RTSerialNo = value.trim();
    }
    
    //-----------------------------------------------------------------------------
    public static void setCustomAVLData(String value)
    {
    	m_customAVLData = StrUtils.notNullStr(value);
    }
    
    //-----------------------------------------------------------------------------
    public static String getCustomAVLData()
    {
    	return m_customAVLData;
    }    
    
    //-----------------------------------------------------------------------------
    public static int getMaxConnectAttempts()
    {
    	return m_maxConnectAttempts;
    }
    
    //-----------------------------------------------------------------------------
    public static void setMaxConnectAttempts(int value)
    {
    	m_maxConnectAttempts = value;
    	// Clamped so that at least one attempt is made: 0 or a negative value becomes 1.
    	// openConnection applies the same floor again when it reads the value.
    	if (m_maxConnectAttempts <= 0)
    		m_maxConnectAttempts = 1;
    }    

    //-----------------------------------------------------------------------------
    public static boolean isPhoneIDValid()
    {
    	// Re-derives the ID on each call unless one above 1 is stored, so this check can switch
    	// Bluetooth on and query the adapter.
    	return (getPhoneID() > 1);
    }
    
    //-----------------------------------------------------------------------------
    // the result is also stored in TPMGlobals
	public static boolean isEmulator()
	{
	    // A null ANDROID_ID, or a product name of "sdk" or "sdk_x86", counts as an emulator. The
	    // check runs fresh on every call and overwrites the flag in TPMGlobals before reading it
	    // back.
	    String android_id = Settings.Secure.getString(TPMobileApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    boolean isEmulator = (android_id == null ||
	    		            Build.PRODUCT.equals("sdk")  || Build.PRODUCT.equals("sdk_x86"));
	    
		TPMGlobals.setEmulator(isEmulator);
	    return TPMGlobals.isEmulator();
	}    

	//-----------------------------------------------------------------------------
	public static boolean isContinuousMode()
	{
		return m_continuousMode;
	}
	
	//-----------------------------------------------------------------------------
	public static void setContinuousMode(boolean value)
	{
		m_continuousMode = value;
	}
	
	//-----------------------------------------------------------------------------
    private static long m_phoneID = -1;
    private static boolean m_initialized = false;
    private static String m_RTSerialNo = "1";
    private static String m_customAVLData = "";
    private static int m_maxConnectAttempts = 1;
    private static boolean m_continuousMode = false;
}
