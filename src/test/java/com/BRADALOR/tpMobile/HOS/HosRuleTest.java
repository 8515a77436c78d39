/*
 * Switches the rule to US 7 Day through the HOS options submenu and confirms it. It checks the
 * server's latest rule event and that the HOS screen's title shows the new rule.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.BRADALOR.tpMobile.HOS.Forms.HOSRuleActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** Switching the HOS rule from the HOS options. */
@RunWith(RobolectricTestRunner.class)
public class HosRuleTest extends HosTestBase {

	@Test
	public void switchedRuleIsSentAndCurrent() {
		login();
		HOSRuleActivity rules = menu(HOSRuleActivity.class, R.string.option_hos_options, R.string.option_switch_rules);
		clickRow(rules, "US 7 Day");
		rules.findViewById(R.id.btn_ok).performClick();
		deliverResult(m_hos, rules);
		waitFor(() -> m_server.byEvent(28).size() > 0, "the rules event");
		// The last rule event is taken, so only the newest one counts.
		FleetMessage sent = m_server.byEvent(28).get(m_server.byEvent(28).size() - 1);
		assertEquals("1", sent.get("rid"));
		assertEquals("0", sent.get("prv"));
		TextView title = (TextView) m_hos.findViewById(R.id.hos_title);
		// The title is polled because it changes only after the rule screen's result has been
		// handled.
		waitFor(() -> "US 7 Day".equals(title.getText().toString()), "the rule on the HOS screen");
	}
}
