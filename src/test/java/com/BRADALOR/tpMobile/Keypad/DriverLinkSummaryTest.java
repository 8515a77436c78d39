/*
 * Starts the app in Unit 102, logs keypad driver 4411 in and answers the manifest prompt. It then
 * runs the pre-trip asked at start with two defects. It checks the driver link screen's rows for
 * position, truck, driver, local time and odometer. Finally it opens the summary and looks in its
 * text for the driver, the manifest number and the inspection line with its defect count.
 */
package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkSummaryActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 4411 in Unit 102, locked from the shell's truck list. The driver link screen shows the
 * truck's rows as the shell does; the summary shows each inspected vehicle with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverLinkSummaryTest extends DriverLinkTestBase {

	@Test
	public void summaryShowsEachInspectionAndTheScreenTheTruck() {
		// The truck is chosen on the shell before login.
		answerManifest(startInTruck("00.A0.96.10.01.02", 102, "Unit 102 (BCD 234)/Company"));

		// the pre-trip asked at the start: Battery and Horn, safe to drive
		InspectionActivity inspection = next(InspectionActivity.class);
		clickRow(inspection, "Pre-trip inspection: tractor Unit 102");
		InspectionDefectsActivity defects = next(InspectionDefectsActivity.class);
		ListView rows = (ListView) defects.findViewById(R.id.defect_list);
		// Defects 3 and 21 are chosen by id; defectRow gives their row positions.
		rows.performItemClick(null, defectRow(defects, 3), 0);
		rows.performItemClick(null, defectRow(defects, 21), 0);
		defects.findViewById(R.id.btn_accept).performClick();
		// Confirms the dialog that accepting with defects raises.
		answer(DialogInterface.BUTTON_POSITIVE);
		deliverResult(inspection, defects);
		certify(inspection);
		// The finished inspection's result goes back to the driver link, which opened it.
		deliverResult(m_link, inspection);

		// The position row fills in asynchronously, so it is polled until it shows these
		// coordinates.
		waitFor(() -> row(R.id.shell_location_value_id).equals("43.51594, -79.68708"), "the position on the driver link screen");
		assertEquals(TPMGlobals.getLockedTractorLabel(true), row(R.id.shell_truck_value_id));
		assertTrue(row(R.id.shell_truck_value_id).contains("Unit 102"));
		assertEquals("Kim Keys", row(R.id.shell_driver_value_id));
		String none = m_link.getString(R.string.shell_value_defalut_txt);
		// Local time must be filled: neither the default text nor empty.
		assertTrue(!row(R.id.shell_localtime_value_id).equals(none) && !row(R.id.shell_localtime_value_id).isEmpty());
		// The odometer row must end with a space and the length unit symbol.
		assertTrue(row(R.id.shell_odometer_value_id), row(R.id.shell_odometer_value_id).endsWith(" " + TPMGlobals.getLenUnitSymbol()));

		String text = screenText(open(R.string.option_summary, DriverLinkSummaryActivity.class));
		// The expected line is the inspection label for Unit 102 followed by DIVIDER. The next
		// assertion appends the defects text with count 2.
		String inspected = m_link.getString(R.string.driverlink_summary_inspection, "Unit 102") + DriverLinkSummaryActivity.DIVIDER;
		assertTrue(text, text.contains("Kim Keys") && text.contains("M-77")
				&& text.contains(inspected + m_link.getString(R.string.driverlink_summary_defects, 2)));
	}

	/**
	 * Reads the text of a driver link row; an id missing from the screen fails here.
	 */
	private String row(int id) {
		return ((TextView) m_link.findViewById(id)).getText().toString();
	}
}
