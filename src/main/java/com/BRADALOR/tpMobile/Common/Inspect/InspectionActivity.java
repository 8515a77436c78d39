/*
 * Runs one vehicle inspection (pre-trip or post-trip, tractor or trailer) as a state machine.
 * goState dispatches to a step. Each step opens a child activity, a dialog or a background worker.
 * The reply comes back through onActivityResult, a dialog button, or onFeedback, and a postProcess
 * method then picks the next state. Tractor pre-trip inspections first wait for Bluetooth and read
 * an AVL burst to confirm the vehicle is reachable. Selection, defects, notes and acceptance build
 * up in instance fields, which survive re-creation through the saved-instance bundle. close()
 * packs them into an Inspector result, finishes, writes log events and session changes, and
 * reports a status code to MobileAPI.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.AuthorityList;
import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.InspectionItem;
import com.BRADALOR.Common.Inspect.InspectionPreviousViewer;
import com.BRADALOR.Common.Inspect.Inspector;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModHOS;
import com.BRADALOR.Common.RT.ReadAVLBurstWorker;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.Lib.iWaitScreen;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionActivity;
import com.BRADALOR.tpMobile.HOS.Forms.HOSOdometerActivity;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Worker.WaitForBluetoothWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

//-----------------------------------------------------------------------------
public class InspectionActivity	extends BaseTPMobileActivity
										implements       AdapterView.OnItemClickListener,
														 iFeedbackSink,
														 iWaitScreen
{
	// ********************************************************************
	// *** Constants, Definitions
	// ********************************************************************
	private static final String LOG_TAG = "TP3_InspectionActivity";
	
	/**
	 * Bit flags, so VEHMODE_BOTH is 3 and showInspectMenu tests each bit separately. The no-menu
	 * path in onCreate, however, compares for exactly VEHMODE_TRACTOR and treats every other value
	 * as a trailer inspection.
	 */
	public static final int VEHMODE_TRACTOR = 1;
	public static final int VEHMODE_TRAILER = 2;
	public static final int VEHMODE_BOTH = VEHMODE_TRACTOR | VEHMODE_TRAILER;
	
	/**
	 * Intent extra keys read once in onCreate; KEY_INSPECTOR is the key of the Inspector result
	 * that close() returns to the caller.
	 */
	public static final String KEY_NEW_LOGIN 		     = "com.BRADALOR.tpMobile.Common.Inspect.NEW_LOGIN";
	public static final String KEY_NAME_OR_ADDRESS 	     = "com.BRADALOR.tpMobile.Common.Inspect.NAME_OR_ADDRESS";
	public static final String KEY_INSPECTOR 		     = "com.BRADALOR.tpMobile.Common.Inspect.INSPECTOR";
	public static final String KEY_VEHICLE_MODE 	     = "com.BRADALOR.tpMobile.Common.Inspect.VEHICLE_MODE";
	/**
	 * Read as the use-menu flag: true, or absent, shows the inspection menu; false jumps straight
	 * into the flow chosen by the vehicle mode and name-or-address extras.
	 */
	public static final String KEY_USE_MENU 			 = "com.BRADALOR.tpMobile.Common.Inspect.SKIP_MENU";
	public static final String KEY_INSPECTION_PRE_TRIP 	 = "com.BRADALOR.tpMobile.Common.Inspect.INSPECTION_PRE_TRIP";
	public static final String KEY_INSPECTION_MODE 	     = "com.BRADALOR.tpMobile.Common.Inspect.INSPECTION_MODE";
	public static final String KEY_INSPECTION_CONN_FAIL  = "com.BRADALOR.tpMobile.Common.Inspect.INSPECTION_CONN_FAIL";
	public static final String KEY_JURISDICTION_CODE = "com.BRADALOR.tpMobile.Common.Inspect.JURISDICTION_CODE";
	
	/**
	 * Steps of the flow. The current one is kept in m_currentState and saved, so a re-created
	 * instance knows whether to redraw the menu or wait for a child screen's reply.
	 */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_MAIN_MENU = 1;
	private static final int STATE_SELECT_TRACTOR = 2;
	private static final int STATE_SELECT_TRAILER = 3;
	private static final int STATE_SHOW_PREV_INSPECTION = 4;
	private static final int STATE_ASK_DEFECTS = 5;
	private static final int STATE_ASK_CONFIRM = 6;
	private static final int STATE_ASK_INSP_NOTES = 7;
	private static final int STATE_ASK_AUTHORITY = 8;
	
	/**
	 * Menu row ids: OPT_INSPECT rows carry an InspectionItem as data; OPT_SEPARATOR rows,
	 * including the disabled information row, are ignored when tapped.
	 */
	private static final int		OPT_INSPECT = 1;
	private static final int		OPT_SEPARATOR = 2;

	/**
	 * Request codes that onActivityResult uses to tell which child screen replied;
	 * REQUEST_WAIT_SCREEN pairs each wait screen shown with the one later closed.
	 */
	private static final int REQUEST_WAIT_SCREEN = 61504;
	private static final int REQUEST_SCAN_TRACTOR = 61506;
	private static final int REQUEST_PREV_INSPECTION = 61507;
	private static final int REQUEST_TRACTOR_DEFECTS = 61508;
	private static final int REQUEST_TRAILER_DEFECTS = 61509;
	private static final int REQUEST_CONFIRM_INSPECTION = 61510;
	private static final int REQUEST_INSP_NOTES = 61511;
	private static final int REQUEST_TRAILER_SELECTED = 61512;
	private static final int REQUEST_AUTHORITY_SELECTION = 61513;
	
	/**
	 * Ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_RETRY_CONFIRM = 0;
	private static final int DIALOG_MANUAL_MODE_CONFIRM = 1;
	private static final int DIALOG_INSPECTION_NOTE = 2;

	// Bluetooth polling DeviceNames
	private static final String COM_BTWAIT_CONNECT = "BTWait_connect";
	/**
	 * Names handed to WaitForBluetoothWorker and matched again in onFeedback. CONNECT continues
	 * with a freshly scanned address; RECONNECT continues with the address of the menu item
	 * already selected.
	 */
	private static final String COM_BTWAIT_RECONNECT = "BTWait_reconnect_last";

	// ********************************************************************
	// *** Instance data
	// ********************************************************************
	private DTDateTime m_inspectionStart;
	/**
	 * One of the STATE_ constants, assigned by goState before each step runs.
	 */
	private int m_currentState;
	private String m_selectedVehicleName;
	private String m_selectedVehicleAddr;
	private InspectionItem m_selectedInspectItem;
	private Trailer m_selectedTrailer;
	/**
	 * Written only through setAccepted, which also clears the previous-inspection viewed flag when
	 * set to true.
	 */
	private boolean m_accepted = false;
	/**
	 * Default used when the activity is started without extras; otherwise replaced by the
	 * KEY_VEHICLE_MODE value.
	 */
	private int m_vehMode = VEHMODE_BOTH;
	private int m_jurisdictionCode;
	private boolean m_isNewLogin;
	private String m_nameOrAddress;
	private boolean m_inspectionPreTrip;
	private int m_inspectionMode;
	/**
	 * When non-zero, a failed connection skips the retry dialog, and the manual-mode and failure
	 * message boxes are not shown.
	 */
	private int m_inspectionConnFail;
	/**
	 * Set when a tractor pre-trip cannot connect and manual mode is refused or unavailable;
	 * postProcessInspection then logs an exception event.
	 */
	private boolean m_tractorPreInspFailed;
	private Defects m_defects;
	/**
	 * Defects shown as still open on the defects screen, taken from the previous report viewer or
	 * carried over from the last pre-trip event in the log.
	 */
	private Defects m_outstandingDefects;
	private boolean m_manualMode;
	private String m_inspectionNotes;
	/**
	 * 0 until the previous-report step completes, then 1 if a report was available or 2 if not.
	 */
	private int m_lastInspAck;
	/**
	 * Tractor-switch flags. Requested becomes active after an accepted tractor post-trip, is
	 * passed with the inspection event, and is cleared after the next tractor pre-trip.
	 */
	private boolean m_isSwitchingTractorRequested = false;
	private boolean m_isSwitchingTractorActive = false;

	/**
	 * True once the unvalidated-odometer warning has been logged by this instance; it starts true
	 * for new log-ins so no warning is raised for them.
	 */
	private boolean m_unvalidatedOdometerWarned;

	// Option List widgets
	private OptionListAdapter m_OptionListAdapter;
	/**
	 * Backing list of m_OptionListAdapter; a row's position in the ListView is its index here.
	 */
	private List<OptionListItem> m_optList;

	// WaitScreen widgets
	private ImageView m_waitImg;
	private TextView m_waitTitle;
	private TextView m_waitMsg;
	private AnimationDrawable m_waitAnim;
	
	/**
	 * Events log that inspection, vehicle, remark and exception events are written to, and that
	 * locateLastPreInspection searches backwards.
	 */
	private EventsLog m_mevLog;

	// ********************************************************************
	// *** Lifecycle
	// ********************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The content view is set before any state step, since the menu step fills the ListView in
		// this layout.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_list_layout);
		
		// Read environment from prev instance
		if (savedInstanceState == null)
		{
			// The start time is also stored in Vehicles and later gives the inspection event's
			// start and its duration in seconds.
			m_inspectionStart = DTDateTime.now();
			Vehicles.getInstance().setLastInspectionStart(m_inspectionStart);
			m_selectedVehicleName = "";
			m_selectedVehicleAddr = "";
			m_selectedTrailer = null;
			setAccepted(false);
			m_tractorPreInspFailed = false;
			m_manualMode = false;
			m_inspectionNotes = "";
			m_lastInspAck = 0;
			m_defects = new Defects();
			m_outstandingDefects = null;
			// A fresh instance always begins at the menu state. The no-menu path below moves to a
			// different state straight away.
			m_currentState = STATE_MAIN_MENU;
		}
		else
		{
			// Restores every field that onSaveInstanceState wrote, using the same keys, so a step
			// in progress can continue when its child screen replies.
			m_inspectionStart = new DTDateTime(savedInstanceState.getLong("InspectionActivity.m_inspectionStart"));
			m_selectedVehicleName = savedInstanceState.getString("InspectionActivity.m_selectedVehicleName");
			m_selectedVehicleAddr = savedInstanceState.getString("InspectionActivity.m_selectedVehicleAddr");
			m_selectedTrailer = (Trailer) savedInstanceState
					.getParcelable("InspectionActivity.m_selectedTrailer");
			m_selectedInspectItem = (InspectionItem) savedInstanceState
					.getParcelable("InspectionActivity.m_selectedInspectItem");
			m_truckToCheck_Name = savedInstanceState.getString("InspectionActivity.m_truckToCheck_Name", "");
			m_truckToCheck_Addr = savedInstanceState.getString("InspectionActivity.m_truckToCheck_Addr", "");
			setAccepted(savedInstanceState.getBoolean("InspectionActivity.m_accepted"));
			m_tractorPreInspFailed = savedInstanceState.getBoolean("InspectionActivity.m_tractorPreInspFailed");
			m_manualMode = savedInstanceState.getBoolean("InspectionActivity.m_manualMode");
			m_inspectionNotes = savedInstanceState.getString("InspectionActivity.m_inspectionNotes");
			m_lastInspAck = savedInstanceState.getInt("InspectionActivity.m_lastInspAck");
			m_defects = (Defects) savedInstanceState.getParcelable("InspectionActivity.m_defects");
			m_outstandingDefects = (Defects) savedInstanceState
					.getParcelable("InspectionActivity.m_outstandingDefects");
			m_currentState = savedInstanceState.getInt("InspectionActivity.m_currentState");
			m_prevInspDefects = (Defects) savedInstanceState
					.getParcelable("InspectionActivity.m_prevInspDefects");
			// The previous-report viewer object itself is not kept, so its outstanding defects and
			// availability come back through these two fields instead.
			m_prevInspAvailable = savedInstanceState.getBoolean("InspectionActivity.m_prevInspAvailable");
		}

		// Read from last known environment
		m_driverId = DriverSessionState.getInstance().getDriverID();
		m_driverName = DriverSessionState.getInstance().getDriverName();
		m_mevLog = TPMGlobals.getEventsLog();

		// Read from incoming parameters
		m_isNewLogin = false;
		m_nameOrAddress = null;
		m_inspectionMode = 0;
		m_inspectionConnFail = 0;
		m_inspectionPreTrip = true;
		boolean useMenu = true;
		// A missing KEY_VEHICLE_MODE or KEY_JURISDICTION_CODE yields 0 from getInt; the other keys
		// have explicit defaults.
		Bundle bExtras = getIntent().getExtras();
		if (bExtras != null)
		{
			m_isNewLogin = bExtras.getBoolean(KEY_NEW_LOGIN);
			m_vehMode = bExtras.getInt(KEY_VEHICLE_MODE);
			m_jurisdictionCode = bExtras.getInt(KEY_JURISDICTION_CODE);
			m_nameOrAddress = bExtras.getString(KEY_NAME_OR_ADDRESS);
			m_inspectionPreTrip = bExtras.getBoolean(KEY_INSPECTION_PRE_TRIP, true);
			useMenu = bExtras.getBoolean(KEY_USE_MENU, true);
			m_inspectionMode = bExtras.getInt(KEY_INSPECTION_MODE, 0);
			m_inspectionConnFail = bExtras.getInt(KEY_INSPECTION_CONN_FAIL, 0);
		}

		// New Log-ins need special condition to trigger odometer warning at
		// next POST
		m_unvalidatedOdometerWarned = m_isNewLogin;

		// Build UI
		buildUserInterface();

		// Go to the most appropriate state for a quick flow
		if (savedInstanceState != null)
		{
			// A child screen still open returns its result through onActivityResult
			if (m_currentState == STATE_MAIN_MENU)
				goState(m_currentState);
		}
		else if (useMenu)
			goState(m_currentState);
		else
		{
			// No-menu entry. Tractor mode either connects, picks or goes straight to the previous
			// report; any other mode inspects a trailer named by m_nameOrAddress. For example,
			// mode 2 with name "T12" builds a trailer item for "T12" and jumps to
			// STATE_SHOW_PREV_INSPECTION.
			if (m_vehMode == VEHMODE_TRACTOR)
			{
				// For a pre-trip, an empty value means the RT-linked tractor, "?" means the driver
				// scans or picks one, and anything else is taken as a Bluetooth address.
				if (m_inspectionPreTrip)
				{
					if (StrUtils.isEmpty(m_nameOrAddress))
					{
						// Without an RT address there is nothing to reconnect to. Status code 4 is
						// reported and the screen closes.
						if (!TPMGlobals.getLinkedRT().hasLinkedRT())
						{
							// If no tractor address, cannot reconnect. Report
							// to core.
							MobileAPI.getInstance()
									.inspectionStatus(4, getDefects().getCount(),
											"");
							// finish() is called without close(), so no Inspector result is set
							// and the caller receives RESULT_CANCELED.
							finish();
						}
						else
						{
							// If tractor not-specified, use the one linked to
							// RT
							m_selectedInspectItem = new InspectionItem(m_inspectionPreTrip, true,
									TPMGlobals.getLinkedRT().getTractorName(),
									TPMGlobals.getLinkedRT().getRTAddress(), null);
							// Build truck name from recent data
							m_truckToCheck_Addr = m_selectedInspectItem.getBdAddr();
							// The label shown after connecting is the fleet name with plate, or
							// "Tractor" if the address is not in the fleet.
							Tractor veh = Fleet.getInstance().getVehicle(m_truckToCheck_Addr);
							if (veh != null)
								m_truckToCheck_Name = veh.getNameWithPlate();
							else
								m_truckToCheck_Name = "Tractor";
							// Try use the tractor selected by driver
							tryConnect(m_truckToCheck_Addr,
									getString(R.string.inspection_hos_try_connect_connecting_msg));
						}
					}
					else if (m_nameOrAddress.equals("?"))
					{
						// Let driver scan or pick the tractor
						m_selectedInspectItem = new InspectionItem(m_inspectionPreTrip, true, "", "", null);
						// The empty name and address are filled in later from the scan result in
						// onActivityResult.
						goState(STATE_SELECT_TRACTOR);
					}
					else
					{
						// Use the tractor selected by driver
						m_selectedInspectItem = new InspectionItem(m_inspectionPreTrip, true,
								Fleet.getInstance().getTractorName(m_nameOrAddress), m_nameOrAddress, null);
						// Build truck name from recent data
						m_truckToCheck_Addr = m_selectedInspectItem.getBdAddr();
						// Same name lookup as the RT-linked case, for the address given by the
						// caller.
						Tractor veh = Fleet.getInstance().getVehicle(m_truckToCheck_Addr);
						if (veh != null)
							m_truckToCheck_Name = veh.getNameWithPlate();
						else
							m_truckToCheck_Name = "Tractor";
						// Try use the tractor selected by driver
						tryConnect(m_truckToCheck_Addr, getString(R.string.inspection_hos_try_connect_connecting_msg));
					}
				}
				else
				{
					// Use the current tractor linked to RT
					m_selectedInspectItem = new InspectionItem(m_inspectionPreTrip, true,
							TPMGlobals.getLinkedRT().getTractorName(), TPMGlobals.getLinkedRT().getRTAddress(), null);
					// A post-trip needs no connection check, so the RT-linked tractor becomes the
					// selected vehicle immediately.
					setSelectedVehicleName(m_selectedInspectItem.getName());
					setSelectedVehicleAddr(m_selectedInspectItem.getBdAddr());
					goState(STATE_SHOW_PREV_INSPECTION);
				}
			}
			else
			{
				// Use the trailer selected by driver
				m_selectedInspectItem = new InspectionItem(m_inspectionPreTrip, false, m_nameOrAddress, "",
						new Trailer(0, m_nameOrAddress, ""));
				// The trailer is built only from the given name, with id 0 and an empty third
				// field; its type is whatever that constructor gives.
				setSelectedVehicleName(m_selectedInspectItem.getTrailer().getName());
				setTrailer(m_selectedInspectItem.getTrailer());
				goState(STATE_SHOW_PREV_INSPECTION);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// m_inspectionStart is set on every path through onCreate, so getTime() here has a value.
		outState.putLong("InspectionActivity.m_inspectionStart", m_inspectionStart.getTime());
		outState.putString("InspectionActivity.m_selectedVehicleName", m_selectedVehicleName);
		outState.putString("InspectionActivity.m_selectedVehicleAddr", m_selectedVehicleAddr);
		outState.putParcelable("InspectionActivity.m_selectedTrailer", m_selectedTrailer);
		outState.putBoolean("InspectionActivity.m_accepted", isAccepted());
		outState.putBoolean("InspectionActivity.m_tractorPreInspFailed", m_tractorPreInspFailed);
		outState.putBoolean("InspectionActivity.m_manualMode", m_manualMode);
		outState.putString("InspectionActivity.m_inspectionNotes", m_inspectionNotes);
		outState.putInt("InspectionActivity.m_lastInspAck", m_lastInspAck);
		outState.putParcelable("InspectionActivity.m_defects", m_defects);
		outState.putParcelable("InspectionActivity.m_outstandingDefects", m_outstandingDefects);
		outState.putInt("InspectionActivity.m_currentState", m_currentState);
		outState.putParcelable("InspectionActivity.m_selectedInspectItem", m_selectedInspectItem);
		outState.putString("InspectionActivity.m_truckToCheck_Name", m_truckToCheck_Name);
		outState.putString("InspectionActivity.m_truckToCheck_Addr", m_truckToCheck_Addr);
		// The viewer only exists while this instance shows a report. Its results are copied into
		// plain fields so postProcessPreviousInspectionRequest can use them after re-creation,
		// when m_scrPrevInspection is null.
		if (m_scrPrevInspection != null)
		{
			m_prevInspDefects = m_scrPrevInspection.getOutstandingDefects();
			m_prevInspAvailable = m_scrPrevInspection.wasAvailable();
		}
		outState.putParcelable("InspectionActivity.m_prevInspDefects", m_prevInspDefects);
		outState.putBoolean("InspectionActivity.m_prevInspAvailable", m_prevInspAvailable);
		
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// All three dialogs share one title/content layout. The layout's own title is hidden and
		// the builder title is used instead.
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(R.layout.common_title_content_layout, null);
		final TextView titleText = (TextView) textEntryView.findViewById(R.id.common_title_text);
		final TextView contentText = (TextView) textEntryView.findViewById(R.id.common_content_text);

		// Hide title
		titleText.setVisibility(View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);

		// Retry dialog after a failed connection: OK tries the same address again; Cancel either
		// offers manual mode or marks the pre-trip failed and closes.
		if (id == DIALOG_RETRY_CONFIRM)
		{
			builder.setTitle(R.string.inspection_hos_retry_confirm_title);
			contentText.setText(R.string.inspection_hos_retry_confirm_msg);

			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					tryConnect(m_truckToCheck_Addr, getString(R.string.inspection_hos_try_connect_connecting_msg));
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// Handle MANU_MODE flag here also
					if (Config.getInstance().HOS.isManualModeDriverSelectable())
						showDialog(DIALOG_MANUAL_MODE_CONFIRM);
					else
					{
						m_tractorPreInspFailed = true;
						close();
					}

					// The retry dialog is cancelled after either branch, so the manual-mode dialog
					// or the close happens with it dismissed.
					dialog.cancel();
				}
			});

		}
		else if (id == DIALOG_MANUAL_MODE_CONFIRM)
		{
			// This is only shown when MANU_MODE is enabled.
			{
				// OK continues the inspection without a connection, with the tractor that was
				// being checked as the selected vehicle and manual mode recorded in the result.
				builder.setTitle(R.string.inspection_hos_manual_mode_confirm_title);
				contentText.setText(R.string.inspection_hos_manual_mode_confirm_msg);

				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						setManualMode(true);
						setSelectedVehicleName(m_truckToCheck_Name);
						setSelectedVehicleAddr(m_truckToCheck_Addr);
						goState(STATE_SHOW_PREV_INSPECTION);
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						m_tractorPreInspFailed = true;
						close();
					}
				});
			}

		}
		else if (id == DIALOG_INSPECTION_NOTE)
		{
			// The title names the vehicle: the upper-case tractor label for tractors, otherwise
			// the trailer type label, which uses type 0 when no trailer is set.
			builder.setTitle(getString(R.string.inspection_hos_inspection_note_title,
					isTractor() ? getString(R.string.inspection_upper_case_tractor)
							: TrailerTypes.getTypeLabel(getTrailerType())));

			contentText.setText(R.string.inspection_hos_inspection_note_msg);

			// Yes opens a text input of 1 to 250 characters whose reply arrives as
			// REQUEST_INSP_NOTES. Skip there still continues to the authority step.
			builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					TextInputConfig config = new TextInputConfig();
					config.setSelectCaption(getString(R.string.btn_ok));
					config.setCancelCaption(getString(R.string.btn_skip));
					config.setTitle(getString(R.string.inspection_hos_inspection_comment_title));
					config.setPrompt(getString(R.string.inspection_hos_inspection_comment_prompt));
					config.setAllowCharacters(true);
					config.setDefault("");
					config.setMinLength(1);
					config.setMaxLength(250);
					buildTextInputScreen(config, REQUEST_INSP_NOTES);
				}
			});
			builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					goState(STATE_ASK_AUTHORITY);
				}
			});
		}

		// Popup dialogs are not cancelable
		builder.setCancelable(false);
		return builder.create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SCAN_TRACTOR)
		{
			// A result code of 1 carries the scanned address; Bluetooth is awaited next and
			// onFeedback under the CONNECT name resolves the name and starts the connection.
			if (resultCode == 1)
			{
				m_truckToCheck_Addr = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.btaddress");
				waitForBluetooth(COM_BTWAIT_CONNECT);
			}
			else
				close();
		}
		else if (requestCode == REQUEST_PREV_INSPECTION)
		{
			if (resultCode == RESULT_OK)
				postProcessPreviousInspectionRequest();
			else
				close();
		}
		else if ((requestCode == REQUEST_TRACTOR_DEFECTS) || (requestCode == REQUEST_TRAILER_DEFECTS))
		{
			// Both defects request codes are handled alike. The returned set replaces m_defects,
			// and any other result ends the inspection unaccepted unless it was accepted earlier.
			if (resultCode == RESULT_OK)
			{
				m_defects = data.getParcelableExtra("com.BRADALOR.tpMobile.Common.Inspect.defects");
				goState(STATE_ASK_CONFIRM);
			}
			else
				close();
		}
		else if (requestCode == REQUEST_CONFIRM_INSPECTION)
		{
			if (resultCode == RESULT_OK)
				postProcessInspectionConfirm();
			else
				close();
		}
		else if (requestCode == REQUEST_INSP_NOTES)
		{
			// A cancelled or skipped note leaves the notes unchanged, but the flow still moves on
			// to the authority step.
			if (resultCode == RESULT_OK)
				setInspectionNotes(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
			postProcessInspectionNotes();
		}
		else if (requestCode == REQUEST_TRAILER_SELECTED)
		{
			if (resultCode == RESULT_OK)
			{
				Trailer trlr = data.getParcelableExtra("com.BRADALOR.tpMobile.Common.Inspect.selectedTrailer");
				postProcessTrailerSelected(trlr);
			}
			else
				close();
		}
		else if( requestCode == REQUEST_AUTHORITY_SELECTION )
		{
			// An authority event is logged only when a selection came back; the inspection closes
			// in every case.
			if (resultCode == RESULT_OK && data != null)
			{
				int authorityId = data.getIntExtra("com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionActivity.KEY_SELECTED_AUTHORITY_ID", -1);
				String authorityOfficialName = data.getStringExtra("com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionActivity.KEY_SELECTED_AUTHORITY_OFFICIAL_NAME");

				EventUtils.createAuthoritySelectionEvent(m_mevLog, authorityId, authorityOfficialName);
			}
			close();
		}
	}

	// -----------------------------------------------------------------------------
	// AdapterView.OnItemClickListener
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position check guards against a click landing past the rows currently in the list.
		if (position < m_optList.size())
		{
			if (m_optList.get(position).getItemId() != OPT_SEPARATOR)
				postProcessMenuSelection(m_optList.get(position));
		}
	}

	// -----------------------------------------------------------------------------
	// iFeedbackSink methods
	public int onFeedback(int Sender, String DeviceName, boolean ResultOK, Object Data)
	{
		// Only feedback from sender 6 is handled; anything else is ignored, and 0 is returned in
		// every case.
		if (Sender == 6)
		{
			if (DeviceName.equals("burstwrkr_AVL_burst"))
			{
				postProcessBurstFeedback(Sender, ResultOK, Data, DeviceName);
			}
			else if (DeviceName.equals(COM_BTWAIT_CONNECT))
			{
				// After a scan, the display name is looked up from the scanned address, falling
				// back to "Tractor", before connecting.
				Tractor veh = Fleet.getInstance().getVehicle(m_truckToCheck_Addr);
				if (veh != null)
					m_truckToCheck_Name = veh.getNameWithPlate();
				else
					m_truckToCheck_Name = "Tractor";
				tryConnect(m_truckToCheck_Addr, getString(R.string.inspection_hos_try_connect_connecting_msg));
			}
			else if (DeviceName.equals(COM_BTWAIT_RECONNECT))
			{
				// Try use the tractor selected by driver
				m_truckToCheck_Name = m_selectedInspectItem.getName();
				m_truckToCheck_Addr = m_selectedInspectItem.getBdAddr();
				tryConnect(m_truckToCheck_Addr, getString(R.string.inspection_hos_btwait_reconnection_msg));
			}
		}
		return 0;
	}

	// ********************************************************************
	// *** Public interface
	// ********************************************************************

	// -----------------------------------------------------------------------------
	// Close the activity and return the result
	private void close()
	{
		// The Inspector snapshots every result field so the caller receives them in the intent
		// even when the inspection was not accepted.
		Intent intent = new Intent();

		Inspector insp = new Inspector();
		insp.setAccepted(isAccepted());
		insp.setSelectedInspectItem(m_selectedInspectItem);
		insp.setSelectedVehicleAddr(getSelectedVehicleAddr());
		insp.setTrailer(getTrailer());
		insp.setDefects(getDefects());
		insp.setInspectionNotes(getInspectionNotes());
		insp.setInspectionStart(m_inspectionStart.getTime());
		insp.setPreviousInspAck(getLastInspAck());
		insp.setSwitchingTractorRequested(m_isSwitchingTractorRequested);
		insp.setSwitchingTractorActive(m_isSwitchingTractorActive);
		insp.setManualMode(m_manualMode);
		insp.setTractorPreInspectionFailed(m_tractorPreInspFailed);
		insp.setJurisdictionCode(m_jurisdictionCode);
		intent.putExtra(KEY_INSPECTOR, insp);

		// The result code reflects acceptance only; the Inspector extra is attached either way.
		if (isAccepted())
			setResult(RESULT_OK, intent);
		else
			setResult(RESULT_CANCELED, intent);
		// finish() only requests the close; event logging and the status report below still run in
		// this call.
		finish();

		postProcessInspection(insp);
		
		// Status sent to MobileAPI: 0 for an accepted inspection, 2 for one not accepted. An
		// accepted tractor inspection also sends 2 when Vehicles reports the matching pre-trip or
		// post-trip as not yet done. For example, an accepted trailer post-trip with one defect
		// sends (0, 1, trailer name).
		if( m_selectedInspectItem.isPreInspection() )
		{
			if (isAccepted())
			{
				if( (m_selectedInspectItem.isTractor()) && (!Vehicles.getInstance().isPreInspectionDone()) )
					MobileAPI.getInstance().inspectionStatus( 2, getDefects().getCount(), m_selectedInspectItem.getName() );
				else
					MobileAPI.getInstance().inspectionStatus( 0, getDefects().getCount(), m_selectedInspectItem.getName() );
			}
			else
			{
				// Pre-Inspection not accepted
				MobileAPI.getInstance().inspectionStatus( 2, getDefects().getCount(), m_selectedInspectItem.getName() );
			}
		}
		else
		{
			if (isAccepted())
			{
				if( (m_selectedInspectItem.isTractor()) && (!Vehicles.getInstance().isPostInspectionDone()) )
					MobileAPI.getInstance().inspectionStatus( 2, getDefects().getCount(), m_selectedInspectItem.getName() );
				else
					MobileAPI.getInstance().inspectionStatus( 0, getDefects().getCount(), m_selectedInspectItem.getName() );
			}
			else
			{
				// Post-Inspection not accepted
				MobileAPI.getInstance().inspectionStatus( 2, getDefects().getCount(), m_selectedInspectItem.getName() );
			}
		}
	}

	// -----------------------------------------------------------------------------
	private void showAuthoritySelectionList() {
		// The selection reply is handled in the REQUEST_AUTHORITY_SELECTION branch, which always
		// ends in close().
		Intent authoritySelectionIntent = new Intent(this, AuthoritySelectionActivity.class);
		startActivityForResult(authoritySelectionIntent, REQUEST_AUTHORITY_SELECTION);
	}

	
	// -----------------------------------------------------------------------------
	/**
	 * Show the wait screen.
	 * @param caption  screen title
	 * @param prompt  prompt for driver
	 * @param request  request id for tracking the reply
	 */
	public void showWaitScreen(String caption, String prompt, int request)
	{
		showWaitScreen(null, caption, prompt, request);
	}

	// -----------------------------------------------------------------------------
	/**
	 * Show a list screen.
	 * @param config  list configuration
	 * @param request  request id for tracking the reply
	 */
	public void showMsgListScreen(OptionListConfig config, int request)
	{
		showListScreen(config, request);
	}

	// -----------------------------------------------------------------------------
	public boolean isPreInspection()
	{
		// Before any item is chosen, the inspection counts as a pre-trip.
		return (m_selectedInspectItem != null ? m_selectedInspectItem.isPreInspection() : true);
	}

	// -----------------------------------------------------------------------------
	public boolean isTractor()
	{
		// Before any item is chosen, the inspection counts as a tractor one; the notes dialog
		// title and setAccepted depend on this.
		return (m_selectedInspectItem != null ? m_selectedInspectItem.isTractor() : true);
	}

	// -----------------------------------------------------------------------------
	public Trailer getTrailer()
	{
		return m_selectedTrailer;
	}

	// -----------------------------------------------------------------------------
	private void setTrailer(final Trailer trl)
	{
		m_selectedTrailer = trl;
	}

	// -----------------------------------------------------------------------------
	public boolean isAccepted()
	{
		return m_accepted;
	}

	// -----------------------------------------------------------------------------
	private void setAccepted(final boolean value)
	{
		// Accepting clears the viewed mark so the next report viewed for this vehicle becomes the
		// current one. Tractors are keyed by address and trailers by name, the same keys
		// showPreviousInspection checks.
		if (value)
		{
			final String vehicleId;
			if (isTractor())
				vehicleId = getSelectedVehicleAddr();
			else
				vehicleId = getSelectedVehicleName();
			
			// User has accepted inspection. Clear the 'viewed' flag for the currently viewed vehicle
			// so the next viewed report becomes the current viewed;
			Vehicles.getInstance().removePrevInspectionViewed(vehicleId);
		}
		m_accepted = value;
	}
	
	// -----------------------------------------------------------------------------
	public String getSelectedVehicleName()
	{
		return m_selectedVehicleName;
	}

	// -----------------------------------------------------------------------------
	private void setSelectedVehicleName(final String value)
	{
		m_selectedVehicleName = value;
	}

	// -----------------------------------------------------------------------------
	public String getSelectedVehicleAddr()
	{
		return m_selectedVehicleAddr;
	}

	// -----------------------------------------------------------------------------
	private void setSelectedVehicleAddr(final String value)
	{
		m_selectedVehicleAddr = value;
	}

	// -----------------------------------------------------------------------------
	public Defects getDefects()
	{
		return m_defects;
	}

	// -----------------------------------------------------------------------------
	public boolean getTractorPreInspectionFailed()
	{
		return m_tractorPreInspFailed;
	}

	// -----------------------------------------------------------------------------
	public boolean isManualMode()
	{
		return m_manualMode;
	}

	// -----------------------------------------------------------------------------
	private void setManualMode(final boolean value)
	{
		m_manualMode = value;
	}

	// -----------------------------------------------------------------------------
	private void setInspectionNotes(final String value)
	{
		m_inspectionNotes = value;
	}
	// -----------------------------------------------------------------------------
	public String getInspectionNotes()
	{
		return m_inspectionNotes;
	}

	// -----------------------------------------------------------------------------
	private void setPreviousInspAck(final int value)
	{
		m_lastInspAck = value;
	}

	// -----------------------------------------------------------------------------
	public int getLastInspAck()
	{
		return m_lastInspAck;
	}

	
	// ********************************************************************
	// *** Implementation
	// ********************************************************************
	// State saved for re-entry
	private String m_driverId;
	private String m_driverName;

	// Transient data for driver comments
	private String m_truckToCheck_Name = "";
	/**
	 * Candidate tractor while a connection is attempted; it is copied into the selected name and
	 * address only after a successful burst or when manual mode is chosen.
	 */
	private String m_truckToCheck_Addr = "";
	/**
	 * Non-null only while this instance has started a previous-report viewer; not saved across
	 * re-creation.
	 */
	private InspectionPreviousViewer m_scrPrevInspection = null;
	private Defects m_prevInspDefects = null;
	private boolean m_prevInspAvailable = false;

	// -----------------------------------------------------------------------------
	@TargetApi(9)
	private void buildUserInterface()
	{
		// The gradient overlay is dithered when the layout has one, to smooth its banding.
		View gradientOverlay = findViewById(R.id.gradient_overlay);
		if(gradientOverlay != null)
			gradientOverlay.getBackground().setDither(true);
		
		TextView header	= (TextView)findViewById(R.id.list_title);
		ListView list = (ListView)findViewById(R.id.list);
		
		// Overscroll header and footer calls exist only from API level 9, hence the version guard
		// and @TargetApi.
		if (Build.VERSION.SDK_INT >= 9)
		{
			list.setOverscrollHeader(null);
			list.setOverscrollFooter(null);
		}

		if (header != null)
			header.setText(R.string.inspection_hos_title);

		// The adapter wraps m_optList itself, so showInspectMenu edits the list and then calls
		// notifyDataSetChanged.
		m_optList = new ArrayList<OptionListItem>();
		m_OptionListAdapter = new OptionListAdapter(this, R.layout.common_list_item,
				android.R.id.text1, m_optList);
		if (list != null)
		{
			list.setAdapter(m_OptionListAdapter);
			list.setOnItemClickListener(this);
		}
	}

	// -----------------------------------------------------------------------------
	// Go to a given state
	private void goState(final int newState)
	{
		// The state is recorded before dispatch, so a save taken while a child screen is open
		// returns to that step.
		m_currentState = newState;
		try
		{
			switch (newState)
			{
			// Authority selection is offered only for a tractor pre-trip when the company has
			// authorities enabled, at least one authority is valid, and bit 0 of the authority
			// flags is set; otherwise the inspection closes.
			case STATE_ASK_AUTHORITY:
				if (isPreInspection() && isTractor()
						&& DriverSessionState.getInstance().getCompanyDetails().getAuthorityEnabled()
						&& AuthorityList.getInstance().getValidCount() > 0
						&& ( (Config.getInstance().HOS.getAuthorityFlags() & 1) == 1 ) )
				{
					showAuthoritySelectionList();
				}
				else
				{
					close(); 
				}
				break;

			case STATE_MAIN_MENU:
				showInspectMenu();
				break;
	
			case STATE_SELECT_TRACTOR:
				Intent pickTractorIntent = new Intent(this, ScanPickTractorActivity.class);
				pickTractorIntent.putExtra("com.BRADALOR.tpMobile.Common.Forms.mode", 0);
				startActivityForResult(pickTractorIntent, REQUEST_SCAN_TRACTOR);
				break;
	
			case STATE_SELECT_TRAILER:
				showTrailerSelector();
				break;
	
			case STATE_SHOW_PREV_INSPECTION:
				// Inspection mode picks the steps: modes 0 and 2 show the previous report and ask
				// for defects, and modes 0 and 3 ask for confirmation. For example, mode 1 skips
				// all three and ends accepted at once. Mode 3 goes straight to confirmation, and
				// mode 2 auto-accepts after the defects.
				if ((m_inspectionMode == 0) || (m_inspectionMode == 2))
					showPreviousInspection();
				else
					goState(STATE_ASK_DEFECTS);
				break;
	
			case STATE_ASK_DEFECTS:
				if ((m_inspectionMode == 0) || (m_inspectionMode == 2))
					askForDefects();
				else
					goState(STATE_ASK_CONFIRM);
				break;
	
			case STATE_ASK_CONFIRM:
				if ((m_inspectionMode == 0) || (m_inspectionMode == 3))
					askForConfirmation();
				else
				{
					setAccepted(true);
					close();
				}
				break;
	
			case STATE_ASK_INSP_NOTES:
				askForInspectionNotes();
				break;
	
			// The unknown state closes the inspection with whatever has been collected.
			case STATE_UNKNOWN:
				close();
				break;
			}
		}
		catch (Exception e)
		{
			// A failure in a step is only logged; no state change follows, so the flow stops at
			// that step.
			SysLog.add(e, "goState " + newState);
			e.printStackTrace();
		}
	}

	// -----------------------------------------------------------------------------
	// Main inspection menu
	private void showInspectMenu()
	{
		// The menu is rebuilt from scratch. Pre-trip rows come first, then at most one separator,
		// then post-trip rows for the tractor and each attached trailer.
		m_optList.clear();
		String mobRTAddress = TPMGlobals.getLinkedRT().getRTAddress();

		boolean insprTruck = NumUtils.isBitValueSet(m_vehMode, VEHMODE_TRACTOR);
		boolean insprTrailer = NumUtils.isBitValueSet(m_vehMode, VEHMODE_TRAILER);

		if (insprTruck)
		{
			// Check if tractor already pre-inspected
			if (!Vehicles.getInstance().isPreInspectionDone())
			{
				// A pre-trip row for the RT-linked tractor appears only if the fleet knows its
				// address. The second row has an empty address, so choosing it opens the scan/pick
				// screen.
				if (Fleet.getInstance().hasBdAddress(mobRTAddress))
				{
					InspectionItem inspItem = new InspectionItem(true, true, TPMGlobals
							.getLinkedRT().getTractorName(), mobRTAddress, null);
					m_optList.add(new OptionListItem(OPT_INSPECT, inspItem.toString(),
							inspItem, InspectionItem.class));
				}
				InspectionItem inspItem = new InspectionItem(true, true, TPMGlobals
						.getLinkedRT().getTractorName(), "", null);
				m_optList.add(new OptionListItem(OPT_INSPECT, inspItem.toString(), inspItem,
						InspectionItem.class));
			}
		}
		if (insprTrailer)
		{
			// A generic trailer pre-trip row with no trailer, which leads to the trailer selector.
			InspectionItem inspItem = new InspectionItem(true, false, "", "", null);
			m_optList.add(new OptionListItem(OPT_INSPECT, inspItem.toString(), inspItem, InspectionItem.class));
		}

		// Shared by both post-trip sections so only one "-" separator is placed between the
		// pre-trip and post-trip groups.
		boolean separatorAdded = false;

		// Tractor post-inspection, once the pre-inspection is done
		if (insprTruck)
		{
			if (Vehicles.getInstance().isPreInspectionDone())
				{
					// The separator is added only when pre-trip rows exist above it.
					if (m_optList.size() > 0)
					{
						m_optList.add(new OptionListItem(OPT_SEPARATOR, "-"));
						separatorAdded = true;
					}

					InspectionItem inspItem = new InspectionItem(false, true, TPMGlobals
							.getLinkedRT().getTractorName(), mobRTAddress, null);
					OptionListItem item = new OptionListItem(OPT_INSPECT, inspItem.toString(),
							inspItem, InspectionItem.class);

					// Depending on the configured post-inspection order, the tractor
					// is disabled while trailers remain
					ModHOS cfgHos = Config.getInstance().HOS;
					// With post-inspection order 0 and trailers still attached, the tractor
					// post-trip row is disabled and an information row follows it.
					if (Vehicles.getInstance().getTrailersCount() > 0 && cfgHos.getPostInspectionOrder() == 0)
						item.setEnabled(false);
					m_optList.add(item);

					if (!item.isEnabled())
					{
						// This item will be rendered differently because the separator value for this item is true...
						OptionListItem itemInfo = new OptionListItem(OPT_SEPARATOR
								, getString(R.string.inspection_hos_menu_inspected_trailer_exist));
						itemInfo.setSeparator(true);
						itemInfo.setEnabled(false);
						m_optList.add(itemInfo);
					}
			}
		}		

		if (insprTrailer)
		{
			Trailer trailer = null;
			Enumeration<Trailer> trailerEnum = Vehicles.getInstance().getTrailers();
			// One post-trip row per attached trailer, each carrying its Trailer so selection can
			// set m_selectedTrailer.
			while (trailerEnum.hasMoreElements())
			{
				if (!separatorAdded)
				{
					m_optList.add(new OptionListItem(OPT_SEPARATOR, "-"));
					separatorAdded = true;
				}

				trailer = trailerEnum.nextElement();
				InspectionItem inspItem = new InspectionItem(false, false, trailer.getName(),
						"", trailer);
				m_optList.add(new OptionListItem(OPT_INSPECT, inspItem.toString(), inspItem,
						InspectionItem.class));
			}
			
		}

		m_OptionListAdapter.notifyDataSetChanged();
	}

	// -----------------------------------------------------------------------------
	private void tryConnect(final String BdAddress, final String WaitPrompt)
	{
		// Last AVL data is cleared before the burst read starts; the read's outcome is handled in
		// onFeedback under the burst device name.
		TPMGlobals.setLastAVLData(null, "");
		showWaitScreen(getString(R.string.inspection_hos_try_connect_title), WaitPrompt,
				REQUEST_WAIT_SCREEN);
		ReadAVLBurstWorker rdWrk = new ReadAVLBurstWorker(this, BdAddress);
		rdWrk.execute();
	}

	// -----------------------------------------------------------------------------
	// Show trailer selection
	private void showTrailerSelector()
	{
		// The chosen trailer comes back as REQUEST_TRAILER_SELECTED; a cancel closes the
		// inspection.
		Intent itnt = new Intent(this, InspectionTrailerSelectorActivity.class);
		startActivityForResult(itnt, REQUEST_TRAILER_SELECTED);
	}

	// -----------------------------------------------------------------------------
	private void showPreviousInspection()
	{
		boolean prevShown = false;
		// Previous reports are shown only for pre-trips, when the matching config flag is on and
		// the vehicle has not been marked viewed. Tractors are looked up by address, trailers by
		// the selected Trailer. Otherwise the flow goes straight to defects.
		if (isPreInspection())
		{
			if (isTractor())
			{
				if (Config.getInstance().HOS.isShowPreviousInspection()
						&& !Vehicles.getInstance().isPrevInspectionViewed(m_selectedVehicleAddr))
				{
					// Show the previous inspection report
					prevShown = true;
					m_scrPrevInspection = new InspectionPreviousViewer(this,
							REQUEST_PREV_INSPECTION);
					m_scrPrevInspection.retrieveInspection(m_driverId, m_selectedVehicleAddr, null);
				}
			}
			else
			if (Config.getInstance().HOS.isShowPreviousInspectionTrailer()
					&& !Vehicles.getInstance().isPrevInspectionViewed(m_selectedVehicleName))
			{
					// Show the previous inspection report
					prevShown = true;
					m_scrPrevInspection = new InspectionPreviousViewer(this,
							REQUEST_PREV_INSPECTION);
					m_scrPrevInspection.retrieveInspection(m_driverId, "", m_selectedTrailer);
			}
		}
		if (!prevShown)
			goState(STATE_ASK_DEFECTS);
	}

	// -----------------------------------------------------------------------------
	// Show inspection defects entry screen
	private void askForDefects()
	{
		// Config determines if defects are asked for a tractor or a trailer
		if (isTractor() && !Config.getInstance().HOS.getAskInspTractorDefects())
		{
			goState(STATE_ASK_CONFIRM);
		}
		else if (!isTractor() && !Config.getInstance().HOS.getAskInspTrailerDefects())
		{
			goState(STATE_ASK_CONFIRM);
		}
		else
		{
			if (!isPreInspection())
			{
				// For a post-trip, defects of the last matching pre-trip in the log may be carried
				// over as outstanding; null if none is found.
				if (Config.getInstance().HOS.isCarryOverInspDefectsOnPOST())
				{
					m_outstandingDefects = getPreInspectionDefects();
				}
			}

			if (isTractor())
			{
				// Tractor and trailer launches differ only in trailer type (0 for tractors), the
				// isTractor flag and the request code.
				Intent itnt = new Intent(this, InspectionDefectsActivity.class);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.defects", m_defects);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.previousDefects", m_outstandingDefects);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.name", getSelectedVehicleName());
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.trlType", 0);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isPreInspection", isPreInspection());
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isTractor", true);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.jurisdictionCode", m_jurisdictionCode);
				startActivityForResult(itnt, REQUEST_TRACTOR_DEFECTS);

			}
			else
			{
				Intent itnt = new Intent(this, InspectionDefectsActivity.class);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.defects", m_defects);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.previousDefects", m_outstandingDefects);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.name", getSelectedVehicleName());
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.trlType", getTrailerType());
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isPreInspection", isPreInspection());
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isTractor", false);
				itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.jurisdictionCode", m_jurisdictionCode);
				startActivityForResult(itnt, REQUEST_TRAILER_DEFECTS);

			}
		}
	}

	// -----------------------------------------------------------------------------
	// Show certification / verification activity screen
	private void askForConfirmation()
	{
		// The certify screen gets the display name from buildVehicleName and the defects collected
		// so far; RESULT_OK there continues in postProcessInspectionConfirm.
		Intent itnt = new Intent(this, InspectionCertifyActivity.class);
		itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.driverName", m_driverName);
		itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.vehicleName", buildVehicleName());
		itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.defects", m_defects);
		itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.trailerType", getTrailerType());
		itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isPreInspection", isPreInspection());
		itnt.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isTractor", isTractor());
		startActivityForResult(itnt, REQUEST_CONFIRM_INSPECTION);
	}

	// -----------------------------------------------------------------------------
	private void askForInspectionNotes()
	{
		showDialog(DIALOG_INSPECTION_NOTE);
	}

	// -----------------------------------------------------------------------------
	private String buildVehicleName()
	{
		// Usually tractor name with plate
		StringBuffer result = new StringBuffer();
		try
		{
			if (isTractor())
			{
				Tractor veh = Fleet.getInstance().getVehicle(getSelectedVehicleAddr());
				if (veh != null)
					result.append(veh.getNameWithPlate());
				else
					result.append("Tractor");
			}
			else
			{
				if (m_selectedTrailer != null)
					result.append(m_selectedTrailer.getFullName());
				else
					result.append("Trailer");
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "buildVehicleName");
		}
		return result.toString();
	}

	// -----------------------------------------------------------------------------
	// Process the main menu selection
	private void postProcessMenuSelection(final OptionListItem listItem)
	{
		// Stays false unless an inspect row with an InspectionItem was chosen; any other outcome
		// closes the inspection.
		boolean actionOK = false;
		if (listItem != null)
		{
			if (listItem.getItemId() == OPT_INSPECT)
			{
				m_selectedInspectItem = (InspectionItem) listItem.getData();
				if (m_selectedInspectItem != null)
				{
					actionOK = true;
					setSelectedVehicleName(m_selectedInspectItem.getName());

					Trailer trl = m_selectedInspectItem.getTrailer();
					if (trl != null)
						setTrailer(trl);

					if (m_selectedInspectItem.isPreInspection())
					{
						// Need RT connection
						if (m_selectedInspectItem.getBdAddr().length() > 0)
						{
							// Already have RT connection?
							if (TPMGlobals.getRecentAVLData() != null)
							{
								// Prompt to inspect the connected vehicle
								setSelectedVehicleName(m_selectedInspectItem.getName());
								setSelectedVehicleAddr(m_selectedInspectItem.getBdAddr());
								goState(STATE_SHOW_PREV_INSPECTION);
								Log.d(LOG_TAG, "Go state STATE_SHOW_PREV_INSPECTION");
							}
							else
							{
								// No connected vehicle, try connect to same
								// vehicle
								waitForBluetooth(COM_BTWAIT_RECONNECT);
							}
						}
						else
						{
							// Let driver select the vehicle
							goState(m_selectedInspectItem.isTractor() ? STATE_SELECT_TRACTOR
									: STATE_SELECT_TRAILER);
							// A pre-trip row without an address goes to scan/pick for tractors and
							// the trailer selector for trailers.
							Log.d(LOG_TAG, "Ggo state STATE_SELECT_TRACTOR / STATE_SELECT_TRAILER");
						}
					}
					else
					{
						// Post-trip rows need no connection; the row's name and address become the
						// selected vehicle directly.
						setSelectedVehicleName(m_selectedInspectItem.getName());
						setSelectedVehicleAddr(m_selectedInspectItem.getBdAddr());
						goState(STATE_SHOW_PREV_INSPECTION);
						Log.d(LOG_TAG, "Go state STATE_SHOW_PREV_INSPECTION");
					}
				}
			}
		}

		if (!actionOK)
			close();
	}

	// -----------------------------------------------------------------------------
	// Process the AVL burst
	private void postProcessBurstFeedback(final int Sender, final boolean ResultOK,
			final Object Data, final String Name)
	{
		// The wait screen is closed first, whatever the outcome.
		closeWaitScreen(REQUEST_WAIT_SCREEN);
		try
		{
			// Vehicle counts as connected if the burst succeeded or reported a connection
			boolean connected = ResultOK;
			// A failed result still counts as connected if the burst data says the vehicle
			// reported a connection.
			if (!connected)
				if ((Data != null) && (Data instanceof AVLBurst))
					if (((AVLBurst) Data).getConnected())
						connected = true;

			if (connected)
			{
				// Set remaining vehicle data
				setSelectedVehicleName(m_truckToCheck_Name);
				setSelectedVehicleAddr(m_truckToCheck_Addr);
				goState(STATE_SHOW_PREV_INSPECTION);
			}
			else
			{
				// Connection-failure mode 0 asks the driver to retry. Any other mode decides at
				// once, the same way the retry dialog's Cancel and the manual-mode OK do, without
				// showing either dialog.
				if (m_inspectionConnFail == 0)
					showDialog(DIALOG_RETRY_CONFIRM);
				else
				{
					// Handle MANU_MODE flag here also
					if (Config.getInstance().HOS.isManualModeDriverSelectable())
					{
						setManualMode(true);
						setSelectedVehicleName(m_truckToCheck_Name);
						setSelectedVehicleAddr(m_truckToCheck_Addr);
						goState(STATE_SHOW_PREV_INSPECTION);
					}
					else
					{
						m_tractorPreInspFailed = true;
						close();
					}
				}
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "postProcessBurstFeedback");
		}
	}

	// -----------------------------------------------------------------------------
	// Handle completion with the previous inspection report
	private void postProcessPreviousInspectionRequest()
	{
		// The ack becomes 1 when a previous report was available and 2 otherwise, using either the
		// live viewer or the values kept across re-creation.
		if (m_scrPrevInspection != null)
		{
			// Carry over previous outstanding defects
			m_outstandingDefects = m_scrPrevInspection.getOutstandingDefects();
	
			// Prev inspection_ack: 1 when a report was available, 2 otherwise
			setPreviousInspAck(m_scrPrevInspection.wasAvailable() ?
					1 : 2);
		}
		else
		{
			// Viewer results kept across re-creation
			m_outstandingDefects = m_prevInspDefects;
			setPreviousInspAck(m_prevInspAvailable ? 1 : 2);
		}

		// Continue with defects
		goState(STATE_ASK_DEFECTS);
	}

	// -----------------------------------------------------------------------------
	// Handle inspection confirmation
	private void postProcessInspectionConfirm()
	{
		// Acceptance is set before notes or authority, so every later close() from this point
		// returns RESULT_OK.
		setAccepted(true);
		// Only mode 0 collects notes and authority; modes that reach confirmation otherwise close
		// right after accepting.
		if (m_inspectionMode == 0)
		{
			// Ask inspection notes
			if (Config.getInstance().HOS.isEnterInspectionNotes())
			{
				// When comments are forced and there is at least one defect, the note is
				// mandatory: cancel is disabled and at least 2 characters are required. The
				// optional notes dialog is skipped.
				if (Config.getInstance().HOS.isForceCommentsOnDefects() && m_defects.getCount() > 0)
				{
					TextInputConfig config = new TextInputConfig();
					config.setSelectCaption(getString(R.string.btn_ok));
					config.setCancelCaption("");
					config.setTitle(getString(R.string.inspection_hos_inspection_comment_title));
					config.setPrompt(getString(R.string.inspection_hos_inspection_comment_prompt));
					config.setAllowCharacters(true);
					config.setCancelAllowed(false);
					config.setDefault("");
					config.setMinLength(2);
					config.setHint(getString(R.string.inspection_hos_inspection_comment_hint,
							config.getMinLength()));
					config.setMaxLength(250);
					buildTextInputScreen(config, REQUEST_INSP_NOTES);
				}
				else
					goState(STATE_ASK_INSP_NOTES);
			}
			else
				goState(STATE_ASK_AUTHORITY);
		}
		else
			close();
	}

	// -----------------------------------------------------------------------------
	private void postProcessInspectionNotes()
	{
		// Notes end with the authority step whether or not a note was entered.
		goState(STATE_ASK_AUTHORITY);
	}

	// -----------------------------------------------------------------------------
	private void postProcessTrailerSelected(final Trailer trlr)
	{
		// A null trailer leaves the flow where it is, without changing state.
		if (trlr != null)
		{
			setSelectedVehicleName(trlr.getName());
			setTrailer(trlr);
			goState(STATE_SHOW_PREV_INSPECTION);
		}
	}

	// -----------------------------------------------------------------------------
	private Defects getPreInspectionDefects()
	{
		// Null when there is no log, no matching pre-trip, or the search throws.
		Defects result = null;
		if (m_mevLog != null)
			try
			{
				MEvRemark insp = locateLastPreInspection();
				if (insp != null)
					result = insp.getDefects();
			}
			catch (Exception e)
			{
				SysLog.add(e, "");
			}
		return result;
	}

	// -----------------------------------------------------------------------------
	private MEvRemark locateLastPreInspection()
	{
		// Walks the log from newest to oldest and stops at the first event of type 22. Tractors
		// match on normalized Bluetooth address and trailers on name, both ignoring case. For log
		// [pre A, type 22, pre B], a search that does not match B stops at the type 22 event and
		// never reaches A.
		MEvRemark result = null;
		String vehAddr = BTUtils.normalizeBDAddress(getSelectedVehicleAddr());

		int i = m_mevLog.getCount() - 1;
		while (i >= 0)
		{
			MobileEvent evt = m_mevLog.elementAt(i);
			// Stop the backwards search at an event of type 22
			if (evt.getEventType() == 22)
			{
				break;
			}
			else if ((evt instanceof MEvRemark) && ((MEvRemark) evt).isPreInspection())
			{
				MEvRemark insp = (MEvRemark) evt;
				if (isTractor())
				{
					if (BTUtils.normalizeBDAddress(insp.getTractorBdAddr()).equalsIgnoreCase(vehAddr))
					{
						result = insp;
						break;
					}
				}
				else
				{
					// Look for matching trailer
					if ((insp.getTrailer() != null) && (getTrailer() != null))
					{
						if (insp.getTrailer().getName().equalsIgnoreCase(getTrailer().getName()))
						{
							result = insp;
							break;
						}
					}
				}
			}

			--i;
		}

		return result;
	}

	// -----------------------------------------------------------------------------
	private void waitForBluetooth(final String ReturnMessage)
	{
		// Bluetooth is paused, then a wait screen is shown while the worker runs. The worker's
		// reply reaches onFeedback with ReturnMessage as the device name.
		TPMGlobals.pauseBluetooth(2, 0);
		setWaitScreen(getString(R.string.inspection_hos_wait_bluetooth_title),
				getString(R.string.inspection_hos_wait_bluetooth_msg),
				REQUEST_WAIT_SCREEN);
		WaitForBluetoothWorker wrkr = new WaitForBluetoothWorker(this, this, 60, ReturnMessage);
		wrkr.execute();
	}

	// -----------------------------------------------------------------------------
	// ********************************************************************
	// *** iWaitScreen methods
	// ********************************************************************
	private void setWaitScreen(String Title, String Message, int RequestCode)
	{
		// Replaces the list layout with the wait layout. The title and message views must be found
		// here before setTitle and setMessage write to them.
		setContentView(R.layout.wait);
		m_waitImg = (ImageView) findViewById(R.id.wait_icon_img);
		m_waitImg.setBackgroundResource(R.anim.rotation);
		m_waitTitle = (TextView) findViewById(R.id.wait_title_txt);
		m_waitMsg = (TextView) findViewById(R.id.wait_msg_txt);

		m_waitAnim = (AnimationDrawable) m_waitImg.getBackground();
		m_waitAnim.start();

		setTitle(Title);
		setMessage(Message);
	}

	// -----------------------------------------------------------------------------
	public void setHeader(final String Header)
	{
	}

	// -----------------------------------------------------------------------------
	@Override
	public void setTitle(final String Title)
	{
		m_waitTitle.setText(Title);
	}

	// -----------------------------------------------------------------------------
	@Override
	public void setMessage(final String Message)
	{
		m_waitMsg.setText(Message);
	}

	// -----------------------------------------------------------------------------
	private int getTrailerType()
	{
		// 0 when no trailer is selected, as for tractors.
		int result = 0; // Undefined
		if (getTrailer() != null)
			result = getTrailer().getType();
		return result;
	}

	// -----------------------------------------------------------------------------
	// Process the after inspection event. Handle minor updates here before client
	// activity (Driver / Manager) does an update
	private void postProcessInspection(final Inspector insp)
	{
		try
		{
			// Accepted and unaccepted inspections are handled separately; a null Inspector is only
			// logged.
			if (insp != null)
			{
				if (insp.isAccepted())
				{
					// Duration is the whole seconds from the inspection start to now, for example
					// 185 for a start three minutes and five seconds ago.
					int duration = 0;
					// m_inspectionStart might be null
					if (m_inspectionStart != null)
						duration = (int) new DTTimeSpan(m_inspectionStart).getTotalSeconds();

					// An accepted tractor post-trip turns a requested switch into an active one,
					// so the inspection event below carries it.
					if (insp.isTractor() && (!insp.isPreInspection()) && m_isSwitchingTractorRequested)
					{
						m_isSwitchingTractorRequested = false;
						m_isSwitchingTractorActive = true;
					}

					// The switching-tractor flag is sent only for tractor inspections; trailers
					// always pass false.
					EventUtils.createInspectionEvent(m_mevLog, m_inspectionStart,
							duration, insp.isPreInspection(), insp.isTractor(),
							insp.getSelectedVehicleAddr(), insp.getTrailer(),
							Config.getInstance().HOS.isTrailerInventory(),
							insp.getDefects(), AvlProcessorThread.getInstance().getCurrentHOSRulesID(),
							insp.getInspectionNotes(), insp.getLastInspAck(),
							insp.isTractor() ? m_isSwitchingTractorActive : false, insp.getJurisdictionCode());

					// Clear switching-tractor flag after pre-insp
					if (insp.isTractor() && insp.isPreInspection())
					{
						// The active switch lasts from that post-trip until the next accepted
						// tractor pre-trip.
						m_isSwitchingTractorActive = false;
					}

					if (insp.isTractor())
					{
						// Vehicle event type 1 follows a pre-trip and 2 a post-trip, both tied to
						// the RT-linked address.
						int vehEvType;
						if (insp.isPreInspection())
						{
							vehEvType = 1;
						}
						else
						{
							vehEvType = 2;
						}

						EventUtils.createVehicleEvent(m_mevLog, m_inspectionStart, vehEvType,
								TPMGlobals.getLinkedRT().getRTAddress());

						// Re-enable AVL processing. If MANU_MODE configured, maintain
						// the 'driver' choice
						if (insp.isManualMode())
						{
							AvlProcessorThread.getInstance().setManualMode(true,
									1);
							// Reset Bluetooth state
							SystemState.resetBTState();
							EventUtils.createRemarkEvent(m_mevLog, 8);

							// Show manual warning
							if (m_inspectionConnFail == 0)
							{
								showMessageBox(
										getString(R.string.hos_main_inspection_manual_mode_info_title),
										getString(R.string.hos_main_inspection_manual_mode_info_msg,
												getString(R.string.menu_options),
												getString(R.string.option_create_remark)));
							}
						}
						else
						{
							// With a live connection, a pre-trip refreshes the AVL timestamp, each
							// kind may trigger an AP download, manual mode is cleared, and an
							// odometer entry screen may open.
							if (insp.isPreInspection())
							{
								// Update AVL data timestamp
								AvlProcessorThread.getInstance().updateLastAVLDataTimestamp();

								if (Config.getInstance().HOS.isDownloadAfterPreInsp())
									TPMGlobals.downloadAPDataNow();
							}
							else
							{
								if (Config.getInstance().HOS.isDownloadAfterPostInsp())
									TPMGlobals.downloadAPDataNow();
							}
							// Connected to AP: clear 'manual mode' if it was set
							AvlProcessorThread.getInstance().setManualMode(false, -1);
							if (Config.getInstance().HOS.isInspectionManualOdometer())
							{
								Intent intent = new Intent(this, HOSOdometerActivity.class);
								startActivity(intent);
							}
						}

						// Clear movement detection, since following an inspection, the truck may
						// be expected to move.
						DriverSessionState.getInstance().setUnexpectedDrivingReported(false);
						TPMGlobals.setTruckInMotion(false);

						// Pre-trip inspection switches to ON duty when on a break, if configured
						if (Config.getInstance().HOS.getForceOnDutyAfterPreInsp())
						{
							// Only an accepted tractor pre-trip taken while on break switches to
							// duty status 3, timed at the inspection start.
							if (insp.isPreInspection() && DutyStatus.isBreak(AvlProcessorThread.getInstance().getSelectedDutyStatus()))
								AvlProcessorThread.getInstance().selectManualDutyStatus(3, m_inspectionStart);
						}
					}

					// The odometer check runs for every accepted inspection, then the session is
					// marked dirty and saved.
					checkWarnUnvalidatedOdometer(insp.isTractor(), insp.isPreInspection());
					DriverSessionState.getInstance().setDirty(true);
					DriverSessionState.getInstance().save();
				}
				else
				{
					// Ensure truck-switch flag is always cleared, in case
					// it was set but PRE-Trip abandoned.
					m_isSwitchingTractorRequested = false;

					// A failed tractor pre-trip logs an exception event. It also selects duty
					// status 0 from any other status and adds the off-duty text to the message.
					if (insp.getTractorPreInspectionFailed())
					{
						EventUtils.createExceptionEvent(m_mevLog,
								1,
								0);
						StringBuffer msg = new StringBuffer(getString(R.string.hos_main_inspection_failure_info_msg));
						if (AvlProcessorThread.getInstance().getSelectedDutyStatus() != 0)
						{
							AvlProcessorThread.getInstance().selectManualDutyStatus(
									0, DTDateTime.now());
							msg.append("\n\n");
							msg.append(getString(R.string.hos_main_inspection_failure_info_off_duty_msg));
						}

						// The failure message box is shown only when the connection-failure mode
						// is 0.
						if (m_inspectionConnFail == 0)
						{
							showMessageBox(getString(R.string.hos_main_inspection_failure_info_title),
									msg.toString());
						}
					}
				}
			}
			else
				SysLog.add(SysLog.SL_ERR, "Int.Err. InprScr null");
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "postProcessInspection");
		}
	}

	// -----------------------------------------------------------------------------
	// Record a warning if operating without a POST-trip odometer reading.
	// 1. Only for tractor-post-inspection
	// 2. Not for new-logins. The logic will not be triggered till NEXT POST-trip.
	// 3. Only warn once, in case user cancels and attempts to redo the inspection.
	private void checkWarnUnvalidatedOdometer(final boolean isTractorInspection, final boolean isPreInspection)
	{
		// Warns only for an accepted tractor post-trip when the driver did not newly log in, no
		// warning was given yet, the last odometer is not positive, and config asks for it. For
		// example, an odometer of 0 with the config flag on logs one exception and one remark,
		// then sets the flag so a repeated post-trip does not warn again.
		if (isTractorInspection)
		{
			if (!isPreInspection)
			{
				if (!m_isNewLogin)
				{
					if (!m_unvalidatedOdometerWarned)
					{
						// A last odometer of 0 or less counts as unknown.
						if (!(AvlProcessorThread.getInstance().getLastOdometer() > 0))
						{
							if (Config.getInstance().HOS.getWarnOdometerUnkAtPostInsp())
							{
								EventUtils.createExceptionEvent(m_mevLog,
										7,
										2);

								// Create a remark to record the odometer-gap
								EventUtils.createRemarkEvent_TypeDetail(m_mevLog,
										15,
										2,
										"Unvalidated end odometer");

								m_unvalidatedOdometerWarned = true;
							}
						}
					}
				}
			}
		}
	}

}
