/*
 * Shows one entry of TPMGlobals.SmsLog, picked by the index the list screen passes, and keeps the
 * log in step with it. Opening an unread message marks it read, flags the log dirty and may log a
 * read confirmation. The answer button starts ShortMessageAnswerActivity with the same index.
 * showAnswerState sets the button and the answered label, both when the screen is created and when
 * the answer screen returns.
 */
package com.BRADALOR.tpMobile.Common.Message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

/**
 * Shows one message of the SMS log (extra MESSAGE_ID, its index in the log), marks it read and
 * opens the answer screen while a question waits for its answer.
 */
public class ShortMessageViewActivity extends BaseTPMobileActivity
{
	private static final int REQUEST_HOS_MESSAGE_ANSWER = 0xF032;

	/**
	 * Set in onCreate before the listener or showAnswerState can read it.
	 */
	private MEvSMS m_sms = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_message_view);

		// A missing extra falls back to index 0, the first entry of the log.
		final int index = getIntent().getIntExtra(ShortMessageActivity.MESSAGE_ID, 0);
		m_sms = (MEvSMS) TPMGlobals.SmsLog.elementAt(index);

		TextView timeTxt = (TextView) findViewById(R.id.hos_message_view_time);
		// The stored time is turned into local time before formatting; a message with no time
		// shows a fixed text.
		if (m_sms.getTimestamp() != null)
			timeTxt.setText(TPMGlobals.toLocal(m_sms.getTimestamp()).toString("yyyy-MM-dd HH:mm"));
		else
			timeTxt.setText(R.string.hos_message_missing_date);

		TextView contentTxt = (TextView) findViewById(R.id.hos_message_view_content);
		if (StrUtils.hasContent(m_sms.getText()))
			contentTxt.setText(m_sms.getText());
		else
			contentTxt.setText(R.string.hos_message_empty_message);

		// The read confirmation goes once, when the message is first opened.
		if (!m_sms.isRead())
		{
			m_sms.setRead(true);
			// The read flag lives in the shared log, so the log is flagged dirty after the change.
			TPMGlobals.SmsLog.setDirty(true);
			if (m_sms.needsReadConfirmation())
				EventUtils.createSMSEvent(TPMGlobals.getEventsLog(), null, m_sms.getSmID(), MEvSMS.SMT_DRV_READ_CONF, 0, 0, "");
		}

		findViewById(R.id.btn_answer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ShortMessageViewActivity.this, ShortMessageAnswerActivity.class);
				// The answer screen gets the log index rather than the SmID, so both screens
				// address the same entry.
				intent.putExtra("MESSAGE_DATA_SMS_ID", index);
				intent.putExtra("MESSAGE_DATA_SMS_TYPE", m_sms.getType());
				startActivityForResult(intent, REQUEST_HOS_MESSAGE_ANSWER);
			}
		});
		// Runs once the listener is set, so the first visibility matches the message's current
		// state.
		showAnswerState();

		View overlay = findViewById(R.id.gradient_overlay);
		// The overlay is optional in the layout, so it is dithered only if it exists.
		if (overlay != null)
			overlay.getBackground().setDither(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The answer screen marks the message answered itself.
		if (requestCode == REQUEST_HOS_MESSAGE_ANSWER)
			showAnswerState();
	}

	private void showAnswerState()
	{
		findViewById(R.id.btn_answer).setVisibility(m_sms.needsAnswer() && !m_sms.isAnswered() ? View.VISIBLE : View.GONE);
		findViewById(R.id.txt_answered).setVisibility(m_sms.isAnswered() ? View.VISIBLE : View.GONE);
	}
}
