/*
 * Drives a pre-trip tractor inspection through the screens under a rule id swapped into the
 * FleetServer data, marks two defects with a severity each, and checks the fields of the event-27
 * message that m_server receives. The steps run in a fixed order: load the data, log in, confirm
 * the previous report, choose defects, accept, deliver the result, then certify. Only then does
 * the test poll the server. The two helpers find the severity popup's list and click a choice in
 * it.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;
import stubs.FleetServer;

/** A Canadian inspection (jurisdiction 1) with a major and a minor defect. */
@RunWith(RobolectricTestRunner.class)
public class InspectCanadaTest extends HosTestBase {

	@Test
	public void canadianInspectionSendsSeverities() throws Exception {
		// the driver's active rule is the Canadian one
		String data = new String(Files.readAllBytes(Paths.get(FleetServer.DATA_FILE)), "UTF-8");
		// String.replace leaves the data unchanged when the exact substring is absent, so this
		// swap depends on the data file's format.
		m_server.loadDataString(data.replace("module=HOS;ruid=0;", "module=HOS;ruid=5;"));
		loginInTruck();
		InspectionActivity inspection = inspect("Pre-trip inspection: tractor Unit 101");
		confirmPrevious(inspection);
		InspectionDefectsActivity defects = next(InspectionDefectsActivity.class);
		severity(defects, 92, 1); // tires: major
		severity(defects, 89, 2); // lamps and reflectors: minor
		defects.findViewById(R.id.btn_accept).performClick();
		// With defects chosen, accepting raises a dialog, which is answered with its positive
		// button before the result goes back to the inspection screen.
		answer(DialogInterface.BUTTON_POSITIVE);
		deliverResult(inspection, defects);
		certify(inspection);

		// Sending is asynchronous, so the test polls until exactly one event-27 message, which the
		// wait names the inspection, has arrived.
		waitFor(() -> m_server.byEvent(27).size() == 1, "the inspection");
		FleetMessage sent = m_server.byEvent(27).get(0);
		assertEquals("1", sent.get("jcod"));
		// Both lists are compared as whole comma-joined strings, so their order matters as well as
		// their content.
		assertEquals("89,92", sent.get("def"));
		assertEquals("1,2", sent.get("sev"));
	}

	/** The first list in a view tree. */
	private static ListView list(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		ListView found = null;
		// This is a depth-first search: the loop stops at the first child subtree that holds a
		// list, and a view that is not a group ends with null.
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = list(((ViewGroup) view).getChildAt(i));
		return found;
	}

	/** Chooses the defect's severity in its row's popup: 1 major, 2 minor. */
	private static void severity(InspectionDefectsActivity defects, int defectId, int choice) {
		ListView rows = (ListView) defects.findViewById(R.id.defect_list);
		// defectRow turns the defect id into a row position, the adapter builds that row afresh
		// (null convert view), and the spinner inside it is clicked.
		rows.getAdapter().getView(defectRow(defects, defectId), null, rows).findViewById(R.id.severity_spinner).performClick();
		idle();
		// If no fragment has this tag, the cast yields null and the next line fails with a
		// NullPointerException.
		DialogFragment popup = (DialogFragment) defects.getSupportFragmentManager().findFragmentByTag("SeveritySelection");
		// Position and id both take the choice value, for example 2 for minor.
		list(popup.getView()).performItemClick(null, choice, choice);
		idle();
	}
}
