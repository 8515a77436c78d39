/*
 * Opens the driver log and the daily summary through the API and checks that each call is answered
 * only once its screen closes. The log is closed with finish and the summary with the back key.
 */
package com.BRADALOR.tpMobile.MobileAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.tpMobile.HOS.Forms.HOSDailySummaryActivity;
import com.BRADALOR.tpMobile.HOS.Forms.View.HOSViewActivity;
import com.BRADALOR.tpMobile.IpcTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log and the summary shown through the API, answered when they close. */
@RunWith(RobolectricTestRunner.class)
public class IpcViewTest extends IpcTestBase {

	@Test
	public void answersViewsWhenClosed() throws Exception {
		startApp();
		login("9057");
		Call call = new Call("cmd=viewlog");
		waitForNext(HOSViewActivity.class);
		HOSViewActivity log = startNext(HOSViewActivity.class);
		call.waiting();
		// The screen text is also the failure message, so a failed check shows what was on screen.
		assertTrue(screenText(log), screenText(log).contains("HOS log "));
		log.finish();
		assertEquals("resp=ack;text=Showed driver log", call.answer());

		call = new Call("cmd=viewsummary");
		waitForNext(HOSDailySummaryActivity.class);
		HOSDailySummaryActivity summary = startNext(HOSDailySummaryActivity.class);
		call.waiting();
		// The summary fills in after the screen starts, so the test polls for the driver line
		// instead of reading the text once.
		waitFor(() -> screenText(summary).contains("> Driver: Sam Rider"), "the summary");
		summary.onBackPressed();
		assertEquals("resp=ack;text=Showed summary", call.answer());
	}
}
