/*
 * Logs driver 9057 in and records an accepted pre-trip inspection so that driving is allowed. It
 * then switches to driving and, two hours later on the app's clock, to on duty, checking that the
 * server saw each status and that the HOS screen's counters moved. From the 11, 14 and 70 hours
 * shown after login, two hours of driving leave 9:00, 12:00 and 68:00.
 */
package com.BRADALOR.tpMobile.HOS;

import static com.BRADALOR.tpMobile.HOS.HOSLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Duty status changes on the HOS screen. */
@RunWith(RobolectricTestRunner.class)
public class HOSDutyStatusTest extends AppTestBase {

	@Test
	public void drivingThenOnDutyFollowsTheRules() {
		HOSActivity hos = Flows.loginHos(this, "9057");
		// driving needs a pre-trip: recorded as the inspection screen records an accepted one (inspections issue)
		EventUtils.createInspectionEvent(TPMGlobals.getEventsLog(), DTDateTime.now(), 60, true, true, "00.A0.96.10.01.01",
				null, false, null, AvlProcessorThread.getInstance().getCurrentHOSRulesID(), "", 0, false, 2);

		hos.findViewById(R.id.dr_status).performClick();
		// The screen is only checked once the server has a duty status 2 message.
		waitForStatus("2");
		waitFor(() -> hos.findViewById(R.id.dr_status).isSelected() && text(hos, R.id.driver_time).equals("11:00"), "driving");

		// two hours of driving on the app's clock, then on duty
		Flows.setAppClock(TPMGlobals.getEventsLog().getCrrDutyStatusEvent().getTimestamp().getDateOffsetByHours(2));
		hos.findViewById(R.id.on_status).performClick();
		waitForStatus("3");
		waitFor(() -> text(hos, R.id.driver_time).equals("9:00"), "drive time left 9:00, not " + text(hos, R.id.driver_time));
		assertEquals("12:00", text(hos, R.id.onduty_time));
		assertEquals("68:00", text(hos, R.id.driver_day_time));
		assertTrue(hos.findViewById(R.id.on_status).isSelected());
	}

	private void waitForStatus(String ds) {
		// Passes once any duty status message with that ds value has reached the server, earlier
		// ones included.
		waitFor(() -> m_server.byEvent(25).stream().anyMatch(m -> ds.equals(m.get("ds"))), "duty status " + ds + " at the server");
	}
}
