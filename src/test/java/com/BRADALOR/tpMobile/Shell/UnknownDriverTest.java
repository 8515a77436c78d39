package com.BRADALOR.tpMobile.Shell;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7: a driver id the server does not know. */
@RunWith(RobolectricTestRunner.class)
public class UnknownDriverTest extends AppTestBase {

	@Test
	public void unknownDriverIsNotFound() {
		Flows.enterDriverId(this, startApp(), "1234");
		String message = waitForNext(MessageActivity.class).getStringExtra(MessageActivity.COMMON_MESSAGE_CONTENT);
		assertEquals(m_app.getString(R.string.http_tpm_error_user_not_found), message);
		assertEquals("1234", m_server.byCmd("DNAME").get(0).get("did"));
	}
}
