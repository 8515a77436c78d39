/*
 * Opens the logout screen from the driver link and answers no. It checks that the screen stays
 * open, the processor keeps its driver link state, and m_server gets no LOGOUT message.
 */
package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLogoutActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverLinkLogoutNoTest extends DriverLinkTestBase {

	@Test
	public void logoutWithNoKeepsTheScreen() {
		login();
		DriverLogoutActivity logout = open(R.string.option_logout, DriverLogoutActivity.class);
		logout.findViewById(R.id.btn_no).performClick();
		deliverResult(m_link, logout);
		// two seconds for the processor thread, which would act on a logout at once
		for (int i = 0; i < 40; i++)
			idle();
		// Absence cannot be polled for, so the fixed run of idle calls comes before these checks.
		assertFalse(m_link.isFinishing());
		assertEquals(AvlProcessorThread.OPERATIONAL_STATE_DRIVER_LINK, AvlProcessorThread.getInstance().getOperationalState());
		// The list stays empty only if no message of mode LOGOUT was sent.
		assertTrue(m_server.byMode("LOGOUT").isEmpty());
	}
}
