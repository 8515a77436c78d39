package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothSocket;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

/**
 * Retrieves custom GPS strings from established BT connection
 * 
*/
public class RTGetGPSStrings 
{
	/**
	 * Flag used to see if a read task is already in place
	 */
	private static boolean m_reading = false;
	
	/**
	 * Feedback sink, may be null
	 */
	private iFeedbackSink m_feedback = null;

	/**
	 * Flag used to stop the read loop; cleared by stop()
	 */
	private boolean m_canRun = false;
	
	/**
	 * Initializes the object
	 * @param feedback FeedbackSink implementation or null
	 */
	public RTGetGPSStrings(iFeedbackSink feedback)
	{ 
		m_feedback = feedback; 
	}
	
	public RTGetGPSStrings()
	{ 
		this(null); 
	}
	
    private void returnGPSStrings(String strings) 
	{
		if (m_feedback != null)
			m_feedback.onFeedback(6, strings, true, strings);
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

    
	public void stop()
	{
		showMessage("Stop requested");
		
		m_canRun = false; 	
	}
	
	
	/**
	 * Downloads and parses GPS Strings 
	 * - does not save GPS strings into database
	 * - does not report statistics 
	 * - does not check for protocol code
	 * @param bdAddress Device MAC address
	 */
	public void retrieveGPSStrings(String bdAddress)
	{
		showError("Reading from " + bdAddress);
		
		// This busy flag is static and shared across instances; the socket overload below also
		// sets it and then clears it when it finishes.
		if (!m_reading)
		{
			m_reading = true;

			try
			{
				if (BTUtils.openConnection(bdAddress))
				{
					try 
					{
						retrieveGPSStrings(BTUtils.getConnection());
					}
					catch (Exception e) 
					{
						SysLog.add(e, "retrieveGPSStrings");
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
				// The connection is closed again here so that it is closed even when opening
				// failed or the inner call threw.
				BTUtils.closeConnection();
				m_reading = false;
			}
		}
		else {
			showError("Already reading");
		}
	}

	/**
	 * Retrieves and returns GPS strings
	 * 
	 * @param cnn is the bluetooth connection 
	 */
	public void retrieveGPSStrings(BluetoothSocket cnn)
	{
		m_canRun = true;
		m_reading = true;

		if (BTUtils.openStreams(cnn)) 
		{
			showMessage("Sending GPS greeting...");
			if (RTUtils.sendGreeting("TPG_GPSStrings-452", null)) 
			{
				int errCount = 0;

				showMessage("Reading GPS strings...");

				try
				{
					// The error count is not reset between lines, so the outer loop ends once 20
					// non-printable bytes have been seen with no printable byte in between.
					while (m_canRun && errCount < 20)
					{
						GenUtils.pause(100);
						
						StringBuffer sbData = new StringBuffer();
						while (m_canRun && errCount < 20)
						{
							int input = BTUtils.readByte();
							// A carriage return (13) ends a line. Bytes below 32, such as line
							// feed, are dropped without ending the line.
							if (input == 13) break;
							
							++errCount;
							if (input >= 32)
							{	// printable char
								errCount = 0;
								sbData.append((char) input);
							}
						}
						
						// Lines of 5 characters or fewer are discarded rather than reported.
						if (sbData.length() > 5) returnGPSStrings(sbData.toString());
					}
				}
				catch (Exception ex)
				{
					showError("Err: " + ex.getMessage());
					SysLog.add(ex,"retrieveGPSStrings");
				}
				
				showMessage("Finished reading...");
				
				BTUtils.closeStreams();
			}
		}
		m_canRun = false;
		m_reading = false;
	}
	
}
