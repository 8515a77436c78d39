/*
 * Answers the Completed? detail of the 13:00 stop with No. It checks that the detail list then
 * shows "no" and that the server gets event 34 with did 9057, rid 300, task 10003, det 13 and val
 * 0.
 */
package com.BRADALOR.tpMobile.Common.Trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.TripSchedule.TripScheduleListActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

@RunWith(RobolectricTestRunner.class)
public class TripDetailTest extends TripsTestBase {

	@Test
	public void answerToAStopDetailIsSent() {
		pick(openSchedule(), "13:00 S:Check");
		pick(startNext(ListInfoActivity.class), "Completed?: --");
		TripScheduleListActivity picker = startNext(TripScheduleListActivity.class);
		clickRow(picker, "No");
		picker.findViewById(R.id.btn_ok).performClick();
		// The picker's result goes to the HOS screen, not to the detail list; a new detail list is
		// then taken showing the new value.
		deliverResult(m_hos, picker);
		assertTrue(screenText(startNext(ListInfoActivity.class)).contains("> Completed?: no\n"));
		waitFor(() -> !m_server.byEvent(34).isEmpty(), "trip detail event");
		FleetMessage answer = m_server.byEvent(34).get(0);
		assertEquals("9057 300 10003 13 0", String.join(" ", answer.get("did"), answer.get("rid"), answer.get("task"), answer.get("det"), answer.get("val")));
	}
}
