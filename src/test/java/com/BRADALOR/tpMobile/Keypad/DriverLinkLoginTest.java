/*
 * Logs keypad driver 4411 in from the shell. It checks the driver link title and that m_server
 * receives an event-22 message and an event-29 message, both carrying that driver id, the latter
 * with type 1.
 */
package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keypad driver logs in from the shell. */
@RunWith(RobolectricTestRunner.class)
public class DriverLinkLoginTest extends AppTestBase {

	@Test
	public void keypadDriverLogsInToTheDriverLink() {
		DriverLinkActivity link = Flows.loginKeypad(this, "4411");
		assertEquals(link.getString(R.string.driverlink_main_title), ((TextView) link.findViewById(R.id.shell_title_id)).getText().toString());
		// Both messages arrive asynchronously, so the test polls until each list holds at least
		// one.
		waitFor(() -> !m_server.byEvent(22).isEmpty() && !m_server.byEvent(29).isEmpty(), "the login and vehicle events");
		assertEquals("4411", m_server.byEvent(22).get(0).get("did"));
		assertEquals("4411", m_server.byEvent(29).get(0).get("did"));
		assertEquals("1", m_server.byEvent(29).get(0).get("type"));
	}
}
