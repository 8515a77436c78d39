/*
 * Sets the app's clock to 18:00 today, logs in, and writes duty changes for yesterday and today
 * plus a remark. It then calls viewlog from another thread and checks the log screen's day totals
 * for both days. The command's answer is read only after the screen is closed.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.Forms.View.HOSViewActivity;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HOS log screen opened by MobileAPI's viewlog command. */
@RunWith(RobolectricTestRunner.class)
public class HOSViewLogTest extends AppTestBase {

	@Test
	public void viewLogShowsTodayAndThePreviousDay() throws Exception {
		ShellActivity shell = startApp();
		// 18:00 today (the company's time is UTC), so the day's changes below have happened
		DTDateTime today = DTDateTime.now().getDayStart();
		// At 18:00 every change below, the latest at 14:00, lies in the past.
		Flows.setAppClock(today.getDateOffsetByHours(18));
		Flows.loginHos(this, shell, "9057");

		// yesterday ON 06-07, DR 07-11, ON 11-12; today SB 08-10, ON 10-11, DR 11-14, a remark at 11:00
		EventsLog log = TPMGlobals.getEventsLog();
		// Each pair is an hour offset from today's start and a status, paired as in the comment
		// above: 3 on duty, 2 driving, 0 off, 1 sleeper. For example, -18 is 06:00 yesterday.
		int[][] changes = { { -18, 3 }, { -17, 2 }, { -13, 3 }, { -12, 0 }, { 8, 1 }, { 10, 3 }, { 11, 2 }, { 14, 0 } };
		for (int[] change : changes)
			EventUtils.createDutyStatusEvent(log, change[1], today.getDateOffsetByHours(change[0]), false);
		EventUtils.createRemarkEvent_TypeDetail(today.getDateOffsetByHours(11), log, 3, 0, "Fuel stop");
		waitFor(() -> hasRemark(log), "the remark in the log");

		// The command runs on its own thread because its answer is read only after the log screen
		// closes, and meanwhile the test thread has to start and drive that screen.
		FutureTask<String> viewlog = new FutureTask<String>(() -> MobileAPI.getInstance().executeCommand("cmd=viewlog"));
		new Thread(viewlog).start();
		waitForNext(HOSViewActivity.class);
		HOSViewActivity view = startNext(HOSViewActivity.class);
		// Today's off-duty total is skipped. Sleeper 08-10 gives 2:00, driving 11-14 gives 3:00
		// and on duty 10-11 gives 1:00.
		assertTotals(view, null, "2:00", "3:00", "1:00");
		String text = screenText(view);
		assertTrue(text, text.contains("Fuel stop"));

		view.findViewById(R.id.btn_preday).performClick();
		// For yesterday, driving 07-11 gives 4:00, on duty 06-07 plus 11-12 gives 2:00, there is
		// no sleeper time, and off duty is 24 - 6 = 18:00.
		assertTotals(view, "18:00", "0:00", "4:00", "2:00");
		assertFalse(screenText(view).contains("Fuel stop"));

		view.onBackPressed();
		// The 5 second limit fails the test instead of hanging if the command never returns.
		assertEquals("resp=ack;text=Showed driver log", viewlog.get(5, TimeUnit.SECONDS));
	}

	private static boolean hasRemark(EventsLog log) {
		for (int i = 0; i < log.getCount(); i++)
			if (log.elementAt(i) instanceof MEvRemark)
				return true;
		return false;
	}

	private static void assertTotals(HOSViewActivity view, String off, String sleeper, String driving, String onDuty) {
		// Idling first lets the screen apply the day change before its totals are read; passing
		// null for off skips that check.
		idle();
		if (off != null)
			assertEquals(off, HOSLoginTest.text(view, R.id.hos_of));
		assertEquals(sleeper, HOSLoginTest.text(view, R.id.hos_sl));
		assertEquals(driving, HOSLoginTest.text(view, R.id.hos_dr));
		assertEquals(onDuty, HOSLoginTest.text(view, R.id.hos_on));
	}
}
