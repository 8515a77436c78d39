/*
 * Gives trip tests a logged-in HOS screen and a way to reach its trip schedule. openSchedule logs
 * in once, opens the HOS menu and picks the schedule row, and pick returns each list choice to the
 * HOS screen.
 */
package com.BRADALOR.tpMobile.Common.Trips;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.R;

/** Driver 9057's trip (route 300 of the stand-in's data) on the HOS screen's trip schedule. */
public abstract class TripsTestBase extends AppTestBase {

	protected HOSActivity m_hos;

	/** Logs the driver in unless done, and opens the trip schedule from the HOS menu. */
	protected ListInfoActivity openSchedule() {
		// m_hos stays set after the first call, so later calls reuse the session instead of
		// logging in again.
		if (m_hos == null)
			m_hos = Flows.loginHos(this, "9057");
		m_hos.findViewById(R.id.hos_title_bar).performClick();
		pick(startNext(ListInfoActivity.class), m_hos.getString(R.string.hos_option_trip_schedule));
		return startNext(ListInfoActivity.class);
	}

	/** Picks a row of a list screen and hands its result to the HOS screen. */
	protected void pick(ListInfoActivity list, String label) {
		clickRow(list, label);
		deliverResult(m_hos, list);
	}
}
