/*
 * Robolectric tests for short-message flag handling, the merging of messages by id, the time
 * ordering of events and the round trip of an event through its store line.
 */
package com.BRADALOR.Common.MEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Short-message flags and log, event ordering and the event store line. */
@RunWith(RobolectricTestRunner.class)
public class EventsLogicTest
{
	/**
	 * A fixed timestamp used by every test; a server line's ct= value replaces it.
	 */
	private static final DTDateTime TS = new DTDateTime(2024, 3, 5, 9, 0, 0);

	@Test
	public void answeringKeepsReadFlag() {
		// The arguments are time, driver, message id 5, type, detail 0, flag 2 and text; the diag
		// string shows type 3.
		MEvSMS sms = new MEvSMS(TS, "D1", 5, MEvSMS.SMT_SRV_QST_YESNO, 0, 2, "Arrive?");
		assertTrue(sms.needsAnswer());
		assertEquals("(t:3 d:0 f:2 r?1 a?0)", sms.toDiagString());
		// Answering adds 4 to flag 2, giving 6, so the read mark r?1 is kept.
		sms.setAnswered(true);
		assertEquals("(t:3 d:0 f:6 r?1 a?1)", sms.toDiagString());
		assertEquals("did=D1;smid=5;type=3;detail=0;flag=6;text=Arrive?", sms.toString());
	}

	@Test
	public void serverMessageTakesCreationTimeAndMarksUnreadQuestion() {
		// ct= replaces TS as the timestamp, and flag=1 gives a message that needs read
		// confirmation and is still unread.
		MEvSMS sms = new MEvSMS(TS, "resp=0;smid=154553;type=3;flag=1;ct=2024-03-05 16:56:19;text=Arrive in time?", (byte)1);
		assertEquals(154553, sms.getSmID());
		assertTrue(sms.needsReadConfirmation());
		assertFalse(sms.isRead());
		assertEquals("2024-03-05 16:56:19", sms.getTimestamp().toString());
		// The label is the creation time as hours and minutes, the "*a" marker and then the text.
		assertEquals("16:56 *a Arrive in time?", sms.getLabel());
	}

	@Test
	public void messageWithKnownIdIsUpdatedInPlace() {
		SMSLog log = new SMSLog();
		log.addEvent(new MEvSMS(TS, "D1", 5, 1, 0, 0, "a"), true);
		// The same id 5 replaces the first message in place, so the count stays 1.
		log.addEvent(new MEvSMS(TS, "D1", 5, 1, 0, 0, "b"), true);
		assertEquals(1, log.getCount());
		assertEquals("b", ((MEvSMS)log.elementAt(0)).getText());
		// id 0 marks a message the server has not numbered: never merged
		log.addEvent(new MEvSMS(TS, "D1", 0, 1, 0, 0, "c"), true);
		log.addEvent(new MEvSMS(TS, "D1", 0, 1, 0, 0, "d"), true);
		// The two unnumbered messages are both added, giving 1 + 2 = 3.
		assertEquals(3, log.getCount());
	}

	@Test
	public void sameTimeEventGoesAfterExistingOnes() {
		EventsLog log = new EventsLog();
		// Hours 6, 7, 7, 8, 9 sit at indexes 0–4. A 7:00 event goes after both 7s at 3, 6:30 goes
		// at 1 and 5:00 at 0.
		int[] hours = {6, 7, 7, 8, 9};
		for (int h : hours)
			log.addEvent(new MEvDutyStatus(new DTDateTime(2024, 3, 4, h, 0, 0), "D1", 3, 0, 1), false, false);
		assertEquals(3, log.findInsertPos(new DTDateTime(2024, 3, 4, 7, 0, 0)));
		assertEquals(1, log.findInsertPos(new DTDateTime(2024, 3, 4, 6, 30, 0)));
		assertEquals(0, log.findInsertPos(new DTDateTime(2024, 3, 4, 5, 0, 0)));
	}

	@Test
	public void storedDistanceFixKeepsItsDriver() {
		MEvDistanceFix fix = new MEvDistanceFix(TS, "D1", MEvDistanceFix.DISTFIX_SYSTEM, 120.5f);
		fix.setStartOdometer(1000);
		// The restored event keeps its driver, fix and start odometer, and an EventsLog accepts
		// it.
		MobileEvent back = EventsFactory.fromStoreString(EventsFactory.toStoreString(fix));
		assertEquals("D1", back.getDriverID());
		assertEquals(120.5f, ((MEvDistanceFix)back).getFix(), 0);
		assertEquals(1000f, ((MEvDistanceFix)back).getStartOdometer(), 0);
		EventsLog log = new EventsLog();
		log.addEvent(back, false, false);
		assertEquals(1, log.getCount());
	}
}
