/*
 * Puts the driver on duty, then logs out one hour later on the app's clock through the HOS menu
 * and the logout screen. It checks the server messages and the return to the shell. A second login
 * reads the log back: the hour on duty brings the weekly hours from 70:00 to 69:00, and the log
 * command has been sent twice, once for each login.
 */
package com.BRADALOR.tpMobile.HOS;

import static com.BRADALOR.tpMobile.HOS.HOSLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.HOS.Forms.HOSLogoutActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logout from the HOS screen, and the day's log back at the next login. */
@RunWith(RobolectricTestRunner.class)
public class HOSLogoutTest extends AppTestBase {

	@Test
	public void logoutThenLoginAgainBringsTheLogBack() {
		ShellActivity shell = startApp();
		HOSActivity hos = Flows.loginHos(this, shell, "9057");
		hos.findViewById(R.id.on_status).performClick();
		// Waiting here makes the on-duty message the first duty status message, so index 1 below
		// is the off-duty one sent at logout.
		waitFor(() -> !m_server.byEvent(25).isEmpty(), "on duty at the server");

		hos.findViewById(R.id.hos_title_bar).performClick();
		// The request is kept so the menu choice can be returned to the HOS screen.
		Intent request = waitForNext(ListInfoActivity.class);
		ListInfoActivity menu = startNext(ListInfoActivity.class);
		Flows.clickOption(menu, R.id.msg_list, hos.getString(R.string.option_logout));
		Flows.deliver(menu, hos, request);
		// an hour on duty on the app's clock, then the logout confirmed (off duty as it logs out)
		AlertDialog confirm = (AlertDialog) Flows.waitForDialog();
		Flows.setAppClock(TPMGlobals.getEventsLog().getCrrDutyStatusEvent().getTimestamp().getDateOffsetByHours(1));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// request is reused for the logout screen's start intent, which is needed to deliver that
		// screen's result.
		request = waitForNext(HOSLogoutActivity.class);
		HOSLogoutActivity logout = startNext(HOSLogoutActivity.class);
		logout.findViewById(R.id.btn_logout_confirm).performClick();
		// The logout screen finishes itself once the unsent events are cleared; delivering before
		// that would fail the isFinishing check in deliver.
		waitFor(logout::isFinishing, "the unsent events cleared");
		Flows.deliver(logout, hos, request);

		assertTrue(hos.isFinishing());
		assertEquals(AvlProcessorThread.OPERATIONAL_STATE_SHELL, AvlProcessorThread.getInstance().getOperationalState());
		assertEquals("9057", m_server.byEvent(23).get(0).get("did"));
		assertEquals("0", m_server.byEvent(25).get(1).get("ds"));
		assertFalse(m_server.byMode("LOGOUT").isEmpty());
		// The shell is resumed so that its option list can be read again.
		resume(shell);
		assertTrue(screenText(shell).contains(shell.getString(R.string.option_driver_login)));

		// The same shell is passed, so the second login starts from it.
		HOSActivity again = Flows.loginHos(this, shell, "9057");
		waitFor(() -> text(again, R.id.driver_day_time).equals("69:00"), "the hour on duty, from the log");
		assertEquals(2, m_server.byCmd("DLOG").size());
	}
}
