/*
 * Logs driver 9057 in and checks the confirmed name, that each setup command was sent for that
 * driver, the full hours on the HOS screen and the login event. It also holds the text helpers
 * that other HOS tests import.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The HOS driver logs in from the shell. */
@RunWith(RobolectricTestRunner.class)
public class HOSLoginTest extends AppTestBase {

	@Test
	public void hosDriverLogsInWithFullHours() {
		HOSActivity hos = Flows.loginHos(this, "9057");
		// the name the server gave, confirmed before the session steps
		assertEquals("Sam Rider", text(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.common_title_text)));
		// Each command must have been sent at least once, or get(size - 1) throws; only the latest
		// request of each command is checked.
		for (String cmd : new String[] { "DNAME", "MODULES", "DCOMPANY", "AUTHORITY", "DLOG", "TRIPS", "DSMS" })
			assertEquals(cmd, "9057", m_server.byCmd(cmd).get(m_server.byCmd(cmd).size() - 1).get("did"));
		// The hours fill in after login, so the wait for 11:00 comes before the other counters are
		// read.
		waitFor(() -> text(hos, R.id.driver_time).equals("11:00"), "the hours");
		assertEquals("Sam Rider", text(hos, R.id.hos_name));
		assertEquals("US 8 Day", text(hos, R.id.hos_title));
		assertEquals("14:00", text(hos, R.id.onduty_time));
		assertEquals("70:00", text(hos, R.id.driver_day_time));
		assertEquals("9057", m_server.byEvent(22).get(0).get("did"));
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
