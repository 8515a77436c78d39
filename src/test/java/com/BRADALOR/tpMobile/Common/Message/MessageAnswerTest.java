/*
 * Answers two of driver 9057's messages, one by picking Yes and one with typed text. It checks the
 * SMS events that reach the server: type 103 for the yes/no answer with detail 1, and type 105
 * carrying the text.
 */
package com.BRADALOR.tpMobile.Common.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FleetMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageAnswerTest extends MessagesTestBase {

	@Test
	public void yesNoAndFreeTextAnswersReachServer() {
		openMessages();
		ShortMessageViewActivity view = openMessage(1);
		ShortMessageAnswerActivity answer = startAnswer(view);
		clickRow(answer, "Yes");
		finishAnswer(view, answer);
		// Closing hands the list its result before the second message is opened from it.
		close(view);
		view = openMessage(2);
		answer = startAnswer(view);
		((ClearTextInputView) answer.findViewById(R.id.clear_input_layout)).setText("DELAY 20 MIN");
		finishAnswer(view, answer);
		FleetMessage yesNo = smsEvent(103);
		assertEquals("5002", yesNo.get("smid"));
		assertEquals("1", yesNo.get("detail"));
		FleetMessage text = smsEvent(105);
		assertEquals("5003", text.get("smid"));
		assertEquals("DELAY 20 MIN", text.get("text"));
	}

	private ShortMessageAnswerActivity startAnswer(ShortMessageViewActivity view) {
		// The answer screen is taken right after the click, without waiting for it.
		view.findViewById(R.id.btn_answer).performClick();
		return startNext(ShortMessageAnswerActivity.class);
	}

	/** OK on the answer screen: the message screen then shows it answered. */
	private void finishAnswer(ShortMessageViewActivity view, ShortMessageAnswerActivity answer) {
		answer.findViewById(R.id.btn_ok).performClick();
		deliverResult(view, answer);
		assertEquals(View.GONE, view.findViewById(R.id.btn_answer).getVisibility());
		assertTrue(screenText(view).contains(view.getString(R.string.hos_msssage_already_answered)));
	}
}
