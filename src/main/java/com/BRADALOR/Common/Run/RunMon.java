package com.BRADALOR.Common.Run;

import android.util.Log;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

// monitor that restarts the dispatch threads when they stop responding
public class RunMon extends Thread implements iFeedbackSink
{
	// definitions
	private static final String LOG_TAG = "TP3_RunMon";
	
	/**
	 * Text sent with feedback type 6 on every pass of the main loop, so a listener can tell the
	 * monitor itself is still running.
	 */
	public static String COM_RUNMON_ALIVE = "RunMon alive";

	// Data: member variables
	private NetDispatchThread	m_netDispatchThread = null;		// net dispatch thread
	private BtDispatchThread	m_btDispatchThread = null;		// BT dispatch thread
	/**
	 * Cleared by stopRunning from another thread. It is not volatile, so the loop may not see the
	 * change at once.
	 */
	private boolean				m_canRun = false;
	private iFeedbackSink		m_feedbackSink = null;

	// Construction
	public RunMon(iFeedbackSink feedbackSink)
	{
		// The start time in the name keeps each monitor instance apart in thread lists and logs.
		super("RunMon_" + System.currentTimeMillis());
		m_canRun = false;
		m_feedbackSink = feedbackSink;
	}
	
	// set feedback listener
	public void setFeedbackListener(iFeedbackSink feedbackSink)
	{
		// A second call replaces the listener for this monitor and for both running dispatch
		// threads. Threads created later get this monitor as their sink and forward through it.
		m_feedbackSink = null;
		m_feedbackSink = feedbackSink;

		// update this for all threads ...
		if (m_btDispatchThread != null) m_btDispatchThread.setFeedbackListener(feedbackSink);
		if (m_netDispatchThread != null) m_netDispatchThread.setFeedbackListener(feedbackSink);
	}

	// the thread
	public void run()
	{
		// Set before the dispatch threads start, so a stopRunning call that comes during start-up
		// still ends the loop after at most one pause.
		m_canRun = true;

		// init the dispatch threads
		if (m_netDispatchThread == null)
		{
			Log.v(LOG_TAG, "RunMon - init Net dispatcher thread ... ");  
			restartNetDispatchThread();
		}
		if (m_btDispatchThread == null)
		{
			Log.v(LOG_TAG, "RunMon - init BT dispatcher thread ... ");  
			restartBtDispatchThread();
		}
		
		// Main loop
		while (m_canRun)
		{
			// Checks run every 15 seconds. A stalled thread is therefore restarted between its
			// timeout and about 15 seconds past it.
			GenUtils.pause(15 * 1000);
			
			// Any exception is logged and the loop goes on, so one failed check never stops the
			// monitor.
			try 
			{
				// send feedback
				sendFeedback(6, COM_RUNMON_ALIVE);
				
				// test the dispatch threads
				if (m_canRun) testDispatchThreads();
			}
			catch (Exception ex)
			{
				SysLog.add(ex, "RunMon loop");
			}
		}
	}
	
	// stop thread, exit loop and the thread. call if need to exit thread
	public void stopRunning()
	{
		// Clearing the flag first means a loop that wakes during shutdown skips
		// testDispatchThreads and does not restart the threads being stopped.
		m_canRun = false;
		stopNetDispatchThread();
		stopBtDispatchThread();
	}
			
	// test dispatch threads
	// fire if not alive for some time ..., make them responsive
	private void testDispatchThreads()
	{
		// test Net thread
		try
		{
			// A timeout of 0 or less turns off the watchdog for the net thread.
			int netTimeout = Config.getInstance().Shell.getNetThreadTimeoutSecs();
			if (netTimeout > 0)
			{
				DTDateTime lastAlive = TPMGlobals.getNetDispatchAliveTimestamp();
				DTDateTime now = new DTDateTime();
				// The span is taken as now minus the last alive stamp. With a 60 second timeout, a
				// stamp older than 60 seconds causes a restart.
				DTTimeSpan ts = new DTTimeSpan(now, lastAlive);
				
				// compare
				if (ts.getTotalSeconds() > netTimeout)
				{
					// update timestamp to skip next test
					TPMGlobals.setNetDispatchAliveTimestamp(now);
					
					// restart net thread
					String str = "Net DT " + TPMGlobals.getNetDispatchThreadID() + " restarted on step " + TPMGlobals.getNetDispatchThreadStep();
					// Feedback type 4 carries the thread id and step from the globals, recorded
					// before the restart, so the log shows where the old thread hung.
					sendFeedback(4, str);
					SysLog.add(SysLog.SL_DBG, str);

					// restart immediately
					restartNetDispatchThread();
					Log.v(LOG_TAG, str);  
				}
			}
		}
		catch (Exception ex)
		{
			// Each thread is checked in its own try block, so a failure on the net side never
			// skips the BT check.
			SysLog.add(ex, "testDispatchThreads Net");
		}
		
		// test BT thread
		try
		{
			// A timeout of 0 or less turns off the watchdog for the BT thread.
			int btTimeout = Config.getInstance().Shell.getBtThreadTimeoutSecs();
			if (btTimeout > 0)
			{
				DTDateTime lastAlive = TPMGlobals.getBtDispatchAliveTimestamp();
				DTDateTime now = new DTDateTime();
				DTTimeSpan ts = new DTTimeSpan(now, lastAlive);
				
				// compare
				if (ts.getTotalSeconds() > btTimeout)
				{
					// first turn OFF, to get stability
					BTConfig.switchBluetooth(false);
					
					// update timestamp to skip next test
					TPMGlobals.setBtDispatchAliveTimestamp(now);
	
					// restart Bt
					String str = "Bt DT " + TPMGlobals.getBtDispatchThreadID() + " restarted on step " + TPMGlobals.getBtDispatchThreadStep();
					// Bluetooth has already been switched off at this point. The restart always
					// comes after the switch-off and the timestamp reset.
					sendFeedback(4, str);
					SysLog.add(SysLog.SL_DBG, str);

					// restart immediately
					restartBtDispatchThread();
					Log.v(LOG_TAG, str);
				}
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "testDispatchThreads Bt");
		}
	}
	
	// stop Net dispatch thread
	private void stopNetDispatchThread()
	{
		// The field is nulled in finally, so a stopRunning call that throws still lets the restart
		// create a new thread instead of reusing the hung one.
		try
		{
			// stop old one
			if (m_netDispatchThread != null)
			{
				m_netDispatchThread.stopRunning();
				m_netDispatchThread = null;
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "stopNetDispatchThread");
		}
		finally
		{
			m_netDispatchThread = null;
		}
	}

	// stop Bt dispatch thread
	private void stopBtDispatchThread()
	{
		// Same as the net case: the field is always cleared, even when stopRunning throws.
		try
		{
			// stop old one
			if (m_btDispatchThread != null)
			{
				m_btDispatchThread.stopRunning();
				m_btDispatchThread = null;
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "stopBtDispatchThread");
		}
		finally
		{
			m_btDispatchThread = null;
		}
	}

	// restart Net dispatch thread
	private void restartNetDispatchThread() 
	{
		// stop old one
		stopNetDispatchThread();
		
		// start new now
		try
		{
			// The monitor passes itself as the sink, so the thread's feedback reaches whatever
			// listener is current at that moment.
			m_netDispatchThread = new NetDispatchThread(this);

			// start dispatch thread
			m_netDispatchThread.start();
		}
		catch (Exception e)
		{
			SysLog.add(e, "restartNetDispatchThread");
		}
	}	

	// restart Bt dispatch thread
	private void restartBtDispatchThread() 
	{
		// stop old one
		stopBtDispatchThread();
		
		// start new now
		try
		{
			m_btDispatchThread = new BtDispatchThread(this);

			// start dispatch thread
			m_btDispatchThread.start();
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "restartBtDispatchThread");
		}
	}	
	
	// sendFeedback - full update
	private void sendFeedback(int type, String strData)
	{
		// With no listener set, feedback is dropped without notice.
		if (m_feedbackSink != null) 
		{
			m_feedbackSink.onFeedback(type, strData, true, null);
		}		
	}
	
	// for implementing iFeedbackSink
	public int onFeedback(int type, String data, boolean success, Object obj)
	{
		int ret = 0;
		// Returns 0 when no listener is set.
		if (m_feedbackSink != null) ret = m_feedbackSink.onFeedback(type, data, success, obj);
		return ret;
	}
	
	// send pending data
	public void sendPendingDataASAP()
	{
		// Does nothing before run() has created the thread, or after it has been stopped.
		if (m_netDispatchThread != null) m_netDispatchThread.sendPendingDataASAP();
	}
	
	// pause bluetooth for seconds
	public void pauseBluetooth(int pauseSecs)
	{
		if (m_btDispatchThread != null) m_btDispatchThread.pauseBluetooth(pauseSecs);
	}

	/**
	* downloadAPDataASAP - asks the BT dispatch thread to download AP data
	*/
	public void downloadAPDataASAP()
	{
		if (m_btDispatchThread != null) m_btDispatchThread.downloadAPDataASAP();
	}

	/**
	* downloadAVLDataASAP - asks the BT dispatch thread to download AVL data
	*/
	public void downloadAVLDataASAP()
	{
		if (m_btDispatchThread != null) m_btDispatchThread.downloadAVLDataASAP();
	}
}
