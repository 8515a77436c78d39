/*
 * With the app's clock at 18:00, writes a drive from 09:00 to 12:00 today and opens the HOS log
 * from the reports submenu. It checks that the log is dated today and totals 3:00 of driving.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.HOS.Forms.View.HOSViewActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HOS log from the HOS menu's reports. */
@RunWith(RobolectricTestRunner.class)
public class HosLogReportTest extends HosTestBase {

	@Test
	public void logShowsTheDay() {
		// An app clock of 18:00 puts both status changes below in the past, so the drive is
		// complete when the log is drawn.
		loginAt(18);
		// driving 09:00 to 12:00 today
		DTDateTime today = DTDateTime.now().getDayStart();
		EventUtils.createDutyStatusEvent(TPMGlobals.getEventsLog(), 2, today.getDateOffsetByHours(9), false);
		EventUtils.createDutyStatusEvent(TPMGlobals.getEventsLog(), 0, today.getDateOffsetByHours(12), false);
		HOSViewActivity log = menu(HOSViewActivity.class, R.string.option_view_reports, R.string.hos_main_view_reports_hos_log);
		assertEquals("3:00", ((TextView) log.findViewById(R.id.hos_dr)).getText().toString());
		assertTrue(screenText(log).contains("HOS log " + today.toString("yyyy-MM-dd")));
	}
}
