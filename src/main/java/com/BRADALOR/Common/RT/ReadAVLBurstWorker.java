/*
 * Reads one AVL burst from the RT at a given Bluetooth address on a background thread and hands
 * the result to a feedback sink. doInBackground calls RTInterface.retrieveAVLBurst and, when the
 * burst holds records, appends them to the shared AVL queue and records the last record with valid
 * GPS. onPostExecute then reports success and the burst on the UI thread.
 */
package com.BRADALOR.Common.RT;

import android.os.AsyncTask;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLQueue;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class ReadAVLBurstWorker extends AsyncTask<Void, Void, AVLBurst>
{
	public static final String COM_AVL_BURST_READ = "burstwrkr_AVL_burst";

	private iFeedbackSink m_feedbackSink;
	private boolean success = false;
	private String m_bdAddress;

	public ReadAVLBurstWorker(iFeedbackSink pFeedbackSink, String pBDAddress)
	{
		m_feedbackSink = pFeedbackSink;
		m_bdAddress = pBDAddress;
	}

	@Override
	protected AVLBurst doInBackground(Void... params)
	{
		AVLBurst burst = null;

		try
		{
			burst = RTInterface.retrieveAVLBurst(m_feedbackSink, m_bdAddress);
			if ( burst != null )
			{
				if ( burst.getCount() > 0 )
				{
					// The queue address and sampling rate are taken from the burst before its
					// records are appended.
					AVLQueue avlQueue = TPMGlobals.getAVLQueue();
					avlQueue.setBdAddr(burst.getBdAddr());
					avlQueue.setSamplingRate(burst.getSamplingRate());
					avlQueue.appendAVLBurst(burst);
					TPMGlobals.setLastAVLData(burst.lastElementWithValidGPS(), burst.getBdAddr());
				}
				success = (burst != null) && (burst.getCount() > 0);
			}
		}
		catch(Exception e)
		{
			SysLog.add(e, "ReadAVLBurstWorker");
		}
		return burst;
	}

	@Override
	protected void onPostExecute(AVLBurst result)
	{
		if ( m_feedbackSink != null )
		{
			m_feedbackSink.onFeedback(6, COM_AVL_BURST_READ, success, result);
		}
		// Cleared after reporting, so the worker keeps no reference to the sink.
		m_feedbackSink = null;
	}
}
