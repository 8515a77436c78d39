/*
 * Runs the driver's HOS session on screen and links three parties. AvlProcessorThread keeps the
 * duty status and HOS results and calls back through UiCallbacks. MobileAPI drives logout and
 * inspections through the iModuleApi methods. The screens started here send their results back
 * through onActivityResult. refresh redraws everything from the processor and DriverSessionState,
 * on resume and after each processor callback. A logout goes from startLogoutOnUi through
 * checkPostTripAndLogout and the processor's logout to onProcessorLogout, then HOSWaitActivity or
 * HOSLogoutActivity, and ends in finishLogout.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.BRADALOR.Common.AuthorityList;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Common.Modules.ModHOS;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.Forms.TripScheduleMenu;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Message.ShortMessageActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.HOS.Forms.View.HOSViewActivity;
import com.BRADALOR.tpMobile.HOS.HOSGlobals;
import com.BRADALOR.tpMobile.HOS.Rules.HOSRulesResults;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Shell.Forms.SessionActivity;
import com.BRADALOR.tpMobile.Shell.LogoutData;

import java.util.ArrayList;
import java.util.List;

/**
 * The HOS session screen, started by SessionActivity in operational state 1: the driver's hours
 * left, the duty-status buttons, the HOS menu and the logout.
 */
public class HOSActivity extends BaseTPMobileActivity implements MobileAPI.iModuleApi
{
	/**
	 * Item ids of the main menu and its submenus. All of them return through FORM_ID_MENU_OPTIONS,
	 * so onMenuItem tells them apart only by these ids, which must stay unique.
	 */
	private static final int MENU_INSPECT_BOTH = 1;
	private static final int MENU_INSPECT_TRACTOR = 2;
	private static final int MENU_INSPECT_TRAILER = 3;
	private static final int MENU_REMARK = 4;
	private static final int MENU_ODOMETER = 5;
	private static final int MENU_SHIPPING_INFO = 6;
	private static final int MENU_MESSAGES = 7;
	private static final int MENU_TRIP_SCHEDULE = 8;
	private static final int MENU_HOS_OPTIONS = 9;
	private static final int MENU_SWITCH_RULES = 10;
	private static final int MENU_AUTHORITY = 11;
	private static final int MENU_REPORTS = 12;
	private static final int MENU_DAILY_SUMMARY = 13;
	private static final int MENU_INSPECTION_SUMMARY = 14;
	private static final int MENU_HOS_LOG = 15;
	private static final int MENU_VIOLATIONS = 16;
	private static final int MENU_ADVANCED = 17;
	private static final int MENU_LOGOUT = 18;

	/**
	 * Index i is duty status i (0 OF, 1 SL, 2 DR, 3 ON), the same numbering refresh compares
	 * against getSelectedDutyStatus.
	 */
	private static final int[] DUTY_STATUS_IDS = {R.id.of_status, R.id.sl_status, R.id.dr_status, R.id.on_status};

	/**
	 * Label of the consecutive-time line while ON or DR, by HOSRulesResults.getExtendDriveCondition.
	 */
	private static final int[] BREAK_REQUIRED_TEXTS = {R.string.hos_main_rest_break_required,
			R.string.hos_main_small_reset_required, R.string.hos_main_big_reset_required,
			R.string.hos_main_can_daily_restart_required, R.string.hos_main_can_big_break_required,
			R.string.hos_main_can_cycle2_break_required};

	/**
	 * Set for a logout nobody watches (MobileAPI's silent mode or the processor's auto logout): the
	 * clearance then runs in HOSWaitActivity, without questions.
	 */
	private boolean m_silentLogout = false;

	/**
	 * One instance for the life of the activity; it receives every request code the switch in
	 * onActivityResult doesn't claim.
	 */
	private TripScheduleMenu m_tripSchedule = new TripScheduleMenu(this);

	/**
	 * A single Runnable that UiCallbacks posts so refresh runs on the UI thread.
	 */
	private Runnable m_refresh = new Runnable()
	{
		@Override
		public void run()
		{
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos);

		for (int i = 0; i < DUTY_STATUS_IDS.length; i++)
		{
			// Copied into a final local each pass, so each button's listener keeps its own index.
			final int dutyStatus = i;
			findViewById(DUTY_STATUS_IDS[i]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectDutyStatus(dutyStatus);
				}
			});
		}
		// The title bar opens the menu on devices without a menu key.
		findViewById(R.id.hos_title_bar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMenu();
			}
		});

		// Attached on every creation, including after recreation, and detached in onDestroy.
		AvlProcessorThread.getInstance().attachUiCallback(new UiCallbacks());
		MobileAPI.getInstance().attachModuleApi(this);

		// Login steps run only on a fresh start; a recreated activity reattaches its callbacks but
		// does not log in again.
		if (savedInstanceState == null)
		{
			int loginMode = getIntent().getIntExtra(SessionActivity.EXTRA_SESSION_LOGIN_MODE, SessionActivity.NEW_LOGIN);

			// A restored session is already logged in on the processor; any other mode is a login.
			if (loginMode != SessionActivity.RESTORE)
				AvlProcessorThread.getInstance().login();
			// The processor recalculates only every few ticks, and the last results it keeps may
			// be those of the session before: the session's log is calculated on its first tick.
			AvlProcessorThread.getInstance().doHosCalculation();

			// MobileAPI is told 1 for an offline login and 0 for any other mode.
			MobileAPI.getInstance().loginStatus(loginMode == SessionActivity.OFFLINE_LOGIN ? 1 : 0, "");

			// The authority prompt appears only on an interactive new login, never on restore,
			// offline or silent login, and only if the login flag allows it.
			if (loginMode == SessionActivity.NEW_LOGIN && !getIntent().getBooleanExtra(SessionActivity.EXTRA_SILENT_LOGIN, false)
					&& isAuthorityAvailable(ModHOS.AUTHORITY_FLAG_LOGIN))
				startActivityForResult(new Intent(this, AuthoritySelectionActivity.class), AuthoritySelectionActivity.REQUEST_AUTHORITY_SELECTION);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws on every resume, so changes made in screens started from here show at once.
		refresh();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Detaching stops the processor and MobileAPI from calling into a destroyed activity.
		AvlProcessorThread.getInstance().detachUiCallback();
		MobileAPI.getInstance().detachModuleApi();
	}

	/**
	 * The session screen is left only through the logout.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the menu key, so the system doesn't handle it too.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case HOSGlobals.FORM_ID_MENU_OPTIONS:
				// The main menu and both submenus return here; backing out or missing data does
				// nothing.
				if (resultCode == RESULT_OK && data != null)
					onMenuItem(data.getIntExtra(ListInfoActivity.KEY_ITEM_ID, 0));
				break;
			case TPMGlobals.FORM_ID_ADJUST_DS_TIME:
				// Acceptance is read from the extra, not from resultCode; a missing time falls
				// back to now.
				if (data != null && data.getBooleanExtra(AdjustDSTimeActivity.BUNDLE_HOS_ADJUST_ACCEPTED, false))
					AvlProcessorThread.getInstance().selectManualDutyStatus(
							data.getIntExtra(AdjustDSTimeActivity.BUNDLE_HOS_ADJUST_NEW_DUTYSTATUS, 0),
							new DTDateTime(data.getLongExtra(AdjustDSTimeActivity.BUNDLE_HOS_ADJUST_DSTIME, DTDateTime.now().getTime())));
				break;
			case HOSGlobals.FORM_ID_HOS_RULES:
				if (resultCode == RESULT_OK && data != null)
				{
					int oldRuleId = AvlProcessorThread.getInstance().getCurrentHOSRulesID();
					int newRuleId = data.getIntExtra(HOSRuleActivity.KEY_ID, oldRuleId);
					// An event and a rule change happen only when the chosen rule differs from the
					// current one, so picking the same rule does nothing.
					if (newRuleId != oldRuleId)
					{
						EventUtils.createHOSRulesEvent(TPMGlobals.getEventsLog(), newRuleId, oldRuleId);
						AvlProcessorThread.getInstance().makeCurrentHOSRuleActive();
					}
				}
				break;
			case AuthoritySelectionActivity.REQUEST_AUTHORITY_SELECTION:
				// A cancelled selection logs nothing; a missing id extra is logged as -1.
				if (resultCode == RESULT_OK && data != null)
					EventUtils.createAuthoritySelectionEvent(TPMGlobals.getEventsLog(),
							data.getIntExtra(AuthoritySelectionActivity.KEY_SELECTED_AUTHORITY_ID, -1),
							data.getStringExtra(AuthoritySelectionActivity.KEY_SELECTED_AUTHORITY_OFFICIAL_NAME));
				break;
			case HOSGlobals.FORM_ID_CONFIRM_LOGOUT:
				// HOSWaitActivity answers with its own result code; HOSLogoutActivity with
				// RESULT_OK and 0 clean, 1 back, 3 clearance error. The code kept is MobileAPI's.
				int logoutResult = 4;
				if (resultCode == HOSWaitActivity.RESULT_LOGOUT_WAIT_WORKER)
					logoutResult = (TPMGlobals.isDemo() || EventsStorage.getInstance().getRecordsCount(1) <= 0) ? 0 : 6;
				else if (resultCode == RESULT_OK && data != null)
				{
					int result = data.getIntExtra(HOSLogoutActivity.KEY_ITEM_LOGOUT_RESULT, 1);
					// Trace: 0 maps to 0, 3 maps to 6, and 1 or any other value maps to 4.
					logoutResult = (result == 0) ? 0 : (result == 3 ? 6 : 4);
				}
				finishLogout(logoutResult);
				break;
			default:
				// Every request code the switch doesn't claim, including the inspection, remark
				// and message-box codes used here, goes to the trip-schedule menu, which ignores
				// codes it doesn't know.
				m_tripSchedule.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	//-----------------------------------------------------------------------------
	// Screen

	private void refresh()
	{
		AvlProcessorThread processor = AvlProcessorThread.getInstance();
		HOSRule currentRule = processor.getCurrentHOSRule();
		// The rule can be null, and the title then shows a placeholder text.
		setText(R.id.hos_title, currentRule != null ? currentRule.getRuleName() : getString(R.string.hos_main_no_displayed_rule));
		setText(R.id.hos_time, TPMGlobals.toLocal(DTDateTime.now()).toString("h:mm ap"));
		String name = DriverSessionState.getInstance().getDriverName();
		// An empty name shows a please-wait text until the session state supplies one.
		setText(R.id.hos_name, StrUtils.hasContent(name) ? name : getString(R.string.hos_main_driver_name_please_wait));
		// INVISIBLE keeps the icon's space in the layout when there are no unread messages.
		findViewById(R.id.top_message_img).setVisibility(TPMGlobals.SmsLog.getUnread() > 0 ? View.VISIBLE : View.INVISIBLE);

		int dutyStatus = processor.getSelectedDutyStatus();
		for (int i = 0; i < DUTY_STATUS_IDS.length; i++)
			findViewById(DUTY_STATUS_IDS[i]).setSelected(i == dutyStatus);

		HOSRulesResults results = DriverSessionState.getInstance().getLastHOSResults();
		// The hour fields change only once the session holds results; until then they keep their
		// previous text.
		if (results != null)
		{
			ModHOS hos = Config.getInstance().HOS;
			// Indices 2 and 3 are DR and ON, as in DUTY_STATUS_IDS.
			boolean working = (dutyStatus == 2 || dutyStatus == 3);
			// Config can limit the warning colour to DR and ON; the violation colour at zero
			// minutes shows in any status.
			setTimeLeft(R.id.driver_time, results.getDriveSecondsLeftToViolation(), hos.getWarnDriveTimeLeftLimit(),
					working || !hos.isWarnLowDriveTimeLeftOnlyDuringONorDR());
			setTimeLeft(R.id.onduty_time, results.getOnDutySecondsLeft(), hos.getWarnOnDutyTimeLeftLimit(),
					working || !hos.isWarnOnDutyTimeLeftOnlyDuringONorDR());

			// Off duty it counts the rest taken; at work it names the rest the rules ask for next.
			int condition = results.getExtendDriveCondition();
			// Falls back to the consecutive-time label off duty, or when the condition has no
			// text, e.g. condition 6 or above.
			setText(R.id.consec_time_off_or_type_of_break, getString(working && condition < BREAK_REQUIRED_TEXTS.length
					? BREAK_REQUIRED_TEXTS[condition] : R.string.hos_main_consec_time_left));
			setText(R.id.consec_time, formatMinutes(DTUtils.getRoundedMinutes(results.getConsecSecondsOff())));

			HOSRule rules = results.getHOSRules();
			setText(R.id.driver_hour, rules.getTotalDriveRuleName(results.areAdverseConditionsToCalculate()));
			setText(R.id.driver_hour_time, formatMinutes(DTUtils.getRoundedMinutes(results.getDriveSecondsLeft())));
			setText(R.id.left_hour, rules.getShortOnDutyRuleName(results.isBigDayToCalculate()));
			setText(R.id.left_hour_time, formatMinutes(DTUtils.getRoundedMinutes(results.getEffectiveShortOnDutySecondsLeft())));
			setText(R.id.driver_day, rules.getLongOnDutyRuleName());
			// Long on-duty time left is the rule's maximum minus the total used: a 70 h maximum
			// with 62 h used shows "8:00", and a negative difference shows "0:00" through
			// formatMinutes.
			setText(R.id.driver_day_time, formatMinutes(DTUtils.getRoundedMinutes(
					results.getRuleMaxTotalLongOnDutySeconds() - results.getTotalLongOnDutySeconds())));
		}
	}

	private void setText(int id, String text)
	{
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * No time left shows as a violation, and up to warnMinutes left as a warning while warn is set.
	 */
	private void setTimeLeft(int id, int secondsLeft, int warnMinutes, boolean warn)
	{
		// The colour is chosen from the same rounded minutes as the text, so they always agree.
		// With warnMinutes 30: 0 or less is a violation, 25 is a warning only if warn is set, and
		// 45 is normal.
		int minutesLeft = DTUtils.getRoundedMinutes(secondsLeft);
		setText(id, formatMinutes(minutesLeft));
		findViewById(id).setBackgroundResource(minutesLeft <= 0 ? R.drawable.timeleft_violation
				: (warn && minutesLeft <= warnMinutes ? R.drawable.timeleft_warning : R.drawable.timeleft_normal));
	}

	/**
	 * Minutes as hours and minutes, e.g. 605 as "10:05"; a negative value shows as "0:00".
	 */
	public static String formatMinutes(int minutes)
	{
		minutes = Math.max(minutes, 0);
		return String.format("%1$d:%2$02d", minutes / 60, minutes % 60);
	}

	/**
	 * A time correction window in the HOS module lets the driver set the time of the change first.
	 */
	private void selectDutyStatus(int dutyStatus)
	{
		// Driving needs a pre-trip inspection, as MobileAPI's duty status commands require.
		if (dutyStatus == 2 && !Vehicles.getInstance().isPreInspectionDone())
		{
			// The status stays unchanged; the driver only sees the warning.
			showErrorMessage(getString(R.string.hos_trip_schedule_details_pre_trip_inspection_required_warning_title),
					getString(R.string.hos_trip_schedule_details_pre_trip_inspection_required_warning_msg), HOSGlobals.FORM_ID_MESSAGEBOX);
			return;
		}

		ModHOS hos = Config.getInstance().HOS;
		// A window in either direction opens the adjuster, and the chosen time comes back through
		// FORM_ID_ADJUST_DS_TIME.
		if (hos.getMaxDutyStatusCorrectionBack() > 0 || hos.getMaxDutyStatusCorrectionForth() > 0)
		{
			Intent intent = new Intent(this, AdjustDSTimeActivity.class);
			intent.putExtra(AdjustDSTimeActivity.BUNDLE_HOS_ADJUST_TITLE, getString(R.string.hos_adjust_duty_title));
			intent.putExtra(AdjustDSTimeActivity.BUNDLE_HOS_ADJUST_FORMID, TPMGlobals.FORM_ID_ADJUST_DS_TIME);
			intent.putExtra(AdjustDSTimeActivity.BUNDLE_HOS_ADJUST_NEW_DUTYSTATUS, dutyStatus);
			intent.putExtra(AdjustDSTimeActivity.BUNDLE_HOS_ADJUST_MAX_BACK, hos.getMaxDutyStatusCorrectionBack());
			intent.putExtra(AdjustDSTimeActivity.BUNDLE_HOS_ADJUST_MAX_FORTH, hos.getMaxDutyStatusCorrectionForth());
			startActivityForResult(intent, TPMGlobals.FORM_ID_ADJUST_DS_TIME);
		}
		else
			AvlProcessorThread.getInstance().selectManualDutyStatus(dutyStatus, DTDateTime.now());
	}

	//-----------------------------------------------------------------------------
	// Menu

	private void showMenu()
	{
		ModHOS hos = Config.getInstance().HOS;
		List<OptionListItem> items = new ArrayList<OptionListItem>();
		// INMM_ONE_ITEM gives one entry that inspects both vehicles; any other mode lists tractor
		// and trailer apart.
		if (hos.getInspectionMenuMode() == ModHOS.INMM_ONE_ITEM)
			items.add(new OptionListItem(MENU_INSPECT_BOTH, getString(R.string.option_inspect_tractor_trailer)));
		else
		{
			items.add(new OptionListItem(MENU_INSPECT_TRACTOR, getString(R.string.option_inspect_tractor)));
			items.add(new OptionListItem(MENU_INSPECT_TRAILER, getString(R.string.option_inspect_trailer)));
		}
		items.add(new OptionListItem(MENU_REMARK, getString(R.string.option_create_remark)));
		if (hos.isMenuManualOdometer())
			items.add(new OptionListItem(MENU_ODOMETER, getString(R.string.option_enter_odometer)));
		if (hos.getShipInfoMenuMode() != ModHOS.SIMM_NONE)
			items.add(new OptionListItem(MENU_SHIPPING_INFO, getString(R.string.option_enter_shipping_info)));
		if (Config.getInstance().SMS.isActive())
			items.add(new OptionListItem(MENU_MESSAGES, getString(R.string.option_messages)));
		if (Config.getInstance().TripSchedule.isActive())
			items.add(new OptionListItem(MENU_TRIP_SCHEDULE, getString(R.string.hos_option_trip_schedule)));
		items.add(new OptionListItem(MENU_HOS_OPTIONS, getString(R.string.option_hos_options)));
		if (isAuthorityAvailable(ModHOS.AUTHORITY_FLAG_MENU))
			items.add(new OptionListItem(MENU_AUTHORITY, getString(R.string.option_select_authority)));
		items.add(new OptionListItem(MENU_REPORTS, getString(R.string.option_view_reports)));
		items.add(new OptionListItem(MENU_ADVANCED, getString(R.string.option_advanced)));
		items.add(new OptionListItem(MENU_LOGOUT, getString(R.string.option_logout)));
		// Each item id is a MENU_ constant, which returns as KEY_ITEM_ID and is dispatched by
		// onMenuItem.
		showListScreen(new OptionListConfig(getString(R.string.menu_options), items), HOSGlobals.FORM_ID_MENU_OPTIONS);
	}

	private void onMenuItem(int itemId)
	{
		// Filled only by the submenu cases; every other case ignores it.
		List<OptionListItem> items = new ArrayList<OptionListItem>();
		switch (itemId)
		{
			case MENU_INSPECT_BOTH:
				// Menu inspections are pre-trip, with the vehicle menu, no preset name, and mode
				// and connection failure 0.
				startInspection(InspectionActivity.VEHMODE_BOTH, true, null, true, 0, 0);
				break;
			case MENU_INSPECT_TRACTOR:
				startInspection(InspectionActivity.VEHMODE_TRACTOR, true, null, true, 0, 0);
				break;
			case MENU_INSPECT_TRAILER:
				startInspection(InspectionActivity.VEHMODE_TRAILER, true, null, true, 0, 0);
				break;
			case MENU_REMARK:
				startNewRemark(-1, null);
				break;
			case MENU_ODOMETER:
				startActivity(new Intent(this, HOSOdometerActivity.class));
				break;
			case MENU_SHIPPING_INFO:
				startActivity(new Intent(this, ShippingInfoActivity.class));
				break;
			case MENU_MESSAGES:
				startActivity(new Intent(this, ShortMessageActivity.class));
				break;
			case MENU_TRIP_SCHEDULE:
				m_tripSchedule.show();
				break;
			case MENU_HOS_OPTIONS:
				// The submenu reuses the menu request code, so its pick also arrives in
				// onMenuItem.
				items.add(new OptionListItem(MENU_SWITCH_RULES, getString(R.string.option_switch_rules)));
				showListScreen(new OptionListConfig(getString(R.string.options_hos_options), items), HOSGlobals.FORM_ID_MENU_OPTIONS);
				break;
			case MENU_SWITCH_RULES:
				startActivityForResult(new Intent(this, HOSRuleActivity.class), HOSGlobals.FORM_ID_HOS_RULES);
				break;
			case MENU_AUTHORITY:
				startActivityForResult(new Intent(this, AuthoritySelectionActivity.class), AuthoritySelectionActivity.REQUEST_AUTHORITY_SELECTION);
				break;
			case MENU_REPORTS:
				items.add(new OptionListItem(MENU_DAILY_SUMMARY, getString(R.string.hos_main_view_reports_driver_daily_summary)));
				items.add(new OptionListItem(MENU_INSPECTION_SUMMARY, getString(R.string.hos_main_view_reports_inspection_summary)));
				items.add(new OptionListItem(MENU_HOS_LOG, getString(R.string.hos_main_view_reports_hos_log)));
				items.add(new OptionListItem(MENU_VIOLATIONS, getString(R.string.hos_main_view_reports_hos_violations)));
				showListScreen(new OptionListConfig(getString(R.string.option_view_reports), items), HOSGlobals.FORM_ID_MENU_OPTIONS);
				break;
			case MENU_DAILY_SUMMARY:
				Intent summary = new Intent(this, HOSDailySummaryActivity.class);
				// The summary opens on today's date in local time, passed as its getTime value.
				summary.putExtra(HOSDailySummaryActivity.PARAM_DATA_SUMMARY_DATE, TPMGlobals.toLocal(DTDateTime.now()).getTime());
				startActivity(summary);
				break;
			case MENU_INSPECTION_SUMMARY:
				startActivity(new Intent(this, HOSInspectSummaryActivity.class));
				break;
			case MENU_HOS_LOG:
				// Days back as MobileAPI's viewlog gives them: 8, the log days or the rule's window.
				HOSRule rule = AvlProcessorThread.getInstance().getCurrentHOSRule();
				Intent log = new Intent(this, HOSViewActivity.class);
				log.putExtra(HOSViewActivity.EXTRA_NEXT_DUTY, AvlProcessorThread.getInstance().getSelectedDutyStatus());
				// Trace: 5 log days and a 14-day rule window give max(max(8, 5), 14) = 14. The
				// window in seconds is divided by seconds per day and truncated, and no rule
				// counts as 0 days.
				log.putExtra(HOSViewActivity.EXTRA_MAX_DAYBREAK, Math.max(Math.max(8, Config.getInstance().HOS.getLogDays()),
						rule != null ? rule.getLongOnDutyTimeFrameSeconds() / DTUtils.SECONDS_PER_DAY : 0));
				startActivity(log);
				break;
			case MENU_VIOLATIONS:
				startActivity(new Intent(this, HOSViolationsActivity.class));
				break;
			case MENU_ADVANCED:
				Intent advanced = new Intent(this, AdvancedOptionActivity.class);
				advanced.putExtra(AdvancedOptionActivity.KEY_MODE, AdvancedOptionActivity.MODE_HOS);
				startActivity(advanced);
				break;
			case MENU_LOGOUT:
				// A menu logout is interactive, so it is never silent.
				startLogoutOnUi(false);
				break;
		}
	}

	/**
	 * The authority list is offered when the company enables it, it holds valid entries and the
	 * HOS module's authority flags hold the given flag.
	 */
	private boolean isAuthorityAvailable(int flag)
	{
		// All three conditions must hold, so an authority list with no valid entries is never
		// offered.
		return DriverSessionState.getInstance().getCompanyDetails().getAuthorityEnabled()
				&& AuthorityList.getInstance().getValidCount() > 0
				&& (Config.getInstance().HOS.getAuthorityFlags() & flag) != 0;
	}

	/**
	 * InspectionActivity logs the inspection and reports it to MobileAPI itself; this screen only
	 * shows the new state when it resumes.
	 */
	private void startInspection(int vehMode, boolean useMenu, String nameOrAddress, boolean preTrip, int mode, int connFail)
	{
		final Intent intent = new Intent(this, InspectionActivity.class);
		intent.putExtra(InspectionActivity.KEY_VEHICLE_MODE, vehMode);
		intent.putExtra(InspectionActivity.KEY_USE_MENU, useMenu);
		// The name or address is null for menu starts and the post-trip tractor.
		intent.putExtra(InspectionActivity.KEY_NAME_OR_ADDRESS, nameOrAddress);
		intent.putExtra(InspectionActivity.KEY_INSPECTION_PRE_TRIP, preTrip);
		intent.putExtra(InspectionActivity.KEY_INSPECTION_MODE, mode);
		intent.putExtra(InspectionActivity.KEY_INSPECTION_CONN_FAIL, connFail);
		intent.putExtra(InspectionActivity.KEY_JURISDICTION_CODE, DriverSessionState.getInstance().getJurisdictionCode());
		// Posted to the UI thread because MobileAPI calls the inspection methods from its own
		// thread; menu picks take the same path.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				startActivityForResult(intent, TPMGlobals.FORM_ID_INSPECT_MENU);
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Logout

	/**
	 * Refused while driving; asks unless silent, then needs the post-trip of a started pre-trip
	 * before the processor writes the last duty status and calls onLogout.
	 */
	private void startLogoutOnUi(boolean silent)
	{
		// Later steps read this field rather than a parameter, so it must be set before any check.
		m_silentLogout = silent;
		// While duty status is 2 (DR), MobileAPI gets 7 and nothing else happens.
		if (AvlProcessorThread.getInstance().getSelectedDutyStatus() == 2)
		{
			MobileAPI.getInstance().logoutStatus(7, "");
			return;
		}
		if (silent)
		{
			// A silent logout skips the confirmation dialog.
			checkPostTripAndLogout();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hos_main_logout_confirm_title);
		builder.setMessage(R.string.hos_main_logout_confirm_msg);
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				checkPostTripAndLogout();
			}
		});
		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Answering no reports 4, the same code finishLogout uses for a cancellation.
				MobileAPI.getInstance().logoutStatus(4, "");
			}
		});
		// The dialog can't be dismissed without a button, so MobileAPI always gets an answer from
		// one of them.
		builder.setCancelable(false);
		builder.create().show();
	}

	private void checkPostTripAndLogout()
	{
		ModHOS hos = Config.getInstance().HOS;
		// The logout is blocked only when a pre-trip is done without its post-trip and config
		// forbids logging out that way.
		if (Vehicles.getInstance().isPreInspectionDone() && !Vehicles.getInstance().isPostInspectionDone()
				&& !hos.getAllowNoPostInspLogout())
		{
			if (!m_silentLogout)
				showErrorMessage(getString(R.string.shell_driver_logout_title), getString(R.string.logout_need_post_inspection),
						HOSGlobals.FORM_ID_LOGOUT_POST_INSP_REQ);
			// MobileAPI gets 5 in both modes; only an interactive logout shows the error.
			MobileAPI.getInstance().logoutStatus(5, "");
			return;
		}

		// When configured, the driver goes off duty (0) now, before the processor logs out.
		if (hos.getForceOffDutyOnLogout() && AvlProcessorThread.getInstance().getSelectedDutyStatus() != 0)
			AvlProcessorThread.getInstance().selectManualDutyStatus(0, DTDateTime.now());
		// The outcome comes back later through UiCallbacks.onLogout, not from this call.
		AvlProcessorThread.getInstance().logout();
	}

	/**
	 * The processor has stopped the HOS work: the logout event is written and the unsent events
	 * cleared before the session ends.
	 */
	private void onProcessorLogout()
	{
		// The logout event is written before the clearance screen starts.
		EventUtils.createLogoutEvent(TPMGlobals.getEventsLog(), DriverSessionState.getInstance().getDriverID());
		// m_silentLogout chooses the screen; both screens return through FORM_ID_CONFIRM_LOGOUT.
		startActivityForResult(new Intent(this, m_silentLogout ? HOSWaitActivity.class : HOSLogoutActivity.class),
				HOSGlobals.FORM_ID_CONFIRM_LOGOUT);
	}

	/**
	 * 0 ends the session and goes back to the shell; otherwise the HOS work goes on and MobileAPI
	 * gets the failure (4 cancelled, 6 events left unsent).
	 */
	private void finishLogout(int logoutResult)
	{
		if (logoutResult == 0)
		{
			// The logout record is saved before the processor changes state and MobileAPI is told.
			new LogoutData(DTDateTime.now(), TPMGlobals.getDriverID(), TPMGlobals.getDriverName()).save();
			// Puts the processor back in the shell state before the activity finishes.
			AvlProcessorThread.getInstance().setOperationalState(AvlProcessorThread.OPERATIONAL_STATE_SHELL);
			MobileAPI.getInstance().logoutStatus(0, "");
			finish();
		}
		else
		{
			// On failure, state processing resumes so the session goes on. For 6 the message
			// carries the count of unsent records, e.g. "count=12".
			AvlProcessorThread.getInstance().enableStateProcessing();
			MobileAPI.getInstance().logoutStatus(logoutResult, logoutResult == 6
					? String.format("count=%1$d", EventsStorage.getInstance().getRecordsCount(1)) : "");
		}
	}

	//-----------------------------------------------------------------------------
	// MobileAPI.iModuleApi, called on the MobileAPI thread

	@Override
	public void startLogout(final boolean show)
	{
		// show is true for MobileAPI's silent mode
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The dialog and the activity starts in the logout flow need the UI thread.
				startLogoutOnUi(show);
			}
		});
	}

	@Override
	public void startPreTripTractor(String address, int mode, int connectionType)
	{
		// MobileAPI starts skip the vehicle menu and use the given address, mode and connection
		// type.
		startInspection(InspectionActivity.VEHMODE_TRACTOR, false, address, true, mode, connectionType);
	}

	@Override
	public void startPreTripTrailer(String name, int mode)
	{
		startInspection(InspectionActivity.VEHMODE_TRAILER, false, name, true, mode, 0);
	}

	@Override
	public void startPostTripTractor(int mode)
	{
		// A post-trip tractor inspection has no name or address.
		startInspection(InspectionActivity.VEHMODE_TRACTOR, false, null, false, mode, 0);
	}

	@Override
	public void startPostTripTrailer(String name, int mode)
	{
		startInspection(InspectionActivity.VEHMODE_TRAILER, false, name, false, mode, 0);
	}

	@Override
	public void inspectionRestart(int mode)
	{
		// Unlike the other MobileAPI calls, this runs on the calling thread without being posted.
		Vehicles.getInstance().restartInspections(mode);
	}

	@Override
	public void startNewRemark(int eventID, String msg)
	{
		// HOSRemarkActivity reports the remark to MobileAPI itself.
		final Intent intent = new Intent(this, HOSRemarkActivity.class);
		intent.putExtra(HOSRemarkActivity.KEY_ID, eventID);
		intent.putExtra(HOSRemarkActivity.KEY_MSG, msg);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				startActivityForResult(intent, HOSGlobals.FORM_ID_CONFIRM_REMARK);
			}
		});
	}

	/**
	 * AvlProcessorThread calls these on its own thread; the screen follows on the UI thread.
	 */
	private class UiCallbacks extends Handler implements AvlProcessorThread.iUiCallbacks
	{
		/**
		 * Handler's no-argument constructor binds it to the creating thread's looper; UiCallbacks
		 * is created in onCreate on the UI thread, so every post lands there.
		 */
		public void onAvlReceived() { post(m_refresh); }
		public void onTick(long tick) { post(m_refresh); }
		public void onDutyStatusChanging(int newDutyStatus, boolean auto) { post(m_refresh); }
		public void onDutyStatusChanged(int newDutyStatus, boolean auto, DTDateTime timestamp) { post(m_refresh); }
		public void onManualMode(boolean manualModeOn) { post(m_refresh); }
		/**
		 * Manual locations and sent events change nothing on this screen.
		 */
		public void onManualLocation(DTDateTime timestamp, boolean auto) {}
		public void onEventsSent() {}

		public void onAutoLogout()
		{
			// Set on the processor thread without posting; onProcessorLogout reads it later on the
			// UI thread.
			m_silentLogout = true;
		}

		public void onLogout()
		{
			// Posted because the logout flow starts an activity, which needs the UI thread.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					onProcessorLogout();
				}
			});
		}
	}
}
