/*
 * Runs a three-level flow over the host's list screens: show lists the stops, a picked stop opens
 * its details, and a picked detail opens an editor. Each step's result comes back through
 * onActivityResult, which the host forwards for request codes it doesn't handle itself. m_rows
 * maps a returned index back to a row, and m_stop holds the stop whose details are open, so
 * showDetails and storeDetail need a stop picked first. Each stored edit changes the TripTask
 * inside TPMGlobals.Trip and saves every stop with storeStops.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.content.Intent;

import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModTripSchedule;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Common.Trips.TripDetail;
import com.BRADALOR.Common.Trips.TripEditors;
import com.BRADALOR.Common.Trips.TripSchedule;
import com.BRADALOR.Common.Trips.TripTask;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TripSchedule.TripScheduleInputActivity;
import com.BRADALOR.tpMobile.Common.TripSchedule.TripScheduleListActivity;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The trip schedule of a session screen (HOSActivity, DriverLinkActivity): the stops of
 * TPMGlobals.Trip in a list screen, a picked stop's details in a second one, and a picked
 * detail's editor, TripScheduleListActivity for editors 4 to 6 and TripScheduleInputActivity for
 * the others. A value that comes back is stored in the task and sent as a trip-detail event.
 * Multi-set details (the unwritten hos_trip_schedule_multi screen) are not edited here.
 */
public class TripScheduleMenu
{
	/**
	 * The activity that shows the list screens and starts the editors; every result reaches this
	 * class through its onActivityResult.
	 */
	private BaseTPMobileActivity m_host;
	/**
	 * Rows of the list shown last, replaced by every showRows, so a returned index is valid only
	 * for the screen that was just closed.
	 */
	private Vector<GrxListItem> m_rows;
	/**
	 * The stop whose details are open; its data is the TripTask that edits are written to.
	 */
	private GrxListItem m_stop;

	public TripScheduleMenu(BaseTPMobileActivity host)
	{
		m_host = host;
	}

	/** Shows the stops, start and end rows as TripSchedule.getTasksMenuItems gives them. */
	public void show()
	{
		showRows(TPMGlobals.Trip.expandTitle(Config.getInstance().TripSchedule.getTitle()),
				TPMGlobals.Trip.getTasksMenuItems(), TPMGlobals.FORM_ID_TRIP_LIST);
	}

	/**
	 * Takes the results of the screens started here; other requests are left alone.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case TPMGlobals.FORM_ID_TRIP_LIST:
				GrxListItem stop = picked(resultCode, data);
				// A row without data, or leaving the list without a pick, ends the flow and
				// returns to the host screen.
				if (stop != null && stop.getData() != null)
				{
					m_stop = stop;
					showDetails();
				}
				break;
			case TPMGlobals.FORM_ID_TRIP_DETAILS:
				GrxListItem detail = picked(resultCode, data);
				// Leaving the details without a pick goes back to the stop list; a detail that
				// can't be edited here reopens the details.
				if (detail == null)
					show();
				else if (!editDetail(detail))
					showDetails();
				break;
			case TPMGlobals.FORM_ID_TRIP_EDIT:
				// Any other result, such as a cancelled editor, stores nothing, and the details
				// are shown again either way. editDetail also gives this request code to its
				// inspection warning.
				if (resultCode == TripScheduleListActivity.RESULT_EDIT_DETAIL_DATA || resultCode == TripScheduleListActivity.RESULT_EDIT_DETAIL_NOW_DATA)
					storeDetail((GrxListItem) data.getSerializableExtra(TripScheduleListActivity.EDIT_DETAIL_SERIALIZABLE),
							data.getStringExtra(TripScheduleListActivity.EDIT_DETAIL_TEXT), resultCode);
				showDetails();
				break;
		}
	}

	/** The row picked in the list screen shown last, or null when it was left without a pick. */
	private GrxListItem picked(int resultCode, Intent data)
	{
		// The item id is the row index set by showRows; a missing extra picks row 0.
		return (resultCode == BaseTPMobileActivity.RESULT_OK && data != null)
				? m_rows.elementAt(data.getIntExtra(ListInfoActivity.KEY_ITEM_ID, 0)) : null;
	}

	private void showDetails()
	{
		// Needs m_stop, which is set when a stop is picked from the list.
		showRows(m_stop.getLabel(), TPMGlobals.Trip.getDetailsMenuItems(m_stop), TPMGlobals.FORM_ID_TRIP_DETAILS);
	}

	/** The rows go by position: a picked row's item id is its index in m_rows. */
	private void showRows(String title, Vector<GrxListItem> rows, int requestCode)
	{
		m_rows = rows;
		List<OptionListItem> items = new ArrayList<OptionListItem>();
		for (int i = 0; i < rows.size(); i++)
		{
			// Item id i is the row's position, which picked() uses to index m_rows.
			OptionListItem item = new OptionListItem(i, rows.elementAt(i).getLabel());
			// The date row and the planned time only inform.
			item.setEnabled(!rows.elementAt(i).isSeparator());
			items.add(item);
		}
		m_host.showListScreen(new OptionListConfig(title, items), requestCode);
	}

	/**
	 * Opens the editor of the detail row; false when the detail cannot be edited here. The actual
	 * time (editor NOW) is editable on arrival and departure rows as the TRIPS module allows.
	 */
	private boolean editDetail(GrxListItem row)
	{
		TripDetail td = (TripDetail) row.getData();
		ModTripSchedule trips = Config.getInstance().TripSchedule;
		// Item id 1 is the arrival row, so its NOW editor follows isArrivalEditable; any other NOW
		// row follows the departure setting.
		if (td == null || td.isMulti() || td.getEditorID() == TripEditors.READONLY
				|| (td.getEditorID() == TripEditors.NOW && !(row.getItemId() == 1 ? trips.isArrivalEditable() : trips.isDepartureEditable())))
			return false;
		// Returns true after the warning, so onActivityResult does not draw the details over the
		// message box.
		if (trips.isInspRequiredForEditingDetails() && !Vehicles.getInstance().isPreInspectionDone())
		{
			m_host.showErrorMessage(m_host.getString(R.string.hos_trip_schedule_details_pre_trip_inspection_required_warning_title),
					m_host.getString(R.string.hos_trip_schedule_details_pre_trip_inspection_required_warning_msg), TPMGlobals.FORM_ID_TRIP_EDIT);
			return true;
		}
		// Editors NOW through CANNED open the picker list; every other editor opens free input.
		boolean picker = td.getEditorID() >= TripEditors.NOW && td.getEditorID() <= TripEditors.CANNED;
		Intent intent = new Intent(m_host, picker ? TripScheduleListActivity.class : TripScheduleInputActivity.class);
		intent.putExtra("TRIP_SCHDULE_ITEM_NAME", td.getLabel());
		intent.putExtra("TRIP_SCHDULE_EDITORS_DATA", td.getEditorID());
		// The editor starts from the task's current or default value for this detail.
		intent.putExtra("TRIP_SCHDULE_ITEM_VALUE", TripSchedule.getDefaultFieldValue((TripTask) m_stop.getData(), td, -1));
		intent.putExtra("TRIP_SCHDULE_ITEM_LENGTH", td.getMaxLength());
		// The row travels as a Serializable extra; storeDetail reads it back from the editor's
		// result, not from m_rows.
		intent.putExtra("TRIP_SCHDULE_ITEM_ID", row);
		intent.putExtra("TRIP_SCHDULE_ITEM_TYPE", "DETAIL");
		m_host.startActivityForResult(intent, TPMGlobals.FORM_ID_TRIP_EDIT);
		return true;
	}

	/**
	 * The pickers answer yes "1", no "2" and clear "3"; a task keeps yes as "1" and no as "0"
	 * (TripTask.getPrintableYesNo). A yes to the actual time sets the arrival or departure to now.
	 */
	private void storeDetail(GrxListItem row, String value, int resultCode)
	{
		TripDetail td = (TripDetail) row.getData();
		TripTask task = (TripTask) m_stop.getData();
		// Uses the same item-id test as editDetail: 1 is the arrival row.
		boolean start = row.getItemId() == 1;
		if (resultCode == TripScheduleListActivity.RESULT_EDIT_DETAIL_NOW_DATA)
		{
			// Only a yes sets the time; no or clear return here, so nothing is saved and no event
			// is sent.
			if (!"1".equals(value))
				return;
			DTDateTime now = DTDateTime.now();
			if (start)
				task.setActualStart(now);
			else
			{
				task.setActualEnd(now);
				// A departure set by hand also marks the task as completed manually.
				task.setHowCompleted(TripTask.CMPL_MANUALLY);
			}
			// The event's value is the new time in universal form, and its completion is always
			// CMPL_MANUALLY.
			EventUtils.createTripDetailEvent(TPMGlobals.getEventsLog(), now, task.getRouteID(), task.getID(),
					td.getID(), now.toUniversalString(), start, TripTask.CMPL_MANUALLY, "");
		}
		else
		{
			if (td.getEditorID() == TripEditors.YESNO || td.getEditorID() == TripEditors.CANNED)
				value = "3".equals(value) ? "" : (td.getEditorID() == TripEditors.YESNO && "2".equals(value) ? "0" : value);
			task.addValue(td.getID(), value);
			// Unlike the NOW branch, no timestamp is passed here, and the task's current
			// completion mode goes with the event.
			EventUtils.createTripDetailEvent(TPMGlobals.getEventsLog(), null, task.getRouteID(), task.getID(),
					td.getID(), value, start, task.getHowCompleted(), "");
			// Gets the normalised value, so it sees "0" or "" rather than the picker's codes.
			TripSchedule.postProcessEditedDetail(td, value, TPMGlobals.getEventsLog());
		}
		// Both branches that change the task end here, saving every stop.
		TPMGlobals.Trip.storeStops();
	}
}
