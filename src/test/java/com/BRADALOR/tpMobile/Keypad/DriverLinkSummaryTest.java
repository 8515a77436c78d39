package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertTrue;

import com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkSummaryActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverLinkSummaryTest extends DriverLinkTestBase {

	@Test
	public void summaryShowsDriverAndManifest() {
		login();
		String text = screenText(open(R.string.option_summary, DriverLinkSummaryActivity.class));
		assertTrue(text, text.contains("Kim Keys") && text.contains("M-77")
				&& text.contains(m_link.getString(R.string.driverlink_summary_not_inspected)));
	}
}
