/*
 * Holds the shared steps for keypad tests on the driver link screen. login starts the app and runs
 * answerManifest, which logs 4411 in and fills the manifest prompt with M-77; login then drops the
 * queued pre-trip. enterText and open step through screens that a parent launches, and m_link
 * keeps the driver link screen for the later calls.
 */
package com.BRADALOR.tpMobile.Keypad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.TextInputActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

/**
 * Keypad driver 4411 on the driver link screen. One test a class: a second login in the
 * same JVM would resume the first one's stored session.
 */
public abstract class DriverLinkTestBase extends AppTestBase {

	/**
	 * Set by answerManifest and null until a login step has run; open depends on it.
	 */
	protected DriverLinkActivity m_link;

	/** Logs 4411 in, answers the manifest asked at the start and leaves the pre-trip asked next unopened. */
	protected void login() {
		answerManifest(startApp());
		skipNext(InspectionActivity.class);
	}

	/** Logs 4411 in from the shell and answers the manifest asked at the start. */
	protected void answerManifest(ShellActivity shell) {
		m_link = Flows.loginKeypad(this, shell, "4411");
		// The input screen is returned so that its text can be checked.
		TextInputActivity input = enterText(m_link, "M-77");
		assertTrue(screenText(input).contains(input.getString(R.string.shipping_info_option_keypad_enter_manifest_no_title)));
	}

	/** Types the text into the input screen the parent opened, and confirms it. */
	protected TextInputActivity enterText(Activity parent, String text) {
		// Waits until the parent has asked for the input screen before starting it.
		waitForNext(TextInputActivity.class);
		TextInputActivity input = startNext(TextInputActivity.class);
		((ClearTextInputView) input.findViewById(R.id.input_layout)).setText(text);
		input.findViewById(R.id.btn_ok).performClick();
		// The result goes to the given parent, which is not always m_link.
		deliverResult(parent, input);
		return input;
	}

	/** Picks the driver link option with that label and shows the screen it opens. */
	protected <T extends Activity> T open(int label, Class<T> cls) {
		// The label is resolved through m_link, so a login step must have run first.
		clickRow(m_link, m_link.getString(label));
		return startNext(cls);
	}
}
