/*
 * Records an inspection for Unit 101 and waits until the server has it. It then opens the
 * inspection summary from the reports submenu and checks the vehicle name and plate taken from the
 * server's vehicle details.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.HOS.Forms.HOSInspectSummaryActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inspection summary from the HOS menu's reports, with the server's vehicle details. */
@RunWith(RobolectricTestRunner.class)
public class HosInspectionSummaryTest extends HosTestBase {

	@Test
	public void inspectionSummaryShowsTheInspection() {
		login();
		EventUtils.createInspectionEvent(TPMGlobals.getEventsLog(), DTDateTime.now(), 60, true, true, UNIT_101, null,
				false, new Defects(), 0, "", 0, false, 2);
		// Waiting for exactly one such event keeps the summary from opening before the inspection
		// is sent.
		waitFor(() -> m_server.byEvent(27).size() == 1, "the inspection sent");
		HOSInspectSummaryActivity summary = menu(HOSInspectSummaryActivity.class, R.string.option_view_reports,
				R.string.hos_main_view_reports_inspection_summary);
		ExpandableListView list = (ExpandableListView) summary.findViewById(R.id.common_expand_list);
		waitFor(() -> list.getCount() == 1, "the inspection row");
		// The group is expanded so that its detail rows are on screen when the text is read.
		list.expandGroup(0);
		String text = screenText(summary);
		assertTrue(text, text.contains("> Pre-trip inspection\n> Vehicle: Unit 101\n"));
		assertTrue(text, text.contains("> Plate: ABC 123\n"));
		// The vehicle lookup is keyed by UNIT_101, sent as bdaddr.
		assertEquals(UNIT_101, m_server.byCmd("VEHICLE").get(0).get("bdaddr"));
	}
}
