/*
 * Logs in with an id the server lacks and checks the not-found message passed to MessageActivity
 * and the DNAME lookup. It then shows that the same login screen accepts a second id and makes a
 * second lookup.
 */
package com.BRADALOR.tpMobile.Shell;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A driver id the server does not know. */
@RunWith(RobolectricTestRunner.class)
public class UnknownDriverTest extends AppTestBase {

	@Test
	public void unknownDriverIsNotFound() {
		LoginActivity login = Flows.enterDriverId(this, startApp(), "1234");
		// The message is read from the intent's extra without starting the message screen.
		String message = waitForNext(MessageActivity.class).getStringExtra(MessageActivity.COMMON_MESSAGE_CONTENT);
		assertEquals(m_app.getString(R.string.http_tpm_error_user_not_found), message);
		assertEquals("1234", m_server.byCmd("DNAME").get(0).get("did"));

		// the login screen is back and takes another id
		((ClearTextInputView) login.findViewById(R.id.clear_input_layout)).setText("9057");
		login.findViewById(R.id.btn_ok).performClick();
		// The second lookup is awaited by count because it happens after the click returns.
		waitFor(() -> m_server.byCmd("DNAME").size() == 2, "the second lookup");
		assertEquals("9057", m_server.byCmd("DNAME").get(1).get("did"));
	}
}
