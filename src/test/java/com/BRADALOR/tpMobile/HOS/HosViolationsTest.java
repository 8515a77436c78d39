/*
 * With the app's clock at 18:00, writes 12 hours of driving today and runs an hours calculation.
 * It waits for the session's results to hold a violation, then checks that the violations report
 * names the rule and the 11-hour driving violation.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.HOS.Forms.HOSViolationsActivity;
import com.BRADALOR.tpMobile.HOS.Rules.HOSViolations;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The violations list from the HOS menu's reports. */
@RunWith(RobolectricTestRunner.class)
public class HosViolationsTest extends HosTestBase {

	@Test
	public void violationsShowTheLog() {
		loginAt(18);
		// 12 hours at the wheel today, 05:00 to 17:00
		DTDateTime today = DTDateTime.now().getDayStart();
		// Driving from 05:00 to 17:00 is 12 hours, one more than the 11 that the violation checked
		// below allows.
		EventUtils.createDutyStatusEvent(TPMGlobals.getEventsLog(), 2, today.getDateOffsetByHours(5), false);
		EventUtils.createDutyStatusEvent(TPMGlobals.getEventsLog(), 0, today.getDateOffsetByHours(17), false);
		// Runs the hours calculation so that the session's last results take in the two events
		// written above.
		AvlProcessorThread.getInstance().doHosCalculation();
		waitFor(() -> DriverSessionState.getInstance().getLastHOSResults().getViolations().hasViolations(), "a violation");
		HOSViolationsActivity violations = menu(HOSViolationsActivity.class, R.string.option_view_reports,
				R.string.hos_main_view_reports_hos_violations);
		String text = screenText(violations);
		assertTrue(text, text.contains("Rules: US 8 Day"));
		assertTrue(text, text.contains(HOSViolations.getViolationName(HOSViolations.VIOL_DRIVE_TIME_11H)));
	}
}
