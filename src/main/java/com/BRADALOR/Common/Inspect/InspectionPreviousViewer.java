/*
 * Fetches and shows the result of the latest inspection of one tractor or trailer.
 * retrieveInspection records the vehicle, shows a wait screen and starts a
 * RetrieveInspectionWorker with this object as its feedback sink. onFeedback closes the wait
 * screen and, for the matching reply, showPreviousInspection builds text rows for the driver,
 * date, notes and each reported defect with its repair state. The rows appear as a non-clickable
 * list with confirm and cancel buttons under the caller's request code. Defects with no recorded
 * repair are gathered for getOutstandingDefects, and wasAvailable tells whether a dated inspection
 * was found.
 */
package com.BRADALOR.Common.Inspect;

import android.text.TextUtils;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;
import com.BRADALOR.tpMobile.Worker.RetrieveInspectionWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 *  Common class used for displaying previous trip's inspection result.
 */
public class InspectionPreviousViewer implements iFeedbackSink
{
	/**
	 * Request code of the wait screen, which is finished on every feedback call whatever the
	 * message.
	 */
	private static final int REQUEST_WAIT_SCREEN = 61616;

	public static final String KEY_DRIVER_ID = "com.BRADALOR.Common.Inspect.driverId";
	public static final String KEY_BD_ADDR = "com.BRADALOR.Common.Inspect.bdAddr";
	public static final String KEY_TRAILER = "com.BRADALOR.Common.Inspect.trailer";

	/**
	 * Sits between a label and its value; its length decides where the highlighted span of a
	 * label-value row begins.
	 */
	private static final String TEXT_DIVIDER = ": ";

	private InspectionActivity m_activity;
	/**
	 * Set to true only when a dated previous inspection is shown; nothing in this class sets it
	 * back to false.
	 */
	private boolean            m_wasAvailable;
	private int                m_requestCode;
	private String             m_driverId;
    private String             m_bdAddr;
    private Trailer            m_trailer;
    private String             m_vehicleDisplayName;
    private PreviousInspection m_previousInspection;
	/**
	 * Replaced with an empty Defects by each retrieveInspection call and filled by
	 * showPreviousInspection; null until retrieveInspection runs.
	 */
	private Defects            m_outstandingDefects;

    /**
     * Rebuilt from empty by each showPreviousInspection call.
     */
    private List<OptionListItem> m_list;    /// msg item list

	//--------------------------------------------------------------------------
	public InspectionPreviousViewer(InspectionActivity activity, int requestCode)
	{
		super();
		m_activity = activity;
		m_wasAvailable = false;
		m_requestCode = requestCode;
        m_list = new ArrayList<>();
	}

	//--------------------------------------------------------------------------
	@Override
	public int onFeedback(int msgType, String msgId, boolean bRC, Object data)
	{
		// Runs before the message checks so the wait screen closes even for replies this viewer
		// ignores.
		m_activity.finishActivity(REQUEST_WAIT_SCREEN);

		// Only message type 6 with id req_prev_insp is handled; any other feedback just closes the
		// wait screen and returns 0.
		if (msgType == 6)
		{
			if (msgId.equals("req_prev_insp"))
			{
				showPreviousInspection(bRC, data);
			}
		}

		return 0;
	}
	
	//--------------------------------------------------------------------------
	public void retrieveInspection(String driverId,
										String bdAddr, Trailer trailer)
	{
		m_driverId = driverId;
		m_bdAddr = bdAddr;
		m_trailer = trailer;

		m_outstandingDefects = new Defects();
		// The display name falls back in order: the fleet's name for the address, the raw address
		// when the fleet has no name, the trailer's name when there is no address, and "???" when
		// neither is given.
		m_vehicleDisplayName = "???";
		if (StrUtils.hasContent(bdAddr))
        {
			m_vehicleDisplayName = Fleet.getInstance().getTractorName(bdAddr);
			if (StrUtils.isEmpty(m_vehicleDisplayName))
				m_vehicleDisplayName = bdAddr;
		}
        else if (trailer != null)
        {
            m_vehicleDisplayName = trailer.getName();
        }

		// request details for the previous inspection
		m_activity.showWaitScreen(
			m_activity.getString(R.string.inspection_hos_retrieve_inspection_title, m_vehicleDisplayName), 
			m_activity.getString(R.string.inspection_hos_retrieve_inspection_msg), REQUEST_WAIT_SCREEN);
		// The worker gets this viewer as its sink, so its reply arrives through onFeedback.
		RetrieveInspectionWorker retrieveInspection =
                new RetrieveInspectionWorker(this, m_driverId, bdAddr, trailer);
		retrieveInspection.execute();
	}
	
	//--------------------------------------------------------------------------
	private void showPreviousInspection(boolean bRC, Object data)
	{
		// A failed request, null data or an object of another type leaves no previous inspection,
		// which leads to the no-details row below.
		m_previousInspection = null;
		
		if (bRC)
		{
			if (data != null)
			{
				if (data instanceof PreviousInspection)
				{
					m_previousInspection = (PreviousInspection) data;
				}
			}
		}
		
		String menuTitle = TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_title);

		try
		{
			clearList();

            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_certify_msg));
			appendToList(" ");

			// see if there was a previous inspection preformed on this vehicle
			boolean isTractor = StrUtils.hasContent(m_bdAddr);

			// A non-empty address means a tractor, as in retrieveInspection; trailer type 0 is
			// used for labels and defect lookups when no Trailer was given.
			int trailerType = 0; // default trailer type

			if (m_trailer != null) trailerType = m_trailer.getType();

			String what;
			if (isTractor)
            {
				what = TPMobileApp.getContext().getString(R.string.inspection_upper_case_tractor);
			}
			else
            {
				what = TrailerTypes.getTypeLabel(trailerType); 
			}

            // The title set before the try survives only if an exception is thrown before this
            // line.
            menuTitle = TPMobileApp.getContext().getString(R.string.inspection_hos_inspection_note_title, what);

            appendToList(what, m_vehicleDisplayName);

			// A record without an inspection date is treated as no previous inspection.
			if ((m_previousInspection != null) && (m_previousInspection.getInspDate() != null))
			{
				m_wasAvailable = true;
				// pre/post insp done
				DTDateTime inspDate = TPMGlobals.toLocal(m_previousInspection.getInspDate());

				appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_driver),
                        m_previousInspection.getDriverName());
				appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_date),
                        inspDate.toString("yyyy-MM-dd HH:mm"));
				String insp = m_previousInspection.isPretrip() ?
                        TPMobileApp.getContext().getString(R.string.inspection_upper_case_pre) :
                        TPMobileApp.getContext().getString(R.string.inspection_upper_case_post);
				appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_trip_inspection, insp));

				if (StrUtils.hasContent(m_previousInspection.getNotes()))
				{
                    appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_notes),
                            m_previousInspection.getNotes());
				}

				Vector<DefectRepair> defectRepairs = m_previousInspection.getDefectRepairs();

				if (defectRepairs != null && defectRepairs.size() != 0)
				{
					int cnt = m_previousInspection.numberOfOutstandingDefects();

					// A count of 1 picks the singular message, more than 1 the plural, and 0 the
					// all-repaired message; e.g. 3 unrepaired defects give the plural message
					// filled with 3.
					if (cnt > 0)
					{
                        if (cnt > 1)
                        {
                            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_defects_not_repaired, cnt));
                        }
                        else
                        {
                            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_defect_not_repaired, cnt));
                        }
					}
					else
					{
                        appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_all_defects_repaired));
					}

					// List all defects and repairs for this vehicle
                    appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_reported_defects), String.valueOf(defectRepairs.size()));

					Enumeration<DefectRepair> e = defectRepairs.elements();
					while (e.hasMoreElements())
					{
						DefectRepair defectRepair = e.nextElement();
						int id = defectRepair.getDefectId();

						appendToList(" ");

						StringBuilder sb = new StringBuilder();
                        // Tractor defect labels are looked up by id alone, and trailer defect
                        // labels by trailer type and id.
                        sb.append(">> ").append(isTractor 
								? DefectTypes.getTractorDefectLabelById(id)
								: DefectTypes.getTrailerDefectLabelById(trailerType, id));

						appendToList(sb.toString());

                        DTDateTime repairDate = defectRepair.getRepairDate();

                        // A defect counts as repaired only when it is flagged repaired and has a
                        // date; otherwise it is added to m_outstandingDefects with its severity.
                        if (defectRepair.isRepaired() && repairDate != null)
						{
                            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_repair_date),
                                    TPMGlobals.toLocal(repairDate).toString("yyyy-MM-dd HH:mm"));
						}
						else
						{
                            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_no_record_of_repair));
							m_outstandingDefects.add(id,  defectRepair.getDefectSeverity());
							boolean defectOther = (isTractor)
									? DefectTypes.isTractorDefectOther(id)
									: DefectTypes.isTrailerDefectOther(trailerType, id); 
									
							// An outstanding "other" defect also passes its free text to the
							// outstanding defects.
							if (defectOther)
							{
								// "Other" defect
								// if still a defect, get the text
								m_outstandingDefects.setOtherDefects(defectRepair.getOther());
							}
						}

						// Other text, mechanics and comments are each shown only when they have
						// content, whether or not the defect was repaired.
						String otherDefect = defectRepair.getOther();
						if (StrUtils.hasContent(otherDefect))
						{
                            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_other_defects),
                                    otherDefect);
						}

						String mechanics = defectRepair.getMechanics();
						if (StrUtils.hasContent(mechanics))
						{
                            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_mechanics),
                                    mechanics);
						}

						String comments = defectRepair.getComments();
						if (StrUtils.hasContent(comments))
						{
                            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_comments),
                                    comments);
						}
					}
				}
				else
				{
					// no defect records were reported
                    appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_no_defects_detected));
				}
			}
			else
			{
				// no previous pre/post inspection performed
				appendToList(" ");
                appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_no_inspection_details_available));
			}
		}
		catch (Exception e)
		{
			// The partial list is discarded so only the error shows; a null exception message is
			// dropped by appendToList.
			clearList();
            appendToList(TPMobileApp.getContext().getString(R.string.inspection_hos_previous_inspection_viewer_unexpected_error));
			appendToList(e.getMessage());
		}

		// Reached after both the normal and the error path, so a list screen is shown for every
		// handled reply.
		OptionListConfig config = new OptionListConfig(menuTitle, getList());
		config.setClickable(false);
		config.setShowDivider(false);
		config.setItemsSingleLine(false);
		config.setButtonHorizontal(true);
		config.setButtonMode(2);
		config.setButtonCaption(TPMobileApp.getContext().getString(R.string.btn_confirm));
		config.setAdditionalButtonCaption(TPMobileApp.getContext().getString(R.string.btn_cancel));
		m_activity.showMsgListScreen(config, m_requestCode);
	}

	//--------------------------------------------------------------------------
	public boolean wasAvailable()
	{
		return m_wasAvailable;
	}

	//--------------------------------------------------------------------------
	public Defects getOutstandingDefects()
	{
		return m_outstandingDefects;
	}

	//--------------------------------------------------------------------------
	private void appendToList(String msg)
	{
        // Single-text rows are plain, not spannable, and null is ignored.
        if (msg != null) appendToList(msg, false);
	}
	
	//--------------------------------------------------------------------------
	private void appendToList(String msg, boolean spannable)
	{
		// Passes a whole-text span with color -1; the five-argument form stores these only when
		// spannable is true.
		if (msg != null) appendToList(msg, -1, 0, msg.length(), spannable);
	}

	//--------------------------------------------------------------------------
	private void appendToList(String item, String val)
	{
		if (item != null && val != null)
		{
			// For example, item "Notes" and val "abc" give "Notes: abc" with a span from 7 to 10,
			// covering just the value; an empty value yields a plain row.
			String text = item + TEXT_DIVIDER + val;

			if (TextUtils.isEmpty(val))
			{
				appendToList(text, 0,0,0,false); // regular text
			}
			else
			{
                int spanEnd;
				int spanStart = (item + TEXT_DIVIDER).length();
				spanEnd = text.length();
				appendToList(text, -1, spanStart, spanEnd, true);
			}
		}
	}

	//--------------------------------------------------------------------------
    private void appendToList(String msg, int color, int start, int end, boolean spannable)
	{
		if (msg != null)
		{
			// Span color, start and end are set only for spannable items; for plain items the
			// passed values are ignored.
			OptionListItem item = new OptionListItem(0, msg);
            item.setSpannable(spannable);

            if (item.isSpannable())
            {
                item.setSpanColor(color);
                item.setSpanStart(start);
                item.setSpanEnd(end);
            }

			m_list.add(item);
		}
	}

	//--------------------------------------------------------------------------
    private void clearList()
    {
        // Clearing keeps the same list object, so getList returns this one list on every call.
        m_list.clear();
    }

	//--------------------------------------------------------------------------
    private List<OptionListItem> getList()
    {
        return m_list;
    }

}
