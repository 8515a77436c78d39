/*
 * Enters an odometer reading from the HOS menu and checks that the server got it both as an
 * odometer value and as a remark text.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.HOS.Forms.HOSOdometerActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** An odometer value entered from the HOS menu. */
@RunWith(RobolectricTestRunner.class)
public class HosOdometerTest extends HosTestBase {

	@Test
	public void odometerIsLoggedAndSent() {
		login();
		HOSOdometerActivity odometer = menu(HOSOdometerActivity.class, R.string.option_enter_odometer);
		((ClearTextInputView) odometer.findViewById(R.id.input_layout)).setText("150123.4");
		odometer.findViewById(R.id.btn_ok).performClick();
		// The remark is awaited first. The odometer value is then read from the last message of
		// its kind, so only the newest one counts.
		waitFor(() -> !m_server.byEvent(27).isEmpty(), "the odometer remark");
		FleetMessage odo = m_server.byEvent(24).get(m_server.byEvent(24).size() - 1);
		assertEquals("150123.4", odo.get("odom"));
		assertEquals("Odometer entry: 150123.4", m_server.byEvent(27).get(0).get("text"));
	}
}
