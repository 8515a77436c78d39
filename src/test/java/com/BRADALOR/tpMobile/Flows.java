// READY
package com.BRADALOR.tpMobile;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionActivity;
import com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionSearchActivity;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkActivity;
import com.BRADALOR.tpMobile.Shell.Forms.SessionActivity;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Driver login flows shared by the job tests: from the shell's Driver login option through
 * LoginActivity and SessionActivity to the session screen.
 */
public final class Flows {

	/**
	 * The private constructor keeps this helper class from being instantiated.
	 */
	private Flows() {
	}

	/**
	 * Starts the app and logs the HOS driver in; the HOS screen's login authority is the first listed.
	 * Returns once the login event has reached the stand-in.
	 */
	public static HOSActivity loginHos(AppTestBase t, String did) {
		return loginHos(t, t.startApp(), did);
	}

	/**
	 * One test may log in more than once, so the login events are counted first; the final wait
	 * then needs a new one, not an earlier session's.
	 */
	public static HOSActivity loginHos(AppTestBase t, ShellActivity shell, String did) {
		int logins = t.m_server.byEvent(22).size();
		confirmDriver(t, shell, did);
		HOSActivity hos = startSession(t, HOSActivity.class);
		// The request intent is kept so that the authority result can be returned to the HOS
		// screen at the end.
		Intent request = t.waitForNext(AuthoritySelectionActivity.class);
		AuthoritySelectionActivity auth = t.startNext(AuthoritySelectionActivity.class);
		// With no authority picked before, the search screen opens over the recent list.
		Intent next = shadowOf(t.m_app).peekNextStartedActivity();
		// Peeking does not consume the intent, so startNext still finds it. In this branch the
		// first search result is picked and returned to the authority screen, which then returns
		// its own result.
		if (next != null && next.getComponent().getClassName().equals(AuthoritySelectionSearchActivity.class.getName())) {
			AuthoritySelectionSearchActivity search = t.startNext(AuthoritySelectionSearchActivity.class);
			clickOption(search, R.id.msg_list, 0);
			deliver(search, auth, next);
		} else
			clickOption(auth, R.id.msg_list, 0);
		// Both paths end with the authority screen finished, which deliver asserts.
		deliver(auth, hos, request);
		// The processor takes the session up on its next tick, setting the duty status from the
		// log: a status picked before that would be overwritten.
		AppTestBase.waitFor(() -> t.m_server.byEvent(22).size() > logins, "the login event");
		return hos;
	}

	/** Starts the app and logs the keypad driver in; the driver link screen's first questions stay open. */
	public static DriverLinkActivity loginKeypad(AppTestBase t, String did) {
		return loginKeypad(t, t.startApp(), did);
	}

	/**
	 * Unlike loginHos, this returns as soon as the driver link screen is started and does not wait
	 * for any server event.
	 */
	public static DriverLinkActivity loginKeypad(AppTestBase t, ShellActivity shell, String did) {
		confirmDriver(t, shell, did);
		return startSession(t, DriverLinkActivity.class);
	}

	/** The shell's Driver login option, the id typed and OK: returns the login screen looking the driver up. */
	public static LoginActivity enterDriverId(AppTestBase t, ShellActivity shell, String did) {
		// Fails the test if the shell's list has no Driver login row.
		clickOption(shell, R.id.shell_options_list, shell.getString(R.string.option_driver_login));
		LoginActivity login = t.startNext(LoginActivity.class);
		((ClearTextInputView) login.findViewById(R.id.clear_input_layout)).setText(did);
		login.findViewById(R.id.btn_ok).performClick();
		return login;
	}

	/** Logs the driver in up to the name's confirmation, and confirms it. */
	private static void confirmDriver(AppTestBase t, ShellActivity shell, String did) {
		enterDriverId(t, shell, did);
		// The cast assumes the name confirmation is an AlertDialog; its positive button accepts
		// the name.
		AlertDialog dialog = (AlertDialog) waitForDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The SessionActivity started here is discarded, because callers only need the screen that
		// starts after it.
		startSession(t, SessionActivity.class);
	}

	/**
	 * Waits for the activity's start request, then starts it and returns the instance. The Intent
	 * from waitForNext is dropped, so a caller that must deliver a result calls waitForNext
	 * itself, as loginHos does for the authority screen.
	 */
	private static <T extends Activity> T startSession(AppTestBase t, Class<T> cls) {
		t.waitForNext(cls);
		return t.startNext(cls);
	}

	/** Moves the app's clock (the correction DTDateTime adds to the device time) so that it reads that time now. */
	public static void setAppClock(DTDateTime time) {
		// nowOnMobile is read at call time, so the correction is worked out against the device
		// time at that moment. For example, a target two hours past the current status event makes
		// the app read two hours later.
		DTDateTime.setCorrectionFix(time, DTDateTime.nowOnMobile(), DTDateTime.ADJUST_CLOCK_SERVER);
	}

	/** Waits for a dialog to show and returns it. */
	public static Dialog waitForDialog() {
		// Polls until the latest dialog exists and is showing, so a dialog that was shown and
		// dismissed earlier does not satisfy it.
		AppTestBase.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "a dialog");
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the row with that label in the activity's option list. */
	public static void clickOption(Activity activity, int listId, String label) {
		// Every item must be an OptionListItem or the cast throws. If labels repeat, the first
		// match wins.
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++)
			if (label.equals(((OptionListItem) list.getItemAtPosition(i)).getLabel())) {
				clickOption(activity, listId, i);
				return;
			}
		fail("no option " + label);
	}

	public static void clickOption(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// No row view is passed, so the click listener receives null for its view. idle then lets
		// the work the click queued run before the caller looks at the screen.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		AppTestBase.idle();
	}

	/** Hands a finished child's result to the parent that started it with that request, as Android would. */
	public static <T extends Activity> T deliver(Activity child, T parent, Intent request) {
		// A child that is still open has no final result, so the test fails rather than delivering
		// a stale result code.
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		// The request must be the intent the parent used to start the child, so that receiveResult
		// can match it to the parent's request.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppTestBase.idle();
		return parent;
	}
}
