// READY
package com.BRADALOR.tpMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.StartupData;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionCertifyActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.FleetServer;
import stubs.TruckUnit;

/**
 * Base of the job tests: the fleet server stand-in on a free port, the app pointed at it through
 * its own start-up record, and helpers that follow the app from screen to screen. Subclasses run
 * with @RunWith(RobolectricTestRunner.class).
 */
public abstract class AppTestBase {

	/**
	 * Default limit, in real milliseconds, for waitFor and waitForNext; TripStopsTest passes a
	 * longer one.
	 */
	protected static final long TIMEOUT_MS = 30000;

	protected Application m_app;
	protected FleetServer m_server;
	protected MainActivity m_main;
	/** The truck unit stand-in started by startInTruck, if any. */
	protected TruckUnit m_truck;
	/**
	 * Holds the controllers of activities built by startNext, so resume can drive their lifecycle;
	 * activities from launch or next are not in it, so resume cannot take them.
	 */
	private final Map<Activity, ActivityController<?>> m_controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		m_server = new FleetServer();
		// Port 0 lets the system pick a free port. seedStartup must run before any activity
		// starts, because MainActivity reads the record on launch.
		m_server.start(0);
		seedStartup(m_server);
	}

	@After
	public void stopServer() {
		if (m_truck != null)
			m_truck.stop();
		m_server.stop();
	}

	/**
	 * The start-up record MainActivity reads before its first ping: the stand-in's address added,
	 * the production one (the only entry of a fresh send list) removed.
	 */
	public static void seedStartup(FleetServer server) {
		// initializeHttp comes first, so getSendUrl below returns the fresh send list's entry.
		HttpSettings.initializeHttp();
		StartupData data = new StartupData();
		data.load();
		data.setUrlsToAdd(server.getBaseUrl() + "/RealtimeMessaging");
		data.setUrlsToRemove(HttpSettings.getSendUrl());
		data.save();
	}

	/** Launches MainActivity as the launcher does and follows the start until it opens the shell. */
	protected ShellActivity startApp() {
		launch();
		// waitForNext only peeks, so the shell's start is still queued when startNext takes it and
		// builds it.
		waitForNext(ShellActivity.class);
		return startNext(ShellActivity.class);
	}

	/**
	 * Starts the truck's unit stand-in (idling at Acme Yard) with the phone's Bluetooth
	 * set up, starts the app, picks the truck by its label from the shell's truck list and waits
	 * for its position.
	 */
	protected ShellActivity startInTruck(String address, long serial, String label) {
		TruckUnit.prepareRealBluetooth(m_app, "00:1A:7D:DA:71:13");
		m_truck = new TruckUnit(address, serial, "2.31").from(43.51594, -79.68708, 150000).idle(86400).start();
		ShellActivity shell = startApp();
		clickRow(shell, shell.getString(R.string.option_list_truck));
		ScanPickTractorActivity pick = next(ScanPickTractorActivity.class);
		clickRow(pick, label);
		// The pick's result is handed to the shell by hand. The wait below passes only once an AVL
		// position from the unit has reached TPMGlobals.
		deliverResult(shell, pick);
		waitFor(() -> TPMGlobals.getRecentAVLData() != null, "the truck's position");
		return shell;
	}

	/** Launches MainActivity as the launcher does. */
	protected MainActivity launch() {
		// setup() runs create, start and resume; the controller is not stored, so resume does not
		// apply to MainActivity.
		m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return m_main;
	}

	/** Hands a finished child's result to its parent (at once: MessageActivity resets it on pause). */
	public static void deliverResult(Activity parent, Activity child) {
		// The child's own starting intent tells Robolectric which request the result answers; idle
		// then lets the parent act on it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Runs the app until the activity it started last (Robolectric keeps them last first) is a cls. */
	protected Intent waitForNext(Class<? extends Activity> cls) {
		return waitForNext(cls, TIMEOUT_MS);
	}

	protected Intent waitForNext(Class<? extends Activity> cls, long timeoutMs) {
		waitFor(() -> {
			// Only the most recent start counts: an earlier start of cls that sits under a newer
			// start of another class does not satisfy the wait.
			Intent next = shadowOf(m_app).peekNextStartedActivity();
			return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
		}, cls.getSimpleName(), timeoutMs);
		return shadowOf(m_app).peekNextStartedActivity();
	}

	/** Takes the activity started last, checks its class, and builds and shows it. */
	protected <T extends Activity> T startNext(Class<T> cls) {
		// Unlike next, this takes the start without waiting, so it fails at once if nothing has
		// been started yet. Callers use it right after a click or after a waitForNext.
		Intent intent = shadowOf(m_app).getNextStartedActivity();
		if (intent == null)
			fail("no activity started, expected " + cls.getSimpleName());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		// Kept for resume; the map holds every activity built here until the test ends.
		m_controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Takes the activity started last without showing it; checks its class. */
	protected Intent skipNext(Class<? extends Activity> cls) {
		Intent intent = waitForNext(cls);
		// Consuming the start uncovers the one before it for the next waitForNext or startNext.
		shadowOf(m_app).getNextStartedActivity();
		return intent;
	}

	/** Pauses and resumes an activity built by startNext, as when a screen above it closes. */
	protected void resume(Activity activity) {
		m_controllers.get(activity).pause().resume();
		idle();
	}

	/**
	 * Runs the main looper, the app's clock following real time while its workers (AsyncTasks and
	 * threads doing real HTTP) run, until the condition holds; fails with what was awaited.
	 */
	public static void waitFor(BooleanSupplier condition, String what) {
		waitFor(condition, what, TIMEOUT_MS);
	}

	public static void waitFor(BooleanSupplier condition, String what, long timeoutMs) {
		// The deadline is real time, not the app's clock. The condition is tested before any idle,
		// so one that already holds returns without running the looper.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			idle();
		}
	}

	/** Runs the main looper for 50 ms of the app's clock and of real time. */
	public static void idle() {
		// idleFor moves the paused main looper's clock 50 ms and runs what falls due. parkNanos
		// then sleeps 50 ms of real time (50,000,000 ns), so that background threads, which the
		// looper does not run, make progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		LockSupport.parkNanos(50000000L);
	}

	/** The texts of the activity's visible text views and list rows ("> row"), one a line. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collectText(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** Clicks the first list row whose text starts with label. */
	public static void clickRow(Activity activity, String label) {
		if (!clickRow(activity.getWindow().getDecorView(), label))
			fail("no row " + label + " in\n" + screenText(activity));
		idle();
	}

	private static boolean clickRow(View view, String label) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++)
				if (String.valueOf(list.getItemAtPosition(i)).startsWith(label)) {
					// performItemClick needs a row view, so one is made from the adapter. The
					// ListView's own child views are never searched.
					list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
					return true;
				}
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (clickRow(((ViewGroup) view).getChildAt(i), label))
					return true;
		return false;
	}

	private static void collectText(View view, StringBuilder sb) {
		// Anything not VISIBLE (INVISIBLE or GONE) is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		// A ListView's rows come from its adapter items, not its child views, so rows off screen
		// are listed too and no row is listed twice.
		if (view instanceof ListView) {
			for (int i = 0; i < ((ListView) view).getCount(); i++)
				sb.append("> ").append(((ListView) view).getItemAtPosition(i)).append('\n');
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectText(((ViewGroup) view).getChildAt(i), sb);
	}

	/** Waits until the activity started last is of that class, forgets the others and shows it. */
	protected <T extends Activity> T next(Class<T> cls) {
		waitFor(() -> {
			Intent i = shadowOf(m_app).peekNextStartedActivity();
			return i != null && cls.getName().equals(i.getComponent().getClassName());
		}, cls.getSimpleName());
		Intent intent = shadowOf(m_app).getNextStartedActivity();
		// Clearing drops any other queued starts, so a later wait sees only what this screen
		// starts. The activity is built without keeping its controller.
		shadowOf(m_app).clearNextStartedActivities();
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Certifies the inspection, without notes, and returns what the certification showed. */
	protected String certify(InspectionActivity inspection) {
		String text = closeWith(inspection, InspectionCertifyActivity.class, R.id.btn_accept);
		// The dialog is answered only after closeWith has handed the result back, so it is
		// whichever dialog shows once the inspection screen has that result.
		answer(DialogInterface.BUTTON_NEGATIVE);
		return text;
	}

	/** Shows the screen of that class the parent opened, presses its button and hands the result back; returns what it showed. */
	protected String closeWith(Activity parent, Class<? extends Activity> cls, int button) {
		Activity screen = next(cls);
		// Read before the click, while the screen still shows its content.
		String text = screenText(screen);
		screen.findViewById(button).performClick();
		deliverResult(parent, screen);
		return text;
	}

	/** The label of a defects list row, as the list's adapter shows it. */
	protected static String defectLabel(InspectionDefectsActivity defects, int position) {
		ListView rows = (ListView) defects.findViewById(R.id.defect_list);
		View row = rows.getAdapter().getView(position, null, rows);
		// The adapter's row is either a bare TextView or a layout holding severity_text; the label
		// is read from whichever it is.
		return ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.severity_text))).getText().toString();
	}

	/** The position of the defects list row showing that defect. */
	protected static int defectRow(InspectionDefectsActivity defects, int defectId) {
		String label = DefectTypes.getTractorDefectLabelById(defectId);
		int position = 0;
		// The scan starts at row 0 and has no upper bound, so the defect must be on the list.
		while (!label.equals(defectLabel(defects, position)))
			position++;
		return position;
	}

	/** Answers the dialog showing with its button (DialogInterface.BUTTON_*). */
	protected static void answer(int button) {
		((AlertDialog) Flows.waitForDialog()).getButton(button).performClick();
		// idle lets the click's handler, and whatever it posts, run before the caller goes on.
		idle();
	}
}
