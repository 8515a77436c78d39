/*
 * Opens the authority screen from the HOS menu, searches and picks a named authority, and returns
 * the choice through both screens. It then checks that the server got a second authority event
 * carrying that authority's id and name.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionActivity;
import com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionSearchActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

/** Another authority selected from the HOS menu. */
@RunWith(RobolectricTestRunner.class)
public class HosAuthorityTest extends HosTestBase {

	@Test
	public void selectedAuthorityIsSent() {
		login();
		AuthoritySelectionActivity authority = menu(AuthoritySelectionActivity.class, R.string.option_select_authority);
		authority.findViewById(R.id.msg_btn).performClick();
		AuthoritySelectionSearchActivity search = next(AuthoritySelectionSearchActivity.class);
		clickRow(search, "Costco");
		deliverResult(authority, search);
		deliverResult(m_hos, authority);
		// Two authority events are expected, the earlier one sent before this selection, so index
		// 1 holds this test's choice.
		waitFor(() -> m_server.byEvent(38).size() == 2, "the authority event");
		FleetMessage sent = m_server.byEvent(38).get(1);
		assertEquals("2", sent.get("auid"));
		assertEquals("Costco Wholesale", sent.get("audn"));
	}
}
