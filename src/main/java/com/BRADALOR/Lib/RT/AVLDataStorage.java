/*
 * Keeps one process-wide, in-memory queue of AVLData records, backed by a text store named
 * SFN_AVL_DATA. addAVLRecord admits only records with a valid fix and, unless forced, at most one
 * per store interval. A consumer reads with getFirstRecord and removes with delFirstRecord, both
 * from the front. load turns each stored line back into a record, and save writes each record's
 * toString line and clears the dirty flags. Every access to the vector is synchronized on m_data,
 * and configure replaces the default capacity of 1024 and interval of 240 seconds.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

public class AVLDataStorage {
	public static final String SFN_AVL_DATA = "RTRealTime";

	private static final Vector<AVLData> m_data = new Vector<AVLData>(); // Must be synchronized().
	private static iFeedbackSink m_feedbackSink = null;
	/**
	 * Total seconds of the last record added, where 0 means none has been added yet; removing
	 * records does not reset it.
	 */
	private static long m_lastDateSeconds = 0;
	private static int m_maxRecords = 1024;
	private static volatile boolean m_addDirty = false;
	private static volatile boolean m_delDirty = false;
	private static int m_storeIntervalSecs = 240;
	private static volatile long m_sentRecordsCount = 0;

	public static void configure(iFeedbackSink feedbackSink, int maxRecords, int storeIntervalSecs) {
		m_feedbackSink = feedbackSink;
		m_maxRecords = maxRecords;
		m_storeIntervalSecs = storeIntervalSecs;
		// For example, 30 is replaced by 240, while 31 is kept.
		if (m_storeIntervalSecs <= 30) {
			// Invalid setting.
			m_storeIntervalSecs = 4 * 60; // 4 minutes by default.
		}
	}

	public static String statString() {
		// Produces queued/sent counts, for example "12/340".
		return new StringBuilder(
			String.valueOf(getCount()))
				.append("/")
				.append(m_sentRecordsCount)
				.toString();
	}

	private static void showMessage(String s) {
		if(m_feedbackSink != null) {
			String msg = "st:" + s;
			m_feedbackSink.onFeedback(1, msg, true, null);
		}
	}

	public static void load() {
		showMessage("AVL Load() start");
		try {
			int addedCount = 0;
			Vector<String> lines = RecStoreUtils.readTextStorage(SFN_AVL_DATA);
			if(lines != null && lines.size() > 0) {
				Enumeration<String> e = lines.elements();
				while(e.hasMoreElements()) {
					String text = e.nextElement();
					try {
						// Lines go through AVLData's string constructor and then straight to
						// doAddAVLRecord, so loading skips the fix and interval checks of
						// addAVLRecord.
						AVLData avl = new AVLData(text);
						if(avl.isParsedOk()) {
							synchronized(m_data) {
								// Loading appends to whatever is already queued and stops adding
								// at m_maxRecords.
								if(m_data.size() < m_maxRecords) {
									doAddAVLRecord(avl);
									addedCount++;
								}
							}
						}
					} catch (Exception e1) {
						SysLog.add(e1, "AVLStorage load() iterate");
					}
				}
			}
			// doAddAVLRecord set m_addDirty for each loaded line, so both flags are cleared
			// because memory now matches storage.
			m_delDirty = false;
			m_addDirty = false;
			if(addedCount > 0) {
				SysLog.add("Loaded " + addedCount + " old AVL records");
			}
		} catch (Exception e) {
			SysLog.add(e, "AVLStorage load()");
		}
		showMessage("AVL Load() proper end");
	}

	public static void save() {
		showMessage("Save() start");
		try {
			Vector<String> lines = new Vector<String>(getCount());
			synchronized(m_data) {
				Enumeration<AVLData> e = m_data.elements();
				while(e.hasMoreElements()) {
					AVLData pd = e.nextElement();
					lines.addElement(pd.toString());
				}
				// Flags are cleared inside the lock, before the write, so an add that arrives
				// during the write marks the store dirty again.
				m_delDirty = false;
				m_addDirty = false;
				showMessage("Save() proper end");
			}
			// The write happens outside the lock so adds are not blocked during storage I/O.
			// A failed write marks the store dirty again, so it is tried again.
			if (!RecStoreUtils.writeTextStorage(SFN_AVL_DATA, lines))
				m_addDirty = true;
		} catch (Exception e) {
			SysLog.add(e, "AVLStorage save()");
		}
	}

	public static int getCount() {
		synchronized(m_data) {
			return m_data.size();
		}
	}

	public static boolean isDirty() {
		return m_delDirty || m_addDirty;
	}

	public static void addAVLRecord(AVLData pd, boolean unconditionally) {
		synchronized(m_data) {
			try {
				if(pd != null) {
					// Records without a valid fix are dropped silently, even when unconditionally
					// is true.
					if(pd.hasValidGPS() && m_data.size() <= m_maxRecords) {
						boolean doAdd;

						// First time.
						if(m_lastDateSeconds == 0) {
							doAdd = true;
						}
						else {
							doAdd = false;
						}

						// Unconditionally add if needed.
						if(!doAdd) {
							if(unconditionally) {
								doAdd = true;
							}
							else {
								long thisDateSeconds = pd.getDateTime().getTotalSeconds();
								// With the last record at 1000 s and an interval of 240, a record
								// at 1240 is added and one at 1100 is not.
								if(thisDateSeconds - m_lastDateSeconds >= m_storeIntervalSecs) {
									doAdd = true;
								}
								else {
									doAdd = false;
								}
								if(!doAdd) {
									// For example, a record 50000 s older than the last one
									// passes, since 50000 >= 43200.
									if (m_lastDateSeconds - thisDateSeconds >= 12*60*60) {
										// Clock went back by half a day or more: accept the record.
										doAdd = true;
									}
									else {
										doAdd = false;
									}
								}
							}
						}

						if(doAdd) {
							doAddAVLRecord(pd);
						}
					}
				}
			} catch (Exception e) {
				SysLog.add(e, "AVLStorage addAVLRecord()");
			}
		}
	}

	/**
	 * The lock is re-entrant, so load and addAVLRecord can call this while they already hold it.
	 * Each add moves m_lastDateSeconds to this record's time, even when that time goes backwards.
	 */
	private static void doAddAVLRecord(AVLData pd) {
		synchronized(m_data) {
			if(pd != null) {
				m_addDirty = true;
				m_data.addElement(pd);
				m_lastDateSeconds = pd.getDateTime().getTotalSeconds();
			}
		}
	}

	/**
	 * Returns the stored object without removing it; delFirstRecord removes it separately.
	 */
	public static AVLData getFirstRecord() {
		AVLData ret;
		ret = null;

		synchronized(m_data) {
			if(m_data.size() > 0) {
				ret = m_data.elementAt(0);
			}
			return ret;
		}
	}

	public static void delFirstRecord() {
		synchronized (m_data) {
			// On an empty queue nothing happens and the dirty flag is left unchanged.
			if (m_data.size() > 0) {
				m_delDirty = true;
				m_data.removeElementAt(0);
			}

			return;
		}
	}

	public static long getSentRecordsCount() {
		return m_sentRecordsCount;
	}

	public static void incSentRecordsCount() {
		++m_sentRecordsCount;
	}
}
