/*
 * Runs the keypad driver session. On first creation it reports the login to MobileAPI, logs in the
 * AVL processor and may ask for a manifest number and then a pre-trip inspection, in that order.
 * onResume rebuilds the option list every time, and onItemClick maps row ids to screens, mostly
 * through startActivityForResult with request codes that onActivityResult splits between logout,
 * manifest, inspection and the trip schedule. MobileAPI drives the same flows from its own thread
 * through the iModuleApi methods, which hop to the UI thread before starting screens. Logout ends
 * with AvlProcessorThread calling onLogout, which runs finishLogout on the UI thread to save the
 * logout, return to the shell state and close.
 */
package com.BRADALOR.tpMobile.Keypad.Forms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Inspector;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.TextInputActivity;
import com.BRADALOR.tpMobile.Common.Forms.TripScheduleMenu;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Message.ShortMessageActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.HOS.Forms.ShippingInfoActivity;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Shell.Forms.SessionActivity;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;
import com.BRADALOR.tpMobile.Shell.LogoutData;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The keypad (driver link) session screen, started by SessionActivity in operational state 2: the
 * option list of the driver link, the manifest and pre-trip asked at the start, and the logout.
 */
public class DriverLinkActivity extends BaseTPMobileActivity
								implements AdapterView.OnItemClickListener, MobileAPI.iModuleApi
{
	/**
	 * Row ids carried by OptionListItem; onItemClick switches on these rather than on row
	 * position, because rows appear and disappear.
	 */
	private static final int OPT_PRE_TRIP = 1;
	private static final int OPT_POST_TRIP = 2;
	private static final int OPT_DVIR_LOCATION = 3;
	private static final int OPT_SUMMARY = 4;
	private static final int OPT_SHIPPING_INFO = 5;
	private static final int OPT_MESSAGES = 6;
	private static final int OPT_TRIP_SCHEDULE = 7;
	private static final int OPT_ADVANCED = 8;
	private static final int OPT_LOGOUT = 9;

	/**
	 * Request codes this screen handles itself; onActivityResult passes every other result,
	 * including a cancelled inspection and the post-trip-needed message, to m_tripSchedule.
	 */
	private static final int REQUEST_LOGOUT = 0x6001;
	private static final int REQUEST_MANIFEST_INPUT = 0x6002;
	private static final int REQUEST_INSPECTION = 0x6003;
	private static final int REQUEST_POST_TRIP_NEEDED = 0x6004;

	/**
	 * Defects of each accepted inspection, by vehicle name, as DriverLinkSummaryActivity shows them.
	 */
	private Bundle m_inspectedDefects = null;

	/**
	 * Built with this activity so the trip schedule can start its own screens, whose results
	 * arrive through onActivityResult's last branch.
	 */
	private TripScheduleMenu m_tripSchedule = new TripScheduleMenu(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shell);

		TextView titleTxt = (TextView) findViewById(R.id.shell_title_id);
		titleTxt.setText(R.string.driverlink_main_title);

		ListView optionsList = (ListView) findViewById(R.id.shell_options_list);
		optionsList.setOnItemClickListener(this);

		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null)
			overlay.getBackground().setDither(true);

		// Both registrations are undone in onDestroy; while they are attached, processor and
		// MobileAPI calls reach this screen.
		AvlProcessorThread.getInstance().attachUiCallback(new UiCallbacks());
		MobileAPI.getInstance().attachModuleApi(this);

		// Only on first creation, so a screen rebuilt from saved state does not log in or prompt
		// again.
		if (savedInstanceState == null)
		{
			int loginMode = getIntent().getIntExtra(SessionActivity.EXTRA_SESSION_LOGIN_MODE, SessionActivity.NEW_LOGIN);

			// Reports 1 for an offline login and 0 otherwise, with an empty text.
			MobileAPI.getInstance().loginStatus(loginMode == SessionActivity.OFFLINE_LOGIN ? 1 : 0, "");

			// A restored session is already logged in; any other mode is a fresh login, which
			// asks what the keypad settings require unless the login is silent.
			if (loginMode != SessionActivity.RESTORE)
			{
				AvlProcessorThread.getInstance().login();

				if (!getIntent().getBooleanExtra(SessionActivity.EXTRA_SILENT_LOGIN, false))
				{
					// The manifest prompt comes first and its result starts the inspection, so the
					// two screens never open together.
					if (Config.getInstance().Keypad.isInitialManifestRequired())
						showManifestInput();
					else if (Config.getInstance().Keypad.isInitialInspectionRequired())
						startInitialInspection();
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Rebuilt on every return, as the pre/post-trip row follows the inspections done.
		List<OptionListItem> options = new ArrayList<OptionListItem>();
		// Exactly one of pre-trip or post-trip appears, and it switches once the pre-trip
		// inspection is done.
		if (!Vehicles.getInstance().isPreInspectionDone())
			options.add(new OptionListItem(OPT_PRE_TRIP, getString(R.string.option_pre_trip_inspection)));
		else
			options.add(new OptionListItem(OPT_POST_TRIP, getString(R.string.option_post_trip_inspection)));
		options.add(new OptionListItem(OPT_DVIR_LOCATION, getString(R.string.driverlink_dvir_current_location_title)));
		options.add(new OptionListItem(OPT_SUMMARY, getString(R.string.option_summary)));
		options.add(new OptionListItem(OPT_SHIPPING_INFO, getString(R.string.option_enter_shipping_info)));
		if (Config.getInstance().SMS.isActive())
			options.add(new OptionListItem(OPT_MESSAGES, getString(R.string.option_messages)));
		if (Config.getInstance().TripSchedule.isActive())
			options.add(new OptionListItem(OPT_TRIP_SCHEDULE, getString(R.string.option_trip_schedule)));
		options.add(new OptionListItem(OPT_ADVANCED, getString(R.string.option_advanced)));
		options.add(new OptionListItem(OPT_LOGOUT, getString(R.string.option_logout)));

		ListView optionsList = (ListView) findViewById(R.id.shell_options_list);
		optionsList.setAdapter(new OptionListAdapter(this, R.layout.shell_options_item, R.id.shell_options_item_title, options));
		// Refreshes the status rows, which UiCallbacks also redraws on every tick and AVL fix.
		ShellActivity.showRows(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AvlProcessorThread.getInstance().detachUiCallback();
		MobileAPI.getInstance().detachModuleApi();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (((OptionListItem) parent.getItemAtPosition(position)).getItemId())
		{
			case OPT_PRE_TRIP:
				startActivityForResult(inspectionIntent(true), REQUEST_INSPECTION);
				break;
			case OPT_POST_TRIP:
				startActivityForResult(inspectionIntent(false), REQUEST_INSPECTION);
				break;
			case OPT_DVIR_LOCATION:
				// The jurisdiction screen stores the choice itself; the next inspection reads it.
				startActivity(new Intent(this, DriverLinkDvirJurisdictionActivity.class));
				break;
			case OPT_SUMMARY:
				Intent summary = new Intent(this, DriverLinkSummaryActivity.class);
				// Before any inspection is accepted the extra is left out, so the summary gets no
				// defects.
				if (m_inspectedDefects != null)
					summary.putExtra(DriverLinkSummaryActivity.KEYPAD_SUMMARY_DEFECTS, m_inspectedDefects);
				startActivity(summary);
				break;
			case OPT_SHIPPING_INFO:
				startActivity(new Intent(this, ShippingInfoActivity.class));
				break;
			case OPT_MESSAGES:
				startActivity(new Intent(this, ShortMessageActivity.class));
				break;
			case OPT_TRIP_SCHEDULE:
				m_tripSchedule.show();
				break;
			case OPT_ADVANCED:
				// A driver session, as in HOS: no Bluetooth-save row (the driver link loop keeps it
				// off) and the trip refresh row.
				Intent advanced = new Intent(this, AdvancedOptionActivity.class);
				advanced.putExtra(AdvancedOptionActivity.KEY_MODE, AdvancedOptionActivity.MODE_HOS);
				startActivity(advanced);
				break;
			case OPT_LOGOUT:
				startActivityForResult(new Intent(this, DriverLogoutActivity.class), REQUEST_LOGOUT);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_LOGOUT)
		{
			// Any answer other than yes, including a cancelled dialog, is reported to MobileAPI as
			// logout status 4.
			if (resultCode == DriverLogoutActivity.RESULT_DRIVERLINK_LOGOUT_YES)
				logout(false);
			else
				MobileAPI.getInstance().logoutStatus(4, "");
		}
		else if (requestCode == REQUEST_MANIFEST_INPUT)
		{
			if (resultCode == RESULT_OK)
			{
				String manifestNo = data.getStringExtra(TextInputActivity.KEY_TEXT_INPUT);
				DriverSessionState.getInstance().setManifestNumber(manifestNo);
				// Marks the session state changed, then records a manifest event in the events
				// log.
				DriverSessionState.getInstance().setDirty(true);
				EventUtils.createManifestEvent(TPMGlobals.getEventsLog(), manifestNo);
			}
			// Runs even when no manifest was entered, so the initial inspection still follows.
			if (Config.getInstance().Keypad.isInitialInspectionRequired())
				startInitialInspection();
		}
		else if (requestCode == REQUEST_INSPECTION && resultCode == RESULT_OK && data != null)
		{
			Inspector insp = (Inspector) data.getParcelableExtra(InspectionActivity.KEY_INSPECTOR);
			if (m_inspectedDefects == null)
				m_inspectedDefects = new Bundle();
			// Keyed by the tractor's fleet name or the trailer's name; a second inspection of the
			// same vehicle replaces its earlier defects.
			String name = insp.isTractor() ? Fleet.getInstance().getTractorName(insp.getSelectedVehicleAddr()) : insp.getTrailer().getName();
			m_inspectedDefects.putParcelable(name, insp.getDefects());
		}
		else
			m_tripSchedule.onActivityResult(requestCode, resultCode, data);
	}

	private void showManifestInput()
	{
		TextInputConfig inputCfg = new TextInputConfig();
		inputCfg.setTitle(getString(R.string.shipping_info_option_keypad_enter_manifest_no_title));
		inputCfg.setPrompt(getString(R.string.shipping_info_option_keypad_enter_manifest_no_prompt));
		inputCfg.setSelectCaption(getString(R.string.btn_ok));
		// Asks for at least one character with cancelling turned off; the answer returns under
		// REQUEST_MANIFEST_INPUT.
		inputCfg.setMinLength(1);
		inputCfg.setCancelAllowed(false);
		buildTextInputScreen(inputCfg, REQUEST_MANIFEST_INPUT);
	}

	private void startInitialInspection()
	{
		Intent intent = inspectionIntent(true);
		// Flags the inspection as part of a new login; it shares REQUEST_INSPECTION with
		// inspections started from the menu.
		intent.putExtra(InspectionActivity.KEY_NEW_LOGIN, true);
		startActivityForResult(intent, REQUEST_INSPECTION);
	}

	/**
	 * The inspection menu for the tractor, with the trailers when the keypad allows them, in the
	 * DVIR jurisdiction chosen for the driver link.
	 */
	private Intent inspectionIntent(boolean preTrip)
	{
		Intent intent = new Intent(this, InspectionActivity.class);
		// Trailers are offered only when the keypad config allows trailer inspection.
		intent.putExtra(InspectionActivity.KEY_VEHICLE_MODE, Config.getInstance().Keypad.isAllowTrailerInspection()
				? InspectionActivity.VEHMODE_BOTH : InspectionActivity.VEHMODE_TRACTOR);
		intent.putExtra(InspectionActivity.KEY_INSPECTION_PRE_TRIP, preTrip);
		intent.putExtra(InspectionActivity.KEY_JURISDICTION_CODE, TPMobileApp.getDriverLinkDvirJurisdiction());
		return intent;
	}

	/**
	 * The quick inspection flows MobileAPI asks for, on its own thread; InspectionActivity reports
	 * their end to MobileAPI itself.
	 */
	private void startApiInspection(int vehMode, boolean preTrip, String nameOrAddress, int mode, int connFail)
	{
		final Intent intent = inspectionIntent(preTrip);
		// Overrides the vehicle mode that inspectionIntent set with the one MobileAPI asked for,
		// and turns the menu off.
		intent.putExtra(InspectionActivity.KEY_VEHICLE_MODE, vehMode);
		intent.putExtra(InspectionActivity.KEY_USE_MENU, false);
		intent.putExtra(InspectionActivity.KEY_NAME_OR_ADDRESS, nameOrAddress);
		intent.putExtra(InspectionActivity.KEY_INSPECTION_MODE, mode);
		intent.putExtra(InspectionActivity.KEY_INSPECTION_CONN_FAIL, connFail);
		// The intent is built on the caller's thread; only starting the screen needs the UI
		// thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				startActivityForResult(intent, REQUEST_INSPECTION);
			}
		});
	}

	/**
	 * A started pre-trip needs its post-trip first; otherwise the processor writes the vehicle and
	 * logout events and reports back through onLogout.
	 */
	private void logout(boolean silent)
	{
		// A pre-trip with no post-trip blocks logout: MobileAPI gets status 5, the driver sees why
		// unless the logout is silent, and the processor is never told to log out.
		if (Vehicles.getInstance().isPreInspectionDone() && !Vehicles.getInstance().isPostInspectionDone())
		{
			if (!silent)
				showErrorMessage(getString(R.string.shell_driver_logout_title), getString(R.string.logout_need_post_inspection),
						REQUEST_POST_TRIP_NEEDED);
			MobileAPI.getInstance().logoutStatus(5, "");
		}
		else
			AvlProcessorThread.getInstance().logout();
	}

	private void finishLogout()
	{
		// The order matters: the logout record is saved, the processor returns to the shell state,
		// MobileAPI is told status 0, and only then does the screen close.
		new LogoutData(DTDateTime.now(), TPMGlobals.getDriverID(), TPMGlobals.getDriverName()).save();
		AvlProcessorThread.getInstance().setOperationalState(AvlProcessorThread.OPERATIONAL_STATE_SHELL);
		MobileAPI.getInstance().logoutStatus(0, "");
		finish();
	}

	// iModuleApi, called on the MobileAPI thread
	@Override
	public void startLogout(final boolean show)
	{
		// show is true for a silent logout, which skips the confirmation
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// True skips the confirmation and goes straight to logout without the error
				// message; false opens the same confirmation that the menu row uses.
				if (show)
					logout(true);
				else
					startActivityForResult(new Intent(DriverLinkActivity.this, DriverLogoutActivity.class), REQUEST_LOGOUT);
			}
		});
	}

	@Override
	public void startPreTripTractor(String address, int mode, int connectionType)
	{
		startApiInspection(InspectionActivity.VEHMODE_TRACTOR, true, address, mode, connectionType);
	}

	@Override
	public void startPreTripTrailer(String name, int mode)
	{
		startApiInspection(InspectionActivity.VEHMODE_TRAILER, true, name, mode, 0);
	}

	@Override
	public void startPostTripTractor(int mode)
	{
		startApiInspection(InspectionActivity.VEHMODE_TRACTOR, false, null, mode, 0);
	}

	@Override
	public void startPostTripTrailer(String name, int mode)
	{
		startApiInspection(InspectionActivity.VEHMODE_TRAILER, false, name, mode, 0);
	}

	@Override
	public void inspectionRestart(int mode)
	{
		// Restarts inspections in Vehicles directly, with no screen, so this runs on the MobileAPI
		// thread.
		Vehicles.getInstance().restartInspections(mode);
	}

	@Override
	public void startNewRemark(int eventID, String msg)
	{
		// Not reached: MobileAPI asks for a remark only in operational state 1 (HOS).
	}

	/**
	 * AvlProcessorThread calls these on its own thread; the rows follow its ticks and positions, as
	 * the shell's do, and the logout ends this screen.
	 */
	private class UiCallbacks extends Handler implements AvlProcessorThread.iUiCallbacks
	{
		/**
		 * One shared Runnable for row refreshes, posted by both the AVL and tick callbacks.
		 */
		private final Runnable m_showRows = new Runnable()
		{
			@Override
			public void run()
			{
				ShellActivity.showRows(DriverLinkActivity.this);
			}
		};

		/**
		 * post moves the work to the thread that created this Handler, which is the UI thread in
		 * onCreate.
		 */
		public void onAvlReceived() { post(m_showRows); }
		public void onTick(long tick) { post(m_showRows); }
		/**
		 * Duty-status, manual-mode, auto-logout and events-sent callbacks change nothing on this
		 * screen.
		 */
		public void onDutyStatusChanging(int newDutyStatus, boolean auto) {}
		public void onDutyStatusChanged(int newDutyStatus, boolean auto, DTDateTime timestamp) {}
		public void onManualMode(boolean manualModeOn) {}
		public void onManualLocation(DTDateTime timestamp, boolean auto) {}
		public void onAutoLogout() {}
		public void onEventsSent() {}

		public void onLogout()
		{
			// finishLogout updates the UI and calls finish, so it is posted here rather than run
			// on the processor's thread.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					finishLogout();
				}
			});
		}
	}
}
