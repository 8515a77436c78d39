/*
 * Logs in, records manifest M100 and opens the driver daily summary through the reports submenu.
 * It checks the driver, the manifest and the distance the server supplied, and that the distance
 * request asked for today's date.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.HOS.Forms.HOSDailySummaryActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver's daily summary from the HOS menu's reports, with the server's distance fix. */
@RunWith(RobolectricTestRunner.class)
public class HosDailySummaryTest extends HosTestBase {

	@Test
	public void dailySummaryShowsTheDay() {
		login();
		EventUtils.createManifestEvent(TPMGlobals.getEventsLog(), "M100");
		HOSDailySummaryActivity summary = menu(HOSDailySummaryActivity.class, R.string.option_view_reports,
				R.string.hos_main_view_reports_driver_daily_summary);
		// The summary text arrives later, and lines starting with "> " appear only once it has
		// been filled in.
		waitFor(() -> screenText(summary).contains("> "), "the summary");
		String text = screenText(summary);
		assertTrue(text, text.contains("> Driver: Sam Rider\n"));
		assertTrue(text, text.contains("> Manifest: M100\n"));
		assertTrue(text, text.contains("> Distance today: 203.1 mi\n"));
		// The request date is the yyyy-MM-dd form of the app's current date.
		assertEquals(DTDateTime.now().toString("yyyy-MM-dd"), m_server.byCmd("DDF").get(0).get("dfd"));
	}
}
