package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothSocket;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

/**
 * Utility class used for retrieving Device Description, 
 * Label number and Serial number from devices running compatible RT firmware.
 * 
 * Both static and dynamic detail can be retrieved. 
 * These are "human readable" data representing device IDs and run time statistics.
 * 
 */
public class RTGetDetails 
{
	/**
	 * Convenient constant for static details 
	 */
	public static final int DETTYPE_INFO = 1;
	
	/**
	 * Convenient constants for run time statistics 
	 */
	public static final int DETTYPE_STATS = 2;

	
	/**
	 * Busy flag used to avoid multiple read attempts at the same time
	 */
	private static boolean m_reading = false;
	

	/**
	 * Feedback sink. Can be ignored or null.
	 */
	private iFeedbackSink m_feedback = null;

	
	/**
	 * Initializes the object
	 * @param feedback FeedbackSink implementation
	 */
	public RTGetDetails(iFeedbackSink feedback)
	{ 
		m_feedback = feedback; 
	}

	/**
	 * Default constructor
	 */
	public RTGetDetails()
	{ 
		this(null); 
	}
    
    
    /**
     * Convenient method to send a status message to the feedback sink.
     * @param message Message to be displayed
     */
    private void showMessage(String message) 
    {
        if (m_feedback != null) m_feedback.onFeedback(1, message, true, null);
    }

    /**
     * Convenient method to send a debug message to the feedback sink.
     * @param message Message to be displayed
     */
    private void showDebug(String message) 
    {
        if (m_feedback != null) m_feedback.onFeedback(4, message, true, null);
    }

    /**
     * Convenient method to send an error message to the feedback sink.
     * @param message Error message to be displayed
     */
    private void showError(String message)
    {
        if (m_feedback != null) m_feedback.onFeedback(3, message, false, null);
    }
    
    
   /**
    * Make sure the reading flag is false before new attempts to read
    */
    public static void resetReadingFlag()
    {
    	m_reading = false;
    }

	
	/**
     * Retrieves device information (static details) 
     * without starting a new thread.
     * This is useful for putting data into UI controls/views.
     * @param bdAddress Device Bluetooth MAC address 
	 * @return RTDetInfo Data object containing static details
	 */
    public RTDetInfo retrieveRTInfo(String bdAddress)
    {
    	RTDetInfo ret = new RTDetInfo();
    	try 
    	{
    		// Any exception still yields an empty RTDetInfo rather than null.
    		ret.set(retrieveRTDetails(bdAddress, DETTYPE_INFO));
    	}
    	catch (Exception e) 
    	{
    		SysLog.add(e, "retrieveRTInfo");
    	}
    	
    	return ret;
    }

	
	/**
     * Retrieves run time statistics (dynamic details) 
     * without starting a new thread. 
     * This is useful for putting data into UI controls/views.
     * @param bdAddress Device Bluetooth MAC address 
	 * @return String containing run time statistics
	 */
    public String retrieveRTStats(String bdAddress) 
	{ 
		return retrieveRTDetails(bdAddress, DETTYPE_STATS); 
	}

	
	/**
	 * Retrieve and return the requested RT details
	 * 
	 * @param bdAddress Device Bluetooth MAC address 
	 * @param detailType Type of details requested
	 * @return Requested Data 
	 */
	private String retrieveRTDetails(String bdAddress, int detailType)
	{
		String ret = "";

		// A busy flag shared by all instances stops two detail reads from running at once; a call
		// made while one is in progress returns an empty string.
		if (!m_reading)
		{
			m_reading = true;
			boolean success = false;

			ConnectStats.incBTCommunicationsTotal();
 
			try
			{
				// The connection is closed in the inner finally and again in the outer finally, so
				// closeConnection is always reached even when opening fails.
				if (BTUtils.openConnection(bdAddress))
				{
					try 
					{
						ret = retrieveRTDetails(BTUtils.getConnection(), detailType);
						// A reply counts as successful only if it has content after non-printable
						// bytes are removed.
						if (StrUtils.hasContent(ret)) success = true;
					}
					catch (Exception e) 
					{
						SysLog.add(e, "retrieveRTDetails");
					} 
					finally 
					{
						BTUtils.closeConnection();
					}
				}
				else
				{
					if (BTUtils.getLastException() != null) 
						showError(BTUtils.getLastException().toString());
				}
			}
			catch (Exception ex)
			{
				showError(ex.getMessage());
			}
			finally
			{
				// Unread bytes are flushed only on failure, so a stale reply cannot leak into the
				// next request.
				if (!success) BTUtils.flush();	// discard eventual extra info 
				ConnectStats.incBTCommunications(success);
				BTUtils.closeConnection();
				
				m_reading = false;
			}
		}
		else {
			showDebug("Already reading");
		}

		return ret;
	}

	
	/**
	 * Retrieve and return the requested RT details
	 * @param conn Open BT connection
	 * @param detailType Requested details type
	 * @return String containing device details (serial number, label)
	 */
	private String retrieveRTDetails(BluetoothSocket conn, int detailType)
	{
		String ret = "";

		if (BTUtils.openStreams(conn))
		{
			// The detail type is tested as a bit mask. If both bits are set, only the info request
			// is sent.
			if ((detailType & DETTYPE_INFO) > 0)
			{
				// The info reply is read into at most 200 bytes, and the stats reply into at most
				// 1000.
				ret = retrieveDetails("TPG-DeviceInfo-763", 200, "info");
			}
			else if ((detailType & DETTYPE_STATS) > 0)
			{
				ret = retrieveDetails("TPG-DataStats-923", 1000, "stats");
			}
			else
			{
				showMessage("Invalid RT detail type " + detailType);
			}
			BTUtils.closeStreams();
		}

		return ret;
	}

	
	/**
	 * Retrieve and return some requested RT details
	 * @param greeting 
	 * @param maxSize
	 * @param dataType
	 * @return String containing device details (serial number, label)
	 */
	private String retrieveDetails(String greeting, int maxSize, String dataType)
	{
		String ret = "";
		
		showMessage("Requesting " + dataType + "...");
		if (RTUtils.sendGreeting(greeting, null))
		{
			try
			{
				//Allow time for stream to settle
				GenUtils.pause(5);

				byte[] buffer = new byte[maxSize];

				showMessage("Reading " + dataType + "...");
				// The whole buffer length is requested, so a shorter reply depends on readBytes
				// returning when the device stops sending.
				int iCnt = BTUtils.readBytes(buffer, buffer.length, m_feedback);
				showDebug("Read: " + iCnt);
				showDebug("Raw: " + StrUtils.bytes2PrintableString(buffer, 0, iCnt, ""));

				ret = StrUtils.bytes2PrintableString(buffer, 0, iCnt, ""); // keep only printable chars
			}
			catch (Exception e)
			{
				SysLog.add(e, "retrieveRTDetails");
			}
		} 
		else // greeting fail
		{
			showMessage("Greeting failed");
		}

		return ret;
	}
	
}
