/*
 * Builds a read-only, expandable summary of the inspection remarks logged since the most recent
 * event of type 22. It shows one group per inspection and one child row per text line. onCreate
 * runs showInspections, which scans the events log and either shows an empty message or opens a
 * wait screen and starts RetrieveVehicleDetailsWorker. The worker reports back through onFeedback,
 * which closes the wait screen and hands the returned vehicle details to showVehicleDetails. That
 * method appends group titles and rows to the same list objects the adapter holds, then refreshes
 * the view.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Inspect.VehicleDetails;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GeoUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Worker.RetrieveVehicleDetailsWorker;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class HOSInspectSummaryActivity extends BaseTPMobileActivity implements iFeedbackSink {
	/**
	 * Request code passed to showWaitScreen and reused by finishActivity in onFeedback, so the
	 * wait screen opened for the worker is the one closed.
	 */
	private static final int REQUEST_WAIT_SCREEN = 0xf0c0;

	/**
	 * Parallel lists: the title at m_parent index i belongs to the rows at m_child index i. The
	 * adapter keeps these exact list instances, so entries appended later show up after
	 * notifyDataSetChanged.
	 */
	private List<String> m_parent;
	private List<List<String>> m_child;
	/**
	 * Filled newest-first by the backward log scan in showInspections.
	 */
	private Vector<MEvRemark> m_inspections;

	private EventsLog m_mevLog = null;

	private TextView m_emptyTextView = null;
	private ExpandableListView m_expandListView = null;
	private DetailBaseExpandableListAdapter m_expandListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_expand_list);

		TextView titleTxt = (TextView) findViewById(R.id.common_expand_list_title);
		titleTxt.setText(R.string.inspection_summary);

		this.m_emptyTextView = (TextView) findViewById(R.id.common_expand_list_empty);
		this.m_emptyTextView.setVisibility(View.GONE);

		this.m_expandListView = (ExpandableListView) findViewById(R.id.common_expand_list);
		Drawable icon = getResources().getDrawable(R.drawable.expander_group);
		this.m_expandListView.setGroupIndicator(icon);

		this.m_mevLog = TPMGlobals.getEventsLog();
		// Must run before the adapter is built, because it creates the m_parent and m_child
		// instances the adapter wraps.
		showInspections();
		this.m_expandListAdapter = new DetailBaseExpandableListAdapter(this, this.m_parent, this.m_child);
		this.m_expandListView.setAdapter(this.m_expandListAdapter);

		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null)
			overlay.getBackground().setDither(true);
	}

	/**
	 * Starts from fresh, empty lists and collects inspection remarks newer than the last type 22
	 * event. Vehicle details are then fetched only when at least one inspection was found.
	 */
	private void showInspections() {
		this.m_parent = new ArrayList<String>();
		this.m_child = new ArrayList<List<String>>();
		this.m_inspections = new Vector<MEvRemark>();

		// Walks from the newest event backwards and stops at the first type 22 event. With events
		// [27, 22, 27, 27], only the last two are examined.
		for (int i = this.m_mevLog.getCount()-1; i >= 0; i--) {
			MobileEvent evt = this.m_mevLog.elementAt(i);
			if (evt.getEventType() == 22) {
				break; // Only scan events after the most recent type 22 event
			}
			else if (evt.getEventType() == 27
			      && ((MEvRemark) evt).isInspection()) {
				this.m_inspections.add((MEvRemark) evt);
			}
		}

		// When nothing was found, the list is hidden and the no-inspections text is shown; no
		// worker is started.
		if (this.m_inspections.size() > 0) {
			retrieveVehicleDetails(DriverSessionState.getInstance().getDriverID(), this.m_inspections);
		}
		else {
			this.m_expandListView.setVisibility(View.GONE);
			this.m_emptyTextView.setVisibility(View.VISIBLE);
			this.m_emptyTextView.setText(R.string.hos_inspection_summary_no_inspections_performed);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		MobileAPI.getInstance().viewCompleted(); // notify that viewing of inspections is completed
	}

	// iFeedbackSink Interface Implementation //
	@Override
	public int onFeedback(int code, String msg, boolean success, Object obj) {
		// Closes the wait screen on every callback, whatever the code, before deciding whether the
		// result is usable.
		finishActivity(REQUEST_WAIT_SCREEN);

		// Only the vehicle-details reply, code 6 tagged "req_veh_dtls", fills the list; any other
		// feedback just closes the wait screen.
		if (code == 6 && msg.equals("req_veh_dtls")) {
			showVehicleDetails(success, obj);
		}
		return 0;
	}

	/**
	 * Does nothing unless the worker succeeded and returned a Hashtable keyed by vehicle address.
	 * Otherwise the list stays as it was.
	 */
	private void showVehicleDetails(boolean success, Object obj) {
    	if (success && obj != null && obj instanceof Hashtable<?, ?>) {
    		@SuppressWarnings("unchecked")
			Hashtable<String, VehicleDetails> vehiclesDetails = (Hashtable<String, VehicleDetails>) obj;

    		boolean isTractor;
			MEvRemark inspection;

			// m_inspections is newest-first, so a backward loop adds groups in log order.
			// Inspections found at log positions 8 and 5 are stored as [8, 5] and shown as 5, then
			// 8.
			for (int i = this.m_inspections.size()-1; i >= 0; i--) {
				String title = getString(R.string.hos_inspection_summary_other_inspection);
				String value;
				Tractor v;
				VehicleDetails vehicleDetails;
				List<String> childList = new ArrayList<String>();
				inspection = m_inspections.elementAt(i);

				// Add pre/post trip inspection as parent
				switch (inspection.getRemType()) {
					case 1: {
						title = getString(R.string.hos_inspection_summary_pre_trip_inspection);
						break;
					}
					case 2: {
						title = getString(R.string.hos_inspection_summary_post_trip_inspection);
						break;
					}
					case 12: {
						title = getString(R.string.hos_inspection_summary_failed_pre_trip_inspection);
						break;
					}
					case 13: {
						title = getString(R.string.hos_inspection_summary_failed_post_trip_inspection);
						break;
					}
					default: {
						title = getString(R.string.hos_inspection_summary_other_inspection);
						break;
					}
				}
				m_parent.add(title);

				isTractor = inspection.isTractor();
				int trailerType = 0;
				if (isTractor) {
					// Tractor
					String address = inspection.getTractorBdAddr();
					// The tractor address is the key for both the fleet lookup and the details map
					// returned by the worker.
					v = Fleet.getInstance().getVehicle(address);
					vehicleDetails = vehiclesDetails.get(address);

					// Plate and state rows need both a fleet match and worker details. Without a
					// fleet match, only the raw address is shown.
					if (v != null) {
						childList.add(getString(R.string.hos_inspection_summary_vehicle, v.getName()));
						if (vehicleDetails != null) {
							if (StrUtils.hasContent(vehicleDetails.getPlate()))
								childList.add(getString(R.string.hos_inspection_summary_plate, vehicleDetails.getPlate()));

							if (StrUtils.hasContent(vehicleDetails.getPlateState()))
								childList.add(getString(R.string.hos_inspection_summary_state, vehicleDetails.getPlateState()));
						}
					}
					else {
						childList.add(getString(R.string.hos_inspection_summary_vehicle, address));
					}

					int jurisdictionCode = inspection.getJurisdictionCode();
					// This block reads vehicleDetails even when the fleet lookup failed, so year,
					// make and ownership rows can appear under a raw address.
					if (jurisdictionCode == 1) {
						// Odometer and vehicle details for jurisdiction 1 only
						float odometer = inspection.getOdometer();
						if (odometer > 0.0f) {
							// The odometer is treated as miles and converted only when the
							// configured length unit is kilometres. A zero or negative reading
							// adds no row.
							double convertedOdometer = TPMGlobals.isLenUnitKm() ? GeoUtils.milesToKm(odometer) : odometer;
							childList.add(getString(R.string.hos_inspection_summary_odometer, convertedOdometer, TPMGlobals.getLenUnitSymbol()));
						}

						if (vehicleDetails != null) {
							// Make is shown only together with a positive year.
							if (vehicleDetails.getYear() > 0) {
	    	    				childList.add(getString(R.string.hos_inspection_summary_vehicle_year, vehicleDetails.getYear()));
	    	    				childList.add(getString(R.string.hos_inspection_summary_vehicle_make, vehicleDetails.getMake()));
	    	    			}

							// Owner and first-operated date appear only for leased vehicles that
							// have a non-empty owner.
							if (vehicleDetails.isLeased() && StrUtils.hasContent(vehicleDetails.getOwnedBy())) {
	        	    			childList.add(getString(R.string.hos_inspection_summary_vehicle_owned_by, vehicleDetails.getOwnedBy()));
	        	    			childList.add(getString(R.string.hos_inspection_summary_vehicle_first_operated_on, vehicleDetails.getFirstOperatedOn().toString("yyyy-MM-dd")));
	        	    		}
						}
					}
				}
				else {
					// Trailer
					Trailer trailer = inspection.getTrailer();
					if (trailer != null) {
						// trailerType stays 0 when the inspection has no trailer, and that 0 is
						// still passed to the trailer defect label lookup below.
						trailerType = trailer.getType();
						childList.add(TrailerTypes.getTypeLabel(trailerType) + ": " + trailer.getName());

						if (StrUtils.hasContent(trailer.getPlate()))
			    			childList.add(getString(R.string.hos_inspection_summary_plate, trailer.getPlate()));

			    		if (StrUtils.hasContent(trailer.getState()))
			    			childList.add(getString(R.string.hos_inspection_summary_state, trailer.getState()));
					}
				}

				// Date and time rows come from one local-time conversion of the inspection
				// timestamp.
				DTDateTime dt = TPMGlobals.toLocal(inspection.getTimestamp());
				childList.add(getString(R.string.hos_daily_summary_date, dt.toString("yyyy-MM-dd")));
				childList.add(getString(R.string.hos_inspection_summary_time, dt.toString("HH:mm:ss")));
				childList.add(getString(R.string.hos_inspection_summary_loc, inspection.getLocation()));
				childList.add(getString(R.string.hos_inspection_summary_performed_and_certified_by, TPMGlobals.getDriverName()));

				if (StrUtils.hasContent(inspection.getNotes()))
					childList.add(getString(R.string.hos_inspection_summary_comments, inspection.getNotes()));

				Defects defects = inspection.getDefects();

				// Defects summary
				if (inspection.getJurisdictionCode() == 1) {
					if (defects.getCount() > 0)
						childList.add(getString(R.string.hos_inspection_summary_major_minor_defects_found));
					else
						childList.add(getString(R.string.hos_inspection_summary_major_minor_defects_not_found));
				}

				childList.add(getString(R.string.hos_inspection_summary_defects_noted, defects.getCount()));

				// Defects list
				if (defects.getCount() > 0) {
					int dfSeverities[];
					// Defect ids and severities are read by the same index d, so both arrays must
					// have at least df.length entries.
					int df[] = defects.getDefects();
					dfSeverities = defects.getDefectSeverities();
				    int num = df.length;
				    for (int d = 0; d < num; d++) {
	    	    		if (isTractor) {
	    	    			// Tractor defects
	    	    			value = DefectTypes.getTractorDefectLabelById(df[d]);
	    	    		}
	    	    		else {
	    	    			// Trailer defects
	    	    			value = DefectTypes.getTrailerDefectLabelById(trailerType, df[d]);
	    	    		}

	    	    		if (inspection.getJurisdictionCode() == 1) {
	    	    			String severityString = getString(R.string.inspection_hos_defects_none);
	    	    			// Severity 1 maps to minor, 2 to major, and any other value keeps the
	    	    			// none label. For example, severity 2 on a defect labelled X gives "-
	    	    			// X [major]".
	    	    			switch(dfSeverities[d]) {
	     	                case 1:
	     	                	severityString = getString(R.string.inspection_hos_defects_minor);
	     	                	break;
	     	                case 2:
	     	                	severityString = getString(R.string.inspection_hos_defects_major);
	     	                	break;
	    	    			}

	    	    			childList.add(String.format("- %1$s [%2$s]", value, severityString));
	    	    		}
	    	    		else {
	    	    			childList.add(String.format("- %1$s", value));
	    	    		}
				    }

				    if (StrUtils.hasContent(defects.getOtherDefects()))
				    	childList.add(getString(R.string.hos_inspection_summary_other, defects.getOtherDefects()));
				}

				// Acknowledgement value 1 reads as reviewed; any other value reads as instructed
				// to review.
				if (inspection.isPreInspection()) {
					childList.add(
						getString(
							R.string.hos_inspection_summary_prev_insp,
							(inspection.getPreviousInspAck() == 1 ? getString(R.string.hos_inspection_summary_prev_insp_reviewed) : getString(R.string.hos_inspection_summary_prev_insp_instructed_to_review))
					));
				}

				// Added once per loop pass, right after the title at m_parent, which keeps the two
				// lists index-aligned.
				m_child.add(childList);
			}
			this.m_expandListAdapter.notifyDataSetChanged();
    	}
	}

	private void retrieveVehicleDetails(String driverID, Vector<MEvRemark> inspections) {
		showWaitScreen(null, getString(R.string.hos_inspection_summary_vehicle_title), getString(R.string.hos_inspection_summary_vehicle_retrieving_details), REQUEST_WAIT_SCREEN);
		RetrieveVehicleDetailsWorker retrieveVehicleDetails = new RetrieveVehicleDetailsWorker(this, driverID, inspections);
		retrieveVehicleDetails.execute();
	}

	/**
	 * Reads groups and rows straight from the activity's shared lists and holds no copies, so its
	 * counts follow whatever showVehicleDetails has appended.
	 */
	class DetailBaseExpandableListAdapter extends BaseExpandableListAdapter {
		Activity m_activity;

		List<String> m_cParent;
		List<List<String>> m_cChild;

		public DetailBaseExpandableListAdapter(Activity activity, List<String> parent, List<List<String>> child)
		{
			this.m_activity = activity;
			this.m_cParent = parent;
			this.m_cChild  = child;
		}

		@Override
		public int getGroupCount() {
			return m_cParent.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return m_cChild.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return m_cParent.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return m_cChild.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, and hasStableIds reports false to match.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String value = m_cParent.get(groupPosition);
			return getGroupGenericView(value);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			String value = m_cChild.get(groupPosition).get(childPosition);
			return getChildGenericView(value);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Inflates a new item layout on each call and returns the inner TextView rather than the
		 * layout root; convertView is not reused.
		 */
		private View getGroupGenericView(String value) {
			getLayoutInflater();
			LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(m_activity);

			// ListItem Element XML
			View layout = inflater.inflate(R.layout.hos_violations_item, null);

			TextView txt = (TextView) layout.findViewById(R.id.hos_violations_item);
			txt.setText(value);
			return txt;
		}

		private View getChildGenericView(String value) {
			getLayoutInflater();
			LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(m_activity);

			// ListItem Element XML
			View layout = inflater.inflate(R.layout.hos_violations_item_list, null);

			TextView txt = (TextView) layout.findViewById(R.id.hos_violations_item_data);
			txt.setText(value);
			return txt;
		}
	}
}
