/*
 * Helpers for the message tests: openMessages logs in once and walks from the HOS menu to the
 * message list. row and openMessage work on that list, close returns to it, and smsEvent waits for
 * the server to record an SMS event of a given type.
 */
package com.BRADALOR.tpMobile.Common.Message;

import android.widget.ListView;

import com.BRADALOR.tpMobile.AppTestBase;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Flows;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.R;

import java.util.Map;

/**
 * Driver 9057's messages, from the HOS screen. One test a class: a second login in the
 * same JVM would resume the first one's stored session.
 */
public abstract class MessagesTestBase extends AppTestBase {

	protected HOSActivity m_hos;
	protected ShortMessageActivity m_list;

	/** Logs 9057 in unless done, and opens Messages from the HOS menu. */
	protected ShortMessageActivity openMessages() {
		// Set by a first call or by a test that logs in itself; either way later calls reuse the
		// same HOS screen.
		if (m_hos == null)
			m_hos = Flows.loginHos(this, "9057");
		m_hos.findViewById(R.id.hos_title_bar).performClick();
		ListInfoActivity menu = startNext(ListInfoActivity.class);
		clickRow(menu, m_hos.getString(R.string.option_messages));
		// The menu's result goes back to the HOS screen, which then starts the message list that
		// startNext takes.
		deliverResult(m_hos, menu);
		m_list = startNext(ShortMessageActivity.class);
		return m_list;
	}

	/** The values of a row of the message list (MESSAGE_NAME, MESSAGE_NEW, ...). */
	protected Map<?, ?> row(int position) {
		return (Map<?, ?>) ((ListView) m_list.findViewById(R.id.hos_message_list)).getItemAtPosition(position);
	}

	/**
	 * The item click passes no row view; the position serves as the id too.
	 */
	protected ShortMessageViewActivity openMessage(int position) {
		((ListView) m_list.findViewById(R.id.hos_message_list)).performItemClick(null, position, position);
		return startNext(ShortMessageViewActivity.class);
	}

	/** Closes the message screen as the back key does, back to the refreshed list. */
	protected void close(ShortMessageViewActivity view) {
		view.finish();
		deliverResult(m_list, view);
	}

	/** The SMS event (33) of that type the stand-in got. */
	protected stubs.FleetMessage smsEvent(int type) {
		// Types are compared as strings, so "103" matches type 103; the first matching event is
		// returned.
		waitFor(() -> m_server.byEvent(33).stream().anyMatch(m -> m.get("type").equals("" + type)), "SMS event " + type);
		return m_server.byEvent(33).stream().filter(m -> m.get("type").equals("" + type)).findFirst().get();
	}
}
