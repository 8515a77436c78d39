/*
 * Looks up server-side details for each tractor found in a list of inspection remarks, within a
 * time budget, and returns them keyed by tractor address. doInBackground walks the inspections in
 * order and makes one request per tractor item. It keeps only non-empty answers whose response
 * code is 0 and stops early once elapsed time passes five seconds per inspection. onPostExecute
 * hands the resulting table to the feedback sink under COM_VEH_DTLS.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.VehicleDetails;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Background worker to retrieve vehicle details from the cloud server.
 */
public class RetrieveVehicleDetailsWorker extends AsyncTask<Void, Void, Void>
{
	//------------------------------------------------------------------------------------------------------------------
	// ToTpMobile Feedback Constants
	//------------------------------------------------------------------------------------------------------------------
	public static final String COM_VEH_DTLS = "req_veh_dtls";

	//------------------------------------------------------------------------------------------------------------------
	// Private Storage
	//------------------------------------------------------------------------------------------------------------------
	private String m_driverId;
	private Vector<MEvRemark> m_inspections;
	private iFeedbackSink m_feedbackSink;
	private boolean m_success;
	/**
	 * Maps each tractor address to its parsed details; an address without a usable answer simply
	 * has no entry.
	 */
	private Hashtable<String, VehicleDetails> m_vehicleDetails;

	//------------------------------------------------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------------------------------------------------
	public RetrieveVehicleDetailsWorker(iFeedbackSink feedbackSink, String driverId,
										Vector<MEvRemark> inspections)
	{
    	m_feedbackSink = feedbackSink;
    	m_driverId = driverId;
    	m_inspections = inspections;
    	m_success = false;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) 
	{
		final DTDateTime start = new DTDateTime();
		m_vehicleDetails = new Hashtable<String, VehicleDetails>();
		// The inspections vector must be non-null, because this loop sits outside the try block.
		// An empty vector yields an empty table that is still reported with success.
		for (MEvRemark item : m_inspections)
		{
			if (item.isTractor())
			{
				try
				{
					HttpTPMResults tpmResults = new HttpTPMResults();
					String bdAddress = item.getTractorBdAddr(); 
					Hashtable<String, String> details = 
							HttpTPMSend.requestVehicleDetails(tpmResults, m_driverId, bdAddress, item.getTimestamp());
					// Both checks must pass before anything is stored: a response code of 0 and a
					// non-null, non-empty details map.
					if (tpmResults.getResponseCode() == 0 && 
						details != null && details.size() > 0)
					{
						VehicleDetails vd = new VehicleDetails();
						vd.set(details);
						// If two inspections share a tractor address, the later inspection's
						// details replace the earlier ones.
						m_vehicleDetails.put(bdAddress, vd);
					}
				}
				catch (Exception ex)
				{
					SysLog.add(ex, "retrieveVehicleDetails");
				}
			}
			// give up once the overall time budget of 5 seconds per inspection is exceeded
			DTTimeSpan ts = new DTTimeSpan(start);
			// The budget scales with the list: for 4 inspections the loop stops after the first
			// item that finishes past 20 seconds. The check runs after non-tractor items too, but
			// it cannot cut short a request already in progress.
			if (ts.getTotalSeconds() > (m_inspections.size() * 5)) break;
		}
		m_success = true;
		return null;
	}
	
    @Override
    protected void onPostExecute(Void result) 
    {
    	super.onPostExecute(result);
		if (m_feedbackSink != null) m_feedbackSink.onFeedback(6, COM_VEH_DTLS, m_success, m_vehicleDetails); 
    }	
}
