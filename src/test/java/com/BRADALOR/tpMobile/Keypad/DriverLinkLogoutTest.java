/*
 * Logs keypad driver 4411 in, answers the manifest prompt and skips the pre-trip that follows,
 * then logs out through the driver link options. It checks that the screen finishes, the processor
 * is back in its shell state, and m_server receives LOGOUT, an event-23 message with the driver id
 * and a second event-29 message of type 2.
 */
package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.TextInputActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkActivity;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLogoutActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logout from the driver link screen. */
@RunWith(RobolectricTestRunner.class)
public class DriverLinkLogoutTest extends AppTestBase {

	@Test
	public void keypadDriverLogsOut() {
		DriverLinkActivity link = Flows.loginKeypad(this, "4411");
		// the manifest asked at the start answered, the pre-trip that follows left unopened
		Intent request = waitForNext(TextInputActivity.class);
		TextInputActivity manifest = startNext(TextInputActivity.class);
		((ClearTextInputView) manifest.findViewById(R.id.input_layout)).setText("4471");
		manifest.findViewById(R.id.btn_ok).performClick();
		// Flows.deliver hands the input screen's result back to the driver link, together with the
		// intent that started that screen.
		Flows.deliver(manifest, link, request);
		skipNext(InspectionActivity.class);
		// The login's event-29 message must be in before logout, so the logout's message is the
		// one at index 1.
		waitFor(() -> !m_server.byEvent(29).isEmpty(), "the vehicle event of the login");

		Flows.clickOption(link, R.id.shell_options_list, link.getString(R.string.option_logout));
		request = waitForNext(DriverLogoutActivity.class);
		DriverLogoutActivity logout = startNext(DriverLogoutActivity.class);
		logout.findViewById(R.id.btn_yes).performClick();
		Flows.deliver(logout, link, request);
		// The driver link finishing marks the return to the shell.
		waitFor(link::isFinishing, "back on the shell");
		assertEquals(AvlProcessorThread.OPERATIONAL_STATE_SHELL, AvlProcessorThread.getInstance().getOperationalState());
		waitFor(() -> !m_server.byMode("LOGOUT").isEmpty() && !m_server.byEvent(23).isEmpty(), "the logout event and ping");
		assertEquals("4411", m_server.byEvent(23).get(0).get("did"));
		// Index 1 is the logout's event-29 message; the login's is at index 0.
		assertEquals("2", m_server.byEvent(29).get(1).get("type"));
	}
}
