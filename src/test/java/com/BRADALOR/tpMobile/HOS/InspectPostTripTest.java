/*
 * Logs in to the truck and writes a pre-trip event straight into the events log. It then runs a
 * post-trip through the screens with two defects and the free text of the "other" defect. It
 * checks the defect count in the certification text and the second event-27 message that m_server
 * receives.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** A post-trip inspection with two defects, one of them "other" with its text. */
@RunWith(RobolectricTestRunner.class)
public class InspectPostTripTest extends HosTestBase {

	@Test
	public void postTripWithTwoDefectsIsSent() {
		loginInTruck();
		// the day's pre-trip
		EventUtils.createInspectionEvent(TPMGlobals.getEventsLog(), DTDateTime.now(), 60, true, true, UNIT_101, null,
				false, new Defects(), 0, "", 0, false, 2);
		// Unlike the pre-trip tests, no previous report is confirmed here before the defects
		// screen opens.
		InspectionActivity inspection = inspect("Post-trip inspection: tractor Unit 101");
		InspectionDefectsActivity defects = next(InspectionDefectsActivity.class);
		// listed by label
		assertEquals(defects.getString(R.string.inspection_hos_defects_option_air_compressor), defectLabel(defects, 0));
		ListView rows = (ListView) defects.findViewById(R.id.defect_list);
		// Rows are found by defect id, and 8 is clicked before 1; the message later lists them as
		// 8,1.
		rows.performItemClick(null, defectRow(defects, 8), 0);
		rows.performItemClick(null, defectRow(defects, 1), 0);
		defects.findViewById(R.id.btn_accept).performClick();
		// Accepting opens a text dialog, which is filled with the description of the other defect.
		AlertDialog other = (AlertDialog) Flows.waitForDialog();
		((ClearTextInputView) other.findViewById(R.id.clear_input_layout)).setText("Cracked step");
		other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper handle the dialog's click before the result is delivered.
		idle();
		deliverResult(inspection, defects);
		String certified = certify(inspection);
		assertTrue(certified, certified.contains(defects.getString(R.string.inspection_hos_certify_defective_count, 2)));

		// Two event-27 messages are expected: the seeded pre-trip's and this one. Index 1 is
		// therefore the post-trip.
		waitFor(() -> m_server.byEvent(27).size() == 2, "the post-trip");
		FleetMessage sent = m_server.byEvent(27).get(1);
		assertEquals("2", sent.get("type"));
		assertEquals("8,1", sent.get("def"));
		// The text is typed in mixed case and arrives upper-cased.
		assertEquals("CRACKED STEP", sent.get("other"));
	}
}
