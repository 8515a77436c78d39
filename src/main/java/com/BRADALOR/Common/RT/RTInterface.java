/*
 * Runs the RT operations over Bluetooth: reading an AVL burst, entering and leaving continuous
 * mode, fetching the current AVL record and reading RT details. Each method first checks
 * TPMGlobals for demo or emulator mode. In real mode it delegates to reader classes or drives
 * BTUtils and RTUtils directly. In demo mode it simulates the exchange with random one-in-ten
 * failures and fixed pauses. The direct and simulated Bluetooth paths update ConnectStats
 * counters, and the continuous-mode flag kept in BTConfig decides whether connection counters
 * move. Except readRTInfo, the methods log exceptions to SysLog and return null, false or an empty
 * string instead of throwing.
 */
package com.BRADALOR.Common.RT;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.RT.RTGetAVLData;
import com.BRADALOR.Lib.RT.RTGetDetails;
import com.BRADALOR.Lib.RT.RTUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.IOException;
import java.util.Random;

/**
 * RTInterface is the Android specific interface to the system RT support functions.
 * It is intended to create the respective RT Communications wrapper classes and to execute their method calls.
 * In addition, it provides methods which are used in case of Demo or Emulator execution.
 */
public class RTInterface
{
	/**
	 * Shared across all calls; each retrieveAVLBurst call overwrites it with its own sink before
	 * reading.
	 */
	private static iFeedbackSink m_feedbackSink;

	/**
	 * Storage happens only when the RealTime config is active, and null data is ignored.
	 */
	public static void checkAddAVLToStorage(AVLData pAvlData)
	{
		if ( (pAvlData != null) && Config.getInstance().RealTime.isActive() )
		{
			AVLDataStorage.addAVLRecord(pAvlData, false);
		}
	}

	/**
	 * In demo mode the error case returns an empty burst that is never marked connected; an
	 * exception thrown before the burst is assigned yields null.
	 */
	public static AVLBurst retrieveAVLBurst(iFeedbackSink pFeedbackSink, String bdAddress)
	{
		m_feedbackSink = pFeedbackSink;
		AVLBurst burst = null;
		try
		{
			if ( !TPMGlobals.isDemo() && !TPMGlobals.isEmulator() )
			{
				RTGetAVLData reader = new RTGetAVLData(m_feedbackSink);
				reader.setAVLBurstSendDelay(Config.getInstance().RealTime.getAVLBurstSendRTDelay());
				burst = reader.retrieveAVLBurst(bdAddress, true);
			}
			else
			{ // Emulator or Demo mode
				if ( !BTConfig.isContinuousMode() )
				{
					ConnectStats.incBTTotal();
				}
				ConnectStats.incBTCommunicationsTotal();

				burst = new AVLBurst();
				burst.setMaxAVLBurstRecords(120);

				Random rnd = new Random();
				// nextInt(10) yields 0 to 9, so only the value 5 simulates a failure, about one
				// call in ten.
				switch (rnd.nextInt(10))
				{
				case 5: // Error
					GenUtils.pause(3000);

					ConnectStats.incBTCommunications(false);
					if ( !BTConfig.isContinuousMode() )
					{
						ConnectStats.incBTConnections(false);
					}
					break;

				default: // Successful
					if ( !BTConfig.isContinuousMode() )
					{
						ConnectStats.incBTConnections(true);
					}
					ConnectStats.incBTCommunications(true);

					GenUtils.pause(6000);

					// Builds 120 records spaced 5 seconds apart, ending just before now: record 0
					// is stamped (120-0)*-5 = 600 seconds ago and record 119 is stamped 5 seconds
					// ago. The time given to the constructor is replaced by setDateTime.
					for (int i = 0; i < burst.getMaxAVLBurstRecords(); i++)
					{
						AVLData avl = new AVLData(new DTDateTime("2006-12-4 19:39:32"), 0f, 0f, 0f, 0f, 0f, BTConfig.getCustomAVLData(), "color=yellow");
						avl.setDateTime(new DTDateTime().getDateOffsetBySeconds((burst.getMaxAVLBurstRecords() - i) * -5));
						avl.setSerialNo("123456789");
						burst.add(avl);
						burst.incrementTotalRead();
					}
					burst.setConnected(true);
					break;
				}
			}
			// Runs for both real and simulated bursts, so the last burst and the system state
			// reflect this read even when it holds no records.
			TPMGlobals.setLastBurst(burst);
			SystemState.avlBurstObtained(burst);

			AppDebug.debugAVLBurst(burst);
		}
		catch (Exception e)
		{
			SysLog.add(e, "retrieveAVLBurst.1");
		}
		return burst;
	} // retrieveAVLBurst()

	/**
	 * Returns true only when the RT answers the greeting with the three bytes ack. The result is
	 * also stored in BTConfig when a full reply was read.
	 */
	public static boolean enterContinuousMode(iFeedbackSink pFeedbackSink, String bdAddress)
	{
		boolean continuousMode = false;
		try
		{
			if ( !TPMGlobals.isDemo() && !TPMGlobals.isEmulator() )
			{
				boolean success = false;
				ConnectStats.incBTCommunicationsTotal();

				try
				{
					if ( BTUtils.openConnection(bdAddress) )
					{
						if ( RTUtils.sendGreeting("TPG-EnterContinuousMode-98641", null) )
						{
							byte[] replyBytes = new byte[3];
							int readLength = BTUtils.readBytes(replyBytes, replyBytes.length, pFeedbackSink);
							// A short read throws and skips the BTConfig update below, so the
							// continuous flag keeps its previous value. The finally block then
							// flushes and closes, and the outer catch returns false.
							if ( readLength == replyBytes.length )
							{
								String reply = StrUtils.byteArrayToString(replyBytes, replyBytes.length);
								if ( reply.equals("ack") )
								{
									continuousMode = true;
									success = true;
								}
							}
							else
							{
								throw new IOException(String.format("Read only %d bytes of required %d byte reply", readLength, replyBytes.length));
							}
							// Record continuous mode recognized by the RT
							BTConfig.setContinuousMode(continuousMode);
						}
					}
				}
				finally
				{
					// Runs on every outcome, including a failed open or greeting: unread bytes are
					// flushed only after a failure, the communication is counted as success or
					// failure, and the connection is closed.
					if ( !success )
					{
						BTUtils.flush();
					}
					ConnectStats.incBTCommunications(success);
					BTUtils.closeConnection();
				}
			}
			else
			{ // Emulator or Demo mode
				if ( !BTConfig.isContinuousMode() )
				{
					ConnectStats.incBTTotal();
				}

				boolean success = false;
				ConnectStats.incBTCommunicationsTotal();

				Random rnd = new Random();
				// Same one-in-ten failure rule as the burst simulation, with a 1 second pause on
				// failure; connection counters move only when not already in continuous mode.
				if ( rnd.nextInt(10) != 5 )
				{ // 9 out of 10 connections are successful
					success = true;

					if ( !BTConfig.isContinuousMode() )
					{
						ConnectStats.incBTConnections(true);
					}
					ConnectStats.incBTCommunications(true);
				}
				else
				{
					GenUtils.pause(1000);

					if ( !BTConfig.isContinuousMode() )
					{
						ConnectStats.incBTConnections(false);
					}
					ConnectStats.incBTCommunications(false);
				}
				continuousMode = success;
				// Record continuous mode recognized by the RT
				BTConfig.setContinuousMode(continuousMode);
			}
		}
		catch(Exception e)
		{
			SysLog.add(e, "enterContinuousMode.1");
			continuousMode = false;
		}
		return continuousMode;
	}

	/**
	 * In real mode the RT is contacted only when the continuous flag is set, but the finally block
	 * force-closes the connection in every case.
	 */
	public static void exitContinuousMode(iFeedbackSink pFeedbackSink, String bdAddress)
	{
		if ( !TPMGlobals.isDemo() && !TPMGlobals.isEmulator() )
		{
			try
			{
				if ( BTConfig.isContinuousMode() )
				{
					boolean success = false;
					ConnectStats.incBTCommunicationsTotal();

					try
					{
						if ( BTUtils.openConnection(bdAddress) )
						{
							if ( RTUtils.sendGreeting("TPG-Disconnect-67242", null) )
							{
								byte[] replyBytes = new byte[3];
								int readLength = BTUtils.readBytes(replyBytes, replyBytes.length, pFeedbackSink);
								// A full reply other than ack leaves success false without raising
								// anything; only a short read throws. Both cases are counted as a
								// failed communication.
								if ( readLength == replyBytes.length )
								{
									String reply = StrUtils.byteArrayToString(replyBytes, replyBytes.length);
									if ( reply.equals("ack") )
									{
										success = true;
									}
								}
								else
								{
									throw new IOException(String.format("Read only %d bytes of required %d byte reply", readLength, replyBytes.length));
								}
							}
						}
					}
					finally
					{
						ConnectStats.incBTCommunications(success);
					}
				}
			}
			catch(Exception e)
			{
				SysLog.add(e, "disconnect.1");
			}
			finally
			{
				// forceCloseConnection clears the continuous flag, as the demo branch does.
				BTUtils.forceCloseConnection();
			}
		}
		else
		{ // Emulator or Demo mode
			if ( !BTConfig.isContinuousMode() )
			{
				ConnectStats.incBTTotal();
			}
			ConnectStats.incBTCommunicationsTotal();

			if ( !BTConfig.isContinuousMode() )
			{
				ConnectStats.incBTConnections(true);
			}
			ConnectStats.incBTCommunications(true);

			BTConfig.setContinuousMode(false);
		}
	} // exitContinuousMode()

	/**
	 * Requests a reply with the last valid AVL packet captured at the RT.
	 * Returns the AVL data string; an empty string otherwise.
	 **/
	public static String retrieveCurrentAVL(iFeedbackSink feedbackSink, String bdAddress)
	{
		String avlData = "";
		try
		{
			if ( !TPMGlobals.isDemo() && !TPMGlobals.isEmulator() )
			{
				boolean success = false;
				ConnectStats.incBTCommunicationsTotal();

				try
				{
					if ( BTUtils.openConnection(bdAddress) )
					{
						if ( RTUtils.sendGreeting("TPG-CurrentAVL-275", null) )
						{
							byte[] avlHeaderBytes = new byte[5];
							int readLength = BTUtils.readBytes(avlHeaderBytes, avlHeaderBytes.length, feedbackSink);
							if ( readLength == avlHeaderBytes.length )
							{
								// The first 4 header characters hold the data length in hex
								String avlHeaderHexStr = StrUtils.byteArrayToString(avlHeaderBytes, avlHeaderBytes.length);
								String avlBytesCountHexStr = StrUtils.left(avlHeaderHexStr, 4);
								// Parses the length as hex, so header characters 001A give 26 data
								// bytes. Non-hex characters make parseInt throw; the finally block
								// records the failure and the outer catch returns an empty string.
								int avlBytesCount = Integer.parseInt(avlBytesCountHexStr, 16);

								byte[] avlDataBytes = new byte[avlBytesCount];
								readLength = BTUtils.readBytes(avlDataBytes, avlDataBytes.length, feedbackSink);
								if ( readLength == avlDataBytes.length )
								{
									avlData = StrUtils.byteArrayToString(avlDataBytes, avlDataBytes.length);
									success = true;
								}
								else
								{
									throw new IOException(String.format("Read only %d bytes AVL data of required %d bytes", readLength, avlDataBytes.length));
								}
							}
							else
							{
								throw new IOException(String.format("Read only %d bytes AVL header of required %d bytes", readLength, avlHeaderBytes.length));
							}
						}
					}
				}
				finally
				{
					// Every attempt lands in one streak counter, including a failed open or
					// greeting. Failures also flush the link before it is closed.
					if ( success )
					{
						ConnectStats.incAVLOkStreaks();
					}
					else
					{
						BTUtils.flush();
						ConnectStats.incAVLErrorStreaks();
					}
					ConnectStats.incBTCommunications(success);
					BTUtils.closeConnection();
				}
			}
			else
			{
				// Emulator or Demo mode
				Random rnd = new Random();
				switch (rnd.nextInt(10))
				{
				case 5: // Error
					GenUtils.pause(1000);
					break;

				default: // Successful
					// Fixed demo record returned on a simulated success; the failure case returns
					// the empty string after a 1 second pause.
					avlData = "lon=-79.639280;lat=43.624810;stt=1;mot=4;spd=0;odo=19168.0;dir=0.0;gspd=0.0";
					break;
				}
			}
		}
		catch(Exception e)
		{
			SysLog.add(e, "retrieveCurrentAVL.1");
			avlData = "";
		}
		return avlData;
	}

	/**
	 * Not wrapped in try, so any exception thrown by RTGetDetails propagates to the caller. Demo
	 * mode returns a details object set from the demo text instead.
	 */
	public static RTDetInfo readRTInfo(iFeedbackSink pFeedbackSink, String pBDAddr)
	{
		RTDetInfo details;

		if ( !TPMGlobals.isDemo() && !TPMGlobals.isEmulator() )
		{
			RTGetDetails reader = new RTGetDetails(pFeedbackSink);
			details = reader.retrieveRTInfo(pBDAddr);
		}
		else
		{
			details = new RTDetInfo();
			details.set("demo");
		}
		return details;
	}
}
