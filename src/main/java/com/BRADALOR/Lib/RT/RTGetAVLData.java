package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.ByteConversion;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Connects to a RT device running compatible firmware.
 * Get position data. Two modes are available
 * <ul>
 * <li> Burst mode : asks the RT device for a specific number of previously recorded AVL records
 * <li> Stream mode: as long as there are RT devices generating AVL records and as long as there 
 * 					additional fix events are requested, these will be extracted as they come.
 * </ul>   
 * 
 */

public class RTGetAVLData
{
	/**
	 * Log tag
	 */
	private static final String LOG_TAG = "TP3_RTGetAVLData"; 
	
	/**
	 * Reading (download) data flag.
	 * Used to avoid multiple read attempts
	 */
	private static volatile boolean m_reading = false;

	
	/**
	 * Default send delay used in burst mode
	 */
	private static final int DFT_AVL_BURST_SEND_DELAY = 0;
	public static final int PODSDATA_HEADERSIZE = 15;
	private static final int MAX_AVL_BURST_RECORDS = 120;

	
	/**
	 * Set to true before reading in stream mode. Can be set to false to exit the read loop 
	 */
	private volatile boolean m_canRun = false;
	
	/**
	 * Holds amount of time (in milliseconds) requested in burst mode  
	 */
	private int m_AVLBurstSendDelay = DFT_AVL_BURST_SEND_DELAY;
	
	/**
	 * Maximum number of AVL records requested in burst mode 
	 */
	private int m_AVLBurstMaxRecords = MAX_AVL_BURST_RECORDS;

	
	/**
	 * Feedback sink. Can be ignored.
	 */
	private iFeedbackSink m_feedback = null;
	
	/**
	 * Initializes the object with an optional feedback (status messages)
	 * @param feedback 
	 */
	public RTGetAVLData(iFeedbackSink feedback)
	{ 
		m_feedback = feedback; 
	}

	/**
	 * Initializes the object
	 */
	public RTGetAVLData()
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
		Log.v(LOG_TAG, "GET AVL Error Data: " + StrUtils.notNullStr(message));
		
        if (m_feedback != null) m_feedback.onFeedback(3, message, false, null);
    }
    
    
    /** 
     * Returns amount of time in milliseconds defined when requesting AVL records.
     * Relevant only if RT productID is TPG-RTPosition
     * @return The amount of time requested in milliseconds
     */
   public int getAVLBurstSendDelay() 
   {
	   return m_AVLBurstSendDelay;
   }
   
   /**
    * Set the amount of time in milliseconds used to request AVL records
    * Valid interval is 0-100; other values are ignored 
    * @param value send delay in milliseconds
    */
   public void setAVLBurstSendDelay(int value)
   {
	   if (value < 0 || value > 100) return;
	   
	   m_AVLBurstSendDelay = value;
   }

   /**
    * Get the maximum number of AVL records that will be read for each burst
    * @return maximum number of AVL records to be read in a single burst
    */
   public int getMaxAVLBurstRecords()
   {
	   return m_AVLBurstMaxRecords;
   }
   
   /**
    * Set the maximum number of AVL records that will be read for each burst
    * If value is 0 or greater than 120 then it will be ignored 
    * @param value maximum number of records to be read 
    */
   public void setMaxAVLBurstRecords(int value)
   {
	   if (value <= 0 || value > MAX_AVL_BURST_RECORDS) return;
	   
	   m_AVLBurstMaxRecords = value;
   }
   
   
	// ================================================================================
	// ** RT Burst/Stream Classes
	// ================================================================================


	/**
	 * Reports a valid AVL record parsed
	 * @param pd Parsed AVL data
	 */
	private void returnPosData(AVLData pd) 
	{
		if (m_feedback != null)
			m_feedback.onFeedback(6, null, true, pd);
	}

	
	/**
	 * Make sure the reading flag is false to allow new reads attempts
	 */
	public static void resetReadingFlag()
	{
		m_reading = false;
	}
	
	
	/**
	 * Stops the continuous (stream mode) reading
	 */
	public void stop()
	{
		showMessage("Stop requested");
		
		m_canRun = false; 	
	}

	
	/**
	 * Downloads and parses AVL records in burst mode (one call, multiple records at given intervals defined by AVL Burst Send Delay) 
	 * Reports statistics (number of records downloaded, connection status)
	 * @param bdAddress Device MAC address
	 * @param burstMode Whether or not to cause RT to run in burst mode  
	 * @return AVLBurst object holding the AVL data as Vector<AVLData> avl
	 */
	public AVLBurst retrieveAVLBurst(String bdAddress, boolean burstMode)
	{
		// The first burst is only a placeholder that keeps the connected flag and the record cap
		// if the connection fails; on success it is replaced by the result of the socket overload.
		AVLBurst burst = new AVLBurst();
		
		int maxRecs = getMaxAVLBurstRecords();
		int delayTime = getAVLBurstSendDelay();
		// The device is sent the delay in tens of milliseconds, so the 0-100 ms range becomes
		// 0-10; for example, 45 ms is sent as 4.
		delayTime = delayTime / 10;	

		burst.setMaxAVLBurstRecords(maxRecs);
		
		// The static flag is shared by every instance. A second call made while a read is running
		// returns the empty placeholder burst without touching the connection or the statistics.
		if (!m_reading)
		{
			m_reading = true;
			
			boolean success = false;
			

			ConnectStats.incBTCommunicationsTotal();
			
			try 
			{
				if (BTUtils.openConnection(bdAddress)) 
				{
					burst.setConnected(true);
					
					if (burstMode) 
					{	// burst mode
						// This replaces the burst object, so the connected flag set above is lost,
						// and the overload sets its own flag only after the greeting succeeds.
						burst = retrieveAVLBurst(BTUtils.getConnection(), maxRecs, delayTime);
						if (burst == null) 
						{
							Log.d(LOG_TAG, "Empty Burst, mode burst");
						}
						else if (burst.getCount() > 0)
						{
							success = true;
						}
					} 
					else 
					{	// streaming
						success = streamAVL(BTUtils.getConnection());
					}
					
				}
			} 
			catch (Exception ex) 
			{
				showError(ex.getMessage());
				SysLog.add(ex,"retrieveAVLBurst");
			} 
			finally 
			{
				// The flag is cleared before the statistics and close run, so a later call is
				// never blocked, even after an exception.
				m_reading = false;

				if (burst != null) burst.setBdAddr(bdAddress);

				if (success) {
					ConnectStats.incAVLOkStreaks();
				}
				else
				{
					// Any failure, including a connection that opened but returned no records,
					// flushes leftover bytes before the connection is closed.
					BTUtils.flush();
					ConnectStats.incAVLErrorStreaks();
				}
				ConnectStats.incBTCommunications(success);
				BTUtils.closeConnection();
			}
		}
		
		return burst;
	}

	/**
	 * Download burst of AVL records
	 * @param cnn Open BT socket
	 * @param maxRecs Max AVL records requested
	 * @param delayTime Amount of time requested in ms
	 * @return AVLBurst object holding AVL data and some statistics 
	 */
	private AVLBurst retrieveAVLBurst(BluetoothSocket cnn, int maxRecs, int delayTime) 
	{
		AVLBurst ret = new AVLBurst();
		ret.setMaxAVLBurstRecords(maxRecs);
		
		if (BTUtils.openStreams(cnn)) 
		{
			String strGreet = "dly=" + delayTime + ";nr=" + maxRecs;
			
			showMessage("Sending greeting...");
			// Allow time for stream to settle
			GenUtils.pause(100);
			if (RTUtils.sendGreeting("TPG-RTPosition-175", strGreet)) 
			{
				ret.setConnected(true);
				
				// Each record is budgeted at a 15-byte header plus 30 payload bytes, so 120
				// records give a 5400-byte buffer; for example, 10 records give 450 bytes.
				int maxSize = (maxRecs * (15 + (5 * 6)));
				byte[] byteStorage = new byte[maxSize];

				// The whole buffer is requested, so the read may return fewer bytes when the
				// device sends fewer records. The bytes that are never filled stay zero.
				int n = downloadAVLBurstBytes(byteStorage);

				if (n > 0) 
				{
					RTMessageParser parser = new RTMessageParser(m_feedback);
					// The full buffer is parsed, not only the n bytes read, so the zero-filled
					// tail is also passed to the parser.
					Vector<AVLData> v = parser.Parse(byteStorage);
					if (v != null && v.size() > 0) 
					{
						Enumeration<AVLData> e = v.elements();
						while (e.hasMoreElements()) 
						{
							AVLData avl = e.nextElement();
							
							ret.add(avl);
							// The serial number reported is the one on the last record of the
							// burst.
							ret.setRTSerialNo(avl.getSerialNo());
							ret.incrementTotalRead();
						}
					}
					
					ret.setChecksumFailureCount(parser.getChecksumFailureCount());
				}
			}
			// The streams are closed whether or not the greeting succeeded, but only if they were
			// opened.
			BTUtils.closeStreams();
		}

		return ret;
	}

	/**
	 * Download the requested number of bytes (AVL records)
	 * @param dataBuffer Buffer to be filled; its length is the number of bytes requested
	 * @return number of bytes read
	 */
	private int downloadAVLBurstBytes(byte[] dataBuffer) 
	{
		int totRead = 0;
		int maxSize = dataBuffer.length;

		showMessage("Downloading AVL bytes");
		try 
		{
			showDebug("Requesting " + maxSize + " bytes");
			totRead = BTUtils.readBytes(dataBuffer, maxSize, m_feedback);
		} 
		catch (Exception ex) 
		{
			showError("Read exception: " + ex.getMessage());
		}
		// A short read is reported but not treated as an error; the caller still parses whatever
		// arrived.
		String strMsg = totRead >= maxSize ? "Read " + totRead + " byte(s)" : "Read only "
				+ totRead + " of " + maxSize;

		showMessage(strMsg);

		return totRead;
	}
	
	
	// ================================================================================
	// ** RT Stream Classes
	// ================================================================================

	public boolean streamAVL(BluetoothSocket cnn) 
	{
		boolean success = false;
		
		if (BTUtils.openStreams(cnn)) 
		{
			// This is set before the greeting so that stop() called from another thread ends the
			// loop below.
			m_canRun = true;
			showMessage("Sending greeting...");
			if (RTUtils.sendGreeting("TPG-RTPosStream-386", null))
			{	
				int bErrCount = 0;

				try 
				{
					showMessage("Streaming data...");
					// The loop ends after 20 failed reads in a row, when stop() is called, or on
					// the first exception from a read. Any good record resets the count.
					while (bErrCount < 20 && m_canRun) 
					{
						AVLMessage avlMessage = null;
						try {
							// The loop pauses one second before every record, which limits the
							// stream to at most one record per second.
							GenUtils.pause(1000);
							avlMessage = retrieveOneStreamedAVLRecord();
						}
						catch (IOException ioex) 
						{
							showError(ioex.getMessage());
							break;
						}
						catch (Exception ex) 
						{
							showError(ex.getMessage());
							break;
						}
						
						boolean bErr = true;
						if (avlMessage != null && avlMessage.rtMessage != null) 
						{
							String strSerial = avlMessage.rtMessage.getRTSerialNo();
							// The serial number is stored for every message that has a parsed
							// header, even when its position data is missing.
							BTConfig.setRTSerialNo(strSerial);

							AVLData avl = avlMessage.rtMessage.getPositionData();
							if (avl != null) 
							{
								bErrCount = 0;

								returnPosData(avl);
								bErr = false;
								success = true;
							} 
							else 
							{
								showError("No Position Data");
							}
						} 
						else 
						{
							showError("No message");
						}
						if (bErr) 
						{
							bErrCount++;
							GenUtils.pause(10);
						}
					}
				}
				catch (Exception e) 
				{
					SysLog.add(e, "streamPositionData");
				}

				BTUtils.closeStreams();
			}
		}

		return success;
	}

	
	private AVLMessage retrieveOneStreamedAVLRecord() throws IOException {
		byte[] buffer = new byte[200];
		int iCnt;
		int sum = 0;
		AVLMessage ret = new AVLMessage();

		showDebug("Reading one record...");

		iCnt = BTUtils.readBytes(buffer, RTMessage.HEADERLEN, m_feedback);
		// header must start with "RT"
		if (iCnt == RTMessage.HEADERLEN && buffer[0] == 0x52 && buffer[1] == 0x54) 
		{
			showDebug("Header OK");
			for (int i = 0; i < iCnt; i++) {
				sum += ByteConversion.convertByteToInt(buffer[i]);
			}
			
			ret.headerRead = true;
			ret.rtMessage = new RTMessage(buffer);
			int dataLen = ret.rtMessage.getDataLen();
			if (dataLen > 0) 
			{
				// The payload length is capped at the 200-byte buffer, so a longer payload is read
				// only in part and the stream falls out of step.
				if (dataLen > buffer.length) dataLen = buffer.length;
				
				// The payload overwrites the header bytes in the buffer, which is why the header
				// is copied into RTMessage and summed first.
				int nDataRead = BTUtils.readBytes(buffer, dataLen, m_feedback);
				if (nDataRead == dataLen) 
				{
					for (int i = 0; i < nDataRead; i++) 
					{
						sum += ByteConversion.convertByteToInt(buffer[i]);
					}

					if (ret.rtMessage.parseData(buffer)) 		// the message is parsed
					{
						ret.readOk = true;

						// The checksum is 2 bytes, little-endian, and must equal the plain byte
						// sum of the header and the payload. If fewer than 2 bytes arrive, the
						// message is kept unchecked.
						iCnt = BTUtils.readBytes(buffer, 2, m_feedback); // crc bytes
						if (iCnt == 2) 
						{
							int crc = (ByteConversion
									.convertByteToInt(buffer[0]) + ByteConversion
									.convertByteToInt(buffer[1]) * 256);

							if (crc != sum) 
							{
								SysLog.add(SysLog.SL_DBG, "CRC_ERR crc="
										+ String.valueOf(crc) + ",sum="
										+ String.valueOf(sum));
								// calculated checksum not equal with the one in the message
								ret.readOk = false;
								ret.rtMessage = null;
							}
						}
					} 
					else 
					{
						// the invalid message should be read anyways
						showError("Invalid AVL record");
						// The checksum bytes are still consumed so the next read starts at the
						// next header.
						BTUtils.readBytes(buffer, 2, m_feedback); // crc bytes
						ret.rtMessage = null;
					}
				} 
				else 
				{
					showError("Invalid payload len received: " + nDataRead
							+ ", expected: " + dataLen);
				}
			} 
			else 
			{
				showError("Err - expected payload len is 0");
				ret.rtMessage = null;
			}
		} 
		else 
		{
			showError("Read: " + iCnt + "B. Invalid header. b0:" + buffer[0] + ", b1:" + buffer[1] + ", b2:" + buffer[2]);
		}

		return ret;
	}

}
