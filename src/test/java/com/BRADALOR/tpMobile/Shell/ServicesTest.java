/*
 * Starts the app and plays the system's part for its services. Each service the app asked to start
 * is taken from the shadow's queue in order, built and started, and kept so the cleanup can
 * destroy it. The tests check the keep-alive service's notification and wake lock and the restart
 * service's notification after the tick stops. They also check that exit stops both services in
 * order, and walk the diagnostics entries that a PIN typed at login opens.
 */
package com.BRADALOR.tpMobile.Shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.DiagnosticsActivity;
import com.BRADALOR.tpMobile.Common.Forms.KeyboardTestActivity;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.MainActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;
import com.BRADALOR.tpMobile.service.KeepAliveService;
import com.BRADALOR.tpMobile.service.RestartService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.TruckUnit;

/** The keep-alive and restart services, and the diagnostics screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTestBase {

	private final List<ServiceController<?>> m_services = new ArrayList<ServiceController<?>>();

	/** Runs the service the app asked to start, as the system would. */
	private <T extends Service> T runService(Class<T> cls) {
		// Started intents come off the queue in the order the app started them, so callers must
		// ask for the services in that order: keep-alive first, then restart.
		Intent intent = shadowOf(m_app).getNextStartedService();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// startCommand with no flags and start id 1, then the controller is kept for destruction.
		ServiceController<T> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		m_services.add(controller);
		return controller.get();
	}

	private static String notificationText(Service service) {
		Notification n = shadowOf(service).getLastForegroundNotification();
		// String.valueOf makes a missing text the string "null", so a comparison fails with a
		// readable value instead of a null pointer.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@After
	public void stopServices() {
		// The forced restart flag is global, so it is cleared before the next test can see it.
		TPMGlobals.setForceRestart(false);
		for (ServiceController<?> controller : m_services)
			controller.destroy();
	}

	@Test
	public void servicesRunAfterTheStart() {
		startApp();
		KeepAliveService keepAlive = runService(KeepAliveService.class);
		runService(RestartService.class);
		assertEquals(m_app.getString(R.string.app_started_msg), notificationText(keepAlive));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void restartsTheAppWhenTheTickStops() {
		startApp();
		// The keep-alive intent is taken off the queue unused so that the next one is the restart
		// service's.
		shadowOf(m_app).getNextStartedService();
		RestartService restart = runService(RestartService.class);
		// The app primes a five minute pause before the watchdog looks at the tick.
		SharedPreferences prefs = m_app.getSharedPreferences(RestartService.PREFERENCES_NAME, 0);
		// Zero overwrites whatever pause time the app stored, and the forced restart flag is set
		// right after.
		prefs.edit().putLong(RestartService.KEY_PAUSE_TIME_CHECK, 0).commit();
		TPMGlobals.setForceRestart(true);
		// Running the main looper's delayed tasks one second past TICK_TIMEOUT lets the watchdog
		// see the stopped tick and start MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RestartService.TICK_TIMEOUT + 1000));
		waitForNext(MainActivity.class);
		assertEquals(m_app.getString(R.string.app_restarted_msg), notificationText(restart));
		assertTrue(prefs.getBoolean(RestartService.KEY_IS_RESUMED, false));
	}

	@Test
	public void exitStopsBothServices() {
		startApp().exitApplication();
		idle();
		// Stops come off the queue in order: keep-alive first, then restart.
		assertEquals(KeepAliveService.class.getName(), shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
		assertEquals(RestartService.class.getName(), shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Clicks a row of the diagnostics menu and starts the DiagnosticsActivity it opens, one screen
	 * per entry.
	 */
	private DiagnosticsActivity entry(DiagnosticsActivity menu, String row) {
		clickRow(menu, row);
		waitForNext(DiagnosticsActivity.class);
		return startNext(DiagnosticsActivity.class);
	}

	@Test
	public void diagnosticsPinOpensTheEntries() {
		ShellActivity shell = startApp();
		clickRow(shell, shell.getString(R.string.option_driver_login));
		LoginActivity login = startNext(LoginActivity.class);
		((EditText) login.findViewById(R.id.text_edit)).setText("00222");
		// The code typed in the driver id field opens diagnostics instead of a login.
		login.findViewById(R.id.btn_ok).performClick();
		idle();
		DiagnosticsActivity menu = startNext(DiagnosticsActivity.class);

		String text = screenText(entry(menu, "5-System Log"));
		assertTrue(text, text.contains("tpMobile start"));
		text = screenText(entry(menu, "6-PING the server"));
		assertTrue(text, text.contains("SUCCESS"));
		// The ping entry sends exactly one request in TEST mode.
		assertEquals(1, m_server.byMode("TEST").size());

		TruckUnit.startDiscoveryResponder(m_app, new TruckUnit("00:A0:96:10:01:01", 101, "2.31"));
		DiagnosticsActivity bt = entry(menu, "10-Bluetooth discovery");
		waitFor(() -> screenText(bt).contains("Found in fleet: 1"), "discovery");
		// The responder is stopped once the count shows, before the unit's name is read from the
		// screen.
		TruckUnit.stopDiscoveryResponder();
		assertTrue(screenText(bt), screenText(bt).contains("Unit 101"));

		entry(menu, "42-Keyboard test");
		KeyboardTestActivity keys = startNext(KeyboardTestActivity.class);
		keys.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// KEYCODE_A is 29, the code the keyboard test screen prints for the key.
		assertTrue(screenText(keys), screenText(keys).contains("Code: 29"));
	}
}
