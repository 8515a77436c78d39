/*
 * Sets up the whole app the first time the shell is created and stays as its home screen while no
 * driver is logged in. onCreate loads AVL storage and starts the run monitor, the single processor
 * thread and the two services; exitApplication stops the same pieces. Every screen change goes
 * through refresh, which refills the info rows, the indicators and an option list whose contents
 * depend on the truck lock and on Config. Calls from MobileAPI and feedback from worker threads
 * arrive off the UI thread, so each one posts its work with runOnUiThread before it touches views
 * or starts activities.
 */
package com.BRADALOR.tpMobile.Shell.Forms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GeoUtils;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;
import com.BRADALOR.tpMobile.View.StatusView;
import com.BRADALOR.tpMobile.service.KeepAliveService;
import com.BRADALOR.tpMobile.service.RestartService;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen while no driver is logged in: truck, driver, time, location and odometer rows, the
 * five status indicators and the shell options. It starts the background threads and services,
 * serves MobileAPI's shell calls, and exits the app.
 */
public class ShellActivity extends BaseTPMobileActivity
	implements AdapterView.OnItemClickListener, iFeedbackSink, MobileAPI.iShellApi {

	/**
	 * These are item ids kept in each OptionListItem, not list positions; the choose, list and
	 * release options come and go, so the same position can hold different options.
	 */
	private static final int OPT_DRIVER_LOGIN	= 0;
	private static final int OPT_CHOOSE_TRUCK	= 1;
	private static final int OPT_LIST_TRUCK		= 2;
	private static final int OPT_RELEASE_TRUCK	= 3;
	private static final int OPT_CHANGE_LOCALE	= 4;
	private static final int OPT_ADVANCED		= 5;
	private static final int OPT_EXIT			= 6;

	/**
	 * onActivityResult tells results apart only by request code, so this value must not equal the
	 * login or exit request codes it also handles.
	 */
	private static final int REQUEST_PICK_TRUCK	= 0xF090;

	/**
	 * This is the adapter's backing list; refresh clears and refills it in place, and initView
	 * replaces both the list and the adapter.
	 */
	private List<OptionListItem> m_optList;
	private OptionListAdapter m_OptionListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		HttpMessage.setModName(getString(R.string.shell_mod_name));
		AVLDataStorage.load();
		TPMGlobals.registerShellActivity(this);
		setPid();
		// From here on MobileAPI may call the iShellApi methods on its own thread.
		MobileAPI.getInstance().attachShellApi(this);
		TPMGlobals.startRunMon(this);
		// The processor is a single Thread for the whole process, so it can be started only once.
		if (AvlProcessorThread.getInstance().getState() == Thread.State.NEW)
			AvlProcessorThread.getInstance().start();
		// This stays true until exitApplication sets it back to false.
		TPMGlobals.setInitialized(true);
		// exitApplication stops both of these services again.
		startService(new Intent(this, KeepAliveService.class));
		startService(new Intent(this, RestartService.class));
	}

	/**
	 * A language chosen in LocaleActivity shows once the layout is inflated again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (TPMobileApp.isLocaleDirty()) {
			// The flag is cleared before the layout is rebuilt, so a later resume does not inflate
			// it again.
			TPMobileApp.setLocaleDirty(false);
			initView();
		}
		// Runs on every resume, so returning from login, the truck picker or the advanced screen
		// shows the current state.
		refresh();
	}

	/**
	 * Back is ignored: the app is left only through the exit option and its code.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning without calling super means the default Back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code is ignored.
		switch (requestCode) {
			case LoginActivity.REQUEST_LOGIN:
				if (resultCode == LoginActivity.RESULT_EXIT)
					exitApplication();
				break;
			case ExitActivity.REQUEST_EXIT_APPLICATION:
				if (resultCode == RESULT_OK)
					exitApplication();
				break;
			case REQUEST_PICK_TRUCK:
				// A cancelled picker does not return the lock result, so the truck is only locked
				// when the picker returns the lock result together with an address.
				if (resultCode == ScanPickTractorActivity.RESULT_LOCK_BT_TRUCK_ADDRESS && data != null)
					startNewTruck(data.getStringExtra(ScanPickTractorActivity.KEY_BLUETOOTH_ADDRESS));
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A click past the current end of the list is ignored.
		if (position < m_optList.size()) {
			Intent intent;
			// The switch uses the item id because positions shift. For example, with manual
			// linking off and no locked truck, position 1 is the locale option.
			switch (m_optList.get(position).getItemId()) {
				case OPT_DRIVER_LOGIN:
					startLogin("", false);
					break;
				case OPT_CHOOSE_TRUCK:
				case OPT_LIST_TRUCK:
					intent = new Intent(this, ScanPickTractorActivity.class);
					// Both options open the same picker; only the mode differs, scanning for
					// choose and a direct list for list.
					intent.putExtra(ScanPickTractorActivity.KEY_MODE,
							m_optList.get(position).getItemId() == OPT_CHOOSE_TRUCK
									? ScanPickTractorActivity.MODE_SCAN_TRUCK
									: ScanPickTractorActivity.MODE_LIST_TRUCK_DIRECTLY);
					startActivityForResult(intent, REQUEST_PICK_TRUCK);
					break;
				case OPT_RELEASE_TRUCK:
					// Only the lock is cleared. The refresh then drops the release option, because
					// refresh adds it only while the truck is locked.
					TPMGlobals.getLinkedRT().setRTLockedInShell(false);
					TPMGlobals.setDirty(true);
					refresh();
					break;
				case OPT_CHANGE_LOCALE:
					startActivity(new Intent(this, LocaleActivity.class));
					break;
				case OPT_ADVANCED:
					intent = new Intent(this, AdvancedOptionActivity.class);
					intent.putExtra(AdvancedOptionActivity.KEY_MODE, AdvancedOptionActivity.MODE_SHELL);
					startActivity(intent);
					break;
				case OPT_EXIT:
					startActivityForResult(new Intent(this, ExitActivity.class),
							ExitActivity.REQUEST_EXIT_APPLICATION);
					break;
			}
		}
	}

	/**
	 * RunMon and its dispatch threads report here from their own threads.
	 */
	@Override
	public int onFeedback(int type, String msg, boolean success, Object data) {
		// refresh touches views, so it is posted to the UI thread; the result is always 0.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
		return 0;
	}

	/**
	 * The iShellApi calls come from MobileAPI on a binder thread; the shell's own options call them
	 * on the UI thread, where runOnUiThread runs the work at once.
	 */
	@Override
	public void startLogin(final String did, final boolean show) {
		// The shell's own login option calls this with an empty driver id and false.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ShellActivity.this, LoginActivity.class);
				intent.putExtra(LoginActivity.EXTRA_LOGIN_DRIVERID, did);
				intent.putExtra(LoginActivity.EXTRA_LOGIN_SILENT, show);
				startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
			}
		});
	}

	/**
	 * Locks the truck in the shell as a pre-trip inspection does and asks for its data at once.
	 */
	@Override
	public void startNewTruck(final String address) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The address, the lock and the info reset are all in place before the download is
				// requested. The refresh that follows shows the release option.
				TPMGlobals.getLinkedRT().setRTAddress(address);
				TPMGlobals.getLinkedRT().setRTLockedInShell(true);
				TPMGlobals.getLinkedRT().resetInfo();
				TPMGlobals.setDirty(true);
				TPMGlobals.downloadAVLDataNow();
				refresh();
			}
		});
	}

	/**
	 * The services are stopped as well; otherwise RestartService would start the app again once
	 * the processor's tick stops.
	 */
	@Override
	public void exitApplication() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TPMGlobals.setExitNormally(true);
				TPMGlobals.stopRunMon();
				AvlProcessorThread.getInstance().stopRunning();
				// After this, MobileAPI can no longer reach this activity while it is finishing.
				MobileAPI.getInstance().detachShellApi();
				TPMGlobals.setInitialized(false);
				stopService(new Intent(ShellActivity.this, KeepAliveService.class));
				stopService(new Intent(ShellActivity.this, RestartService.class));
				// This also closes the shell itself.
				BaseTPMobileActivity.finishAllActivities();
			}
		});
	}

	/**
	 * The annotation only lets the overscroll calls compile; the SDK check below keeps them from
	 * running on older platforms.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView() {
		setContentView(R.layout.shell);
		View overlay = findViewById(R.id.gradient_overlay);
		// The overlay is optional in the layout. Dithering its gradient background reduces visible
		// banding.
		if (overlay != null)
			overlay.getBackground().setDither(true);
		ListView optionList = (ListView) findViewById(R.id.shell_options_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			optionList.setOverscrollHeader(null);
			optionList.setOverscrollFooter(null);
		}
		// setContentView made a new ListView, so it gets a fresh list and adapter; refresh fills
		// them.
		m_optList = new ArrayList<OptionListItem>();
		m_OptionListAdapter = new OptionListAdapter(this,
													R.layout.shell_options_item,
													R.id.shell_options_item_title,
													m_optList);
		optionList.setAdapter(m_OptionListAdapter);
		optionList.setOnItemClickListener(this);
	}

	/**
	 * Rebuilds the rows, the indicators and the options, which depend on the truck lock and on the
	 * configuration the server last sent.
	 */
	private void refresh() {
		showRows(this);

		StatusView status = (StatusView) findViewById(R.id.shell_status_view);
		// The indicator ids are used as a contiguous range from NET to DL inclusive. Any state not
		// listed shows gray.
		for (int i = SystemState.INDICATOR_NET; i <= SystemState.INDICATOR_DL; i++) {
			int icon;
			switch (SystemState.getIndicatorState(i)) {
				case SystemState.SYSSTATE_ERR:		icon = R.drawable.icon_red; break;
				case SystemState.SYSSTATE_OK:		icon = R.drawable.icon_green; break;
				case SystemState.SYSSTATE_INUSE:	icon = R.drawable.icon_blue; break;
				case SystemState.SYSSTATE_WARN:		icon = R.drawable.icon_yellow; break;
				default:							icon = R.drawable.icon_gray; break;
			}
			status.setState(i, icon);
		}

		// Options keep a fixed order. With manual linking on and a locked truck there are 7; with
		// it off and no lock there are 4: login, locale, advanced and exit.
		m_optList.clear();
		m_optList.add(new OptionListItem(OPT_DRIVER_LOGIN, getString(R.string.option_driver_login)));
		if (Config.getInstance().Shell.isManualLinkingAvailable()) {
			m_optList.add(new OptionListItem(OPT_CHOOSE_TRUCK, getString(R.string.option_choose_truck)));
			m_optList.add(new OptionListItem(OPT_LIST_TRUCK, getString(R.string.option_list_truck)));
		}
		if (TPMGlobals.getLinkedRT().isRTLockedInShell())
			m_optList.add(new OptionListItem(OPT_RELEASE_TRUCK, getString(R.string.option_release_truck)));
		m_optList.add(new OptionListItem(OPT_CHANGE_LOCALE, getString(R.string.btn_change_locale)));
		m_optList.add(new OptionListItem(OPT_ADVANCED, getString(R.string.option_advanced)));
		m_optList.add(new OptionListItem(OPT_EXIT, getString(R.string.option_exit)));
		// The adapter is told only after the refill is complete.
		m_OptionListAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the truck, driver, local time, location and odometer rows of R.layout.shell; the driver
	 * link screen, which shows the same layout, fills them here too.
	 */
	public static void showRows(Activity screen) {
		// This is static and needs only an Activity whose layout has these ids. An empty label or
		// name shows the default text.
		String value = TPMGlobals.getLockedTractorLabel(true);
		((TextView) screen.findViewById(R.id.shell_truck_value_id)).setText(
				StrUtils.isEmpty(value) ? screen.getString(R.string.shell_value_defalut_txt) : value);
		value = TPMGlobals.getDriverName();
		((TextView) screen.findViewById(R.id.shell_driver_value_id)).setText(
				StrUtils.isEmpty(value) ? screen.getString(R.string.shell_value_defalut_txt) : value);
		((TextView) screen.findViewById(R.id.shell_localtime_value_id)).setText(
				TPMGlobals.toLocal(DTDateTime.now()).toString(TPMGlobals.DTF_DATETIME));

		// One record feeds both location and odometer. A missing record gives the init text for
		// both, and an odometer of 0 or less counts as unknown. With the km unit, 100 miles shows
		// as 160.9 followed by the unit symbol; otherwise it shows 100.0.
		AVLData avl = TPMGlobals.getLastAVLData();
		// Bluetooth save mode is checked first, so its text wins even over a valid GPS fix.
		if (TPMGlobals.isBluetoothSaveOn())
			value = screen.getString(R.string.shell_location_bt_save_on_value);
		else if (avl == null || !avl.hasValidGPS())
			value = screen.getString(R.string.shell_location_init_value);
		else
			value = String.format("%1$.5f, %2$.5f", avl.getLatitude(), avl.getLongitude());
		((TextView) screen.findViewById(R.id.shell_location_value_id)).setText(value);
		// The odometer comes in miles.
		if (avl == null || avl.getOdometer() <= 0)
			value = screen.getString(R.string.shell_odometer_init_value);
		else
			value = String.format("%1$.1f %2$s",
					TPMGlobals.isLenUnitKm() ? GeoUtils.milesToKm(avl.getOdometer()) : avl.getOdometer(),
					TPMGlobals.getLenUnitSymbol());
		((TextView) screen.findViewById(R.id.shell_odometer_value_id)).setText(value);
	}
}
