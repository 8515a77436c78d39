/*
 * Keeps mobile events as text records in three named stores: geotag for remarks waiting for a
 * location, to-send for pending upload, and sent. Events enter through addEvent or addGeoTagEvent,
 * serialized by EventsFactory. getFirstRecordToSend and getFirstRecordToGeoTag return the oldest
 * record of a store decoded into an EventsStorageRecord. moveRecordForSending and moveRecordToSent
 * pass a record along by rewriting its row under another store name with the same ID.
 * loadAllEvents rebuilds an EventsLog from the stored events, and the STORE_ constants are bit
 * flags that may be combined only where a method tests each bit.
 */
package com.BRADALOR.Common.MEvents.Storage;

import android.database.sqlite.SQLiteException;

import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Vector;

public class EventsStorage 
{
    /**
     * Store names passed to RecStoreUtils. Records already saved under a name can only be reached
     * through that same name.
     */
    public static final String SFN_TOGEOTAG = "HOSGeoTag";
    public static final String SFN_TOSEND = "HOSToSend";
    public static final String SFN_SENT = "HOSSent";
	//---------------------------------------------------------------------------------

	private boolean m_initDone;

	//---------------------------------------------------------------------------------

	public static final int STORE_TOSEND        = 1;
	/**
	 * Each flag is a distinct bit, so flags can be ORed together; for example STORE_TOSEND |
	 * STORE_SENT is 3.
	 */
	public static final int STORE_SENT          = 2;
	public static final int STORE_TOGEOTAG      = 4;

	//---------------------------------------------------------------------------------

    public boolean initialize()
    {
        // Only sets the flag and creates no stores, so calling it again has no further effect.
        if (!m_initDone)
        {
            try
            {
                m_initDone = true;
            }
            catch (Exception e)
            {
                SysLog.add(e, "EventsStorage initialize()");
            }
        }
        return (m_initDone);
    }

	//---------------------------------------------------------------------------------

    public String statString()
    {
        // Counts appear in the order geotag/to-send/sent, for example 0/3/12.
        return(getRecordsCount(STORE_TOGEOTAG) +
               "/" + getRecordsCount(STORE_TOSEND) +
               "/" + getRecordsCount(STORE_SENT));
    }

	//---------------------------------------------------------------------------------    

	private static EventsStorage m_instance = null;

	//---------------------------------------------------------------------------------

	private EventsStorage()
	{
		m_initDone = false;
	}

	//---------------------------------------------------------------------------------

	public synchronized static EventsStorage getInstance()
	{	
		// Created on first use under the class lock, so all callers share one instance.
		if (m_instance == null)
		{
			try
			{
				m_instance = new EventsStorage();				
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return m_instance;
	}

	//---------------------------------------------------------------------------------

	public Object clone()
	{
		// Cloning is refused so the single instance cannot be copied.
		throw new RuntimeException("Cloning not supported");
	}

    /**
     * Deletes each store whose bit is set and returns a report; with flags 3 the report is
     * |ToSend|OK|Sent|OK|done. A SQLiteException puts its message in place of OK and the remaining
     * stores are still tried, while any other exception goes to the caller.
     */
    public String clearStores(int storageFlags) throws Exception
    {
        StringBuffer sb = new StringBuffer();

        try
        {
        	if ((storageFlags & STORE_TOSEND) != 0)
			{
				sb.append("|");
				sb.append("ToSend");
				try
				{
                    RecStoreUtils.deleteRecordstore(SFN_TOSEND);
					sb.append("|");
					sb.append("OK");
				}
				catch (SQLiteException ex)
				{
					sb.append("|");
					sb.append(ex.getMessage());
				}
			}

        	if ((storageFlags & STORE_SENT) != 0)
			{
				sb.append("|");
				sb.append("Sent");
				try
				{
                    RecStoreUtils.deleteRecordstore(SFN_SENT);
					sb.append("|");
					sb.append("OK");
				}
				catch (SQLiteException ex)
				{
					sb.append("|");
					sb.append(ex.getMessage());
				}
			}

        	if ((storageFlags & STORE_TOGEOTAG) != 0)
			{
				sb.append("|");
				sb.append("GeoTag");
				try
				{
                    RecStoreUtils.deleteRecordstore(SFN_TOGEOTAG);
					sb.append("|");
					sb.append("OK");
				}
				catch (SQLiteException ex)
				{
					sb.append("|");
					sb.append(ex.getMessage());
				}
			}
        }
        finally
        {
            sb.append("|done");
        }

        return(sb.toString());
    }

	//---------------------------------------------------------------------------------

	public synchronized boolean addEvent(MobileEvent evt, boolean newEvent)
	{
		// newEvent true appends to the to-send store and false to the sent store. The result is
		// false when the append fails with a SQLiteException.
		boolean ret;

		// gather all event information in a readable string
		String str = EventsFactory.toStoreString(evt);

		if (newEvent)
			ret = addToSendRecord(str);
		else
			ret = addSentRecord(str);

		return(ret);
	}

	//---------------------------------------------------------------------------------

	public synchronized boolean addGeoTagEvent(MobileEvent evt)
	{
		boolean ret;

		// gather all event information in a readable string
		String str = EventsFactory.toStoreString(evt);
		// Records added here stay in the geotag store until processGeoTagEvents sets a location
		// and moves them to the to-send store.
		ret = addToGeoTagRecord(str);

		return(ret);
	}

	//---------------------------------------------------------------------------------

	public int getRecordsCount(int location)
	{
		// An unknown or combined flag gives a null store name, which is passed to RecStoreUtils as
		// it is.
		String storageName = getRecordstore(location);		
		int count = RecStoreUtils.getNumRecords(storageName);
		return(count);
	}


    /**
     * Parses the oldest to-send record as ID, then '|', then the serialized event; only the first
     * '|' splits, so "42|..." gives ID 42. Returns null for an empty store, a record with no '|',
     * or any exception such as a non-numeric ID, and sendPendingEvents ends its drain in each of
     * these cases.
     */
    public EventsStorageRecord getFirstRecordToSend()
    {
        EventsStorageRecord ret = null;

        String storageName = getRecordstore(STORE_TOSEND);
        if (storageName != null)
        {
            try
            {
                String oldestRecord = RecStoreUtils.getOldestTextRecord(storageName);
                if (!StrUtils.isEmpty(oldestRecord))
                {
                    int end = oldestRecord.indexOf("|");
                    if (end < 0)
                        ret = null;
                    else
                    {
                        int id =Integer.valueOf(oldestRecord.substring(0, end));
                        String value = oldestRecord.substring(end + 1);
                        ret = new EventsStorageRecord(id, value);
                    }
                }
            }
            catch (Exception e)
            {
                SysLog.add(e, "EventsStorageRecord");
            }
        }
        return (ret);
    }

    /**
     * Same parsing as getFirstRecordToSend, applied to the geotag store.
     */
    public EventsStorageRecord getFirstRecordToGeoTag()
    {
        EventsStorageRecord ret = null;

        String storageName = getRecordstore(STORE_TOGEOTAG);
        if (storageName != null)
        {
            try
            {
                String oldestRecord = RecStoreUtils.getOldestTextRecord(storageName);
                if (!StrUtils.isEmpty(oldestRecord))
                {
                    int end = oldestRecord.indexOf("|");
                    if (end < 0)
                        ret = null;
                    else
                    {
                        int id =Integer.valueOf(oldestRecord.substring(0, end));
                        String value = oldestRecord.substring(end + 1);
                        ret = new EventsStorageRecord(id, value);
                    }
                }
            }
            catch (Exception e)
            {
                SysLog.add(e, "EventsStorageRecord");
            }
        }
        return (ret);
    }

	//---------------------------------------------------------------------------------

	public boolean loadAllEvents(EventsLog log, int locations)
	{
		// Clears the log and refills it from the stores selected by the locations bits, sent
		// events before to-send ones. Sent events are added with the last addEvent argument false
		// and pending ones with it true. Returns true only when loading finishes without an
		// exception; processAllEvents runs either way.
		boolean ret = false;
		Vector<MobileEvent> eventList;

		if (log != null)
		{
			log.removeAll();

			initialize();

            try
            {
                // disable event processing in log, load all events from store
                // without processing them, and re-enable event processing at the end
                log.setProcessEventsOnAdd(false);

                if ((locations & STORE_SENT) != 0)
                {
                    eventList = getRecords(STORE_SENT);
                    if (eventList != null)
                    {
                        // Null entries, from records that did not decode to an event, are skipped.
                        for (MobileEvent event : eventList)
                        {
                            if (event != null)
                                log.addEvent(event, false, false);
                        }
                    }
                }

                if ((locations & STORE_TOSEND) != 0)
                {
                    eventList = getRecords(STORE_TOSEND);
                    if (eventList != null)
                    {
                        for (MobileEvent event : eventList)
                        {
                            if (event != null)
                                log.addEvent(event, false, true);
                        }
                    }
                }

                ret = true;
            }
            finally
            {
                // tell log to process the loaded events, then re-enable
                // event processing
                log.processAllEvents();
                log.setProcessEventsOnAdd(true);
            }
        }
		return (ret);
	}

    //---------------------------------------------------------------------------------

    public boolean moveRecordToSent(EventsStorageRecord rec)
    {
        // Updates the existing row instead of copying it. The row's storage name becomes the sent
        // store and its value is re-serialized from the record's event, so changes made to that
        // event are saved and the ID stays the same. Returns false for a null record or when the
        // update throws.
        boolean moved = false;

        if (rec == null)
            moved = false;
        else
        {
            String toStorage = getRecordstore(STORE_SENT);
            if (toStorage != null)
            {
                try
                {
                    int id = rec.getID();
                    String value = EventsFactory.toStoreString(rec.getEvent());
                    RecStoreUtils.updateRecordStorageNameAndValue(id, toStorage, value);
                    moved = true;
                }
                catch (Exception e)
                {
                    SysLog.add(e, "moveRecordToSent");
                }
            }
        }
        return(moved);
    }

    public boolean moveRecordForSending(EventsStorageRecord rec)
    {
        // Same as moveRecordToSent but targets the to-send store; processGeoTagEvents uses it to
        // pass remarks on.
        boolean moved = false;

        if (rec == null)
            moved = false;
        else
        {
            String toStorage = getRecordstore(STORE_TOSEND);
            if (toStorage != null)
            {
                try
                {
                    int id = rec.getID();
                    String value = EventsFactory.toStoreString(rec.getEvent());
                    RecStoreUtils.updateRecordStorageNameAndValue(id, toStorage, value);
                    moved = true;
                }
                catch (Exception e)
                {
                    SysLog.add(e, "moveRecordForSending");
                }
            }
        }
        return(moved);
    }

    //---------------------------------------------------------------------------------

    public String statString(EventsLog log)
    {
        // Like statString() but appends the log's event count, for example 0/3/12/15. An exception
        // returns the text built so far.
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(getRecordsCount(STORE_TOGEOTAG));
            sb.append("/");
            sb.append(getRecordsCount(STORE_TOSEND));
            sb.append("/");
            sb.append(getRecordsCount(STORE_SENT));
            if (log != null)
            {
                sb.append("/");
                sb.append(log.getCount());
            }
        }
        catch (Exception e)
        {
            SysLog.add(e, "EventsStorage.statString");
        }
        return(sb.toString());
    }

    //---------------------------------------------------------------------------------

	private String getRecordstore(int recordNum)
	{
		// Runs on every lookup, so the store is marked initialized before any record access.
		initialize();
		String ret;
		// Matches single flag values only. A combination such as 3 returns null, and callers then
		// skip that store.
		switch(recordNum)
		{
			case STORE_TOSEND:
				ret = SFN_TOSEND;
				break;
			case STORE_SENT:
				ret = SFN_SENT;
				break;
			case STORE_TOGEOTAG:
				ret = SFN_TOGEOTAG;
				break;
			default:
				ret = null;
				break;
		}
		return (ret);
	}

    //---------------------------------------------------------------------------------

	public Vector<MobileEvent> getRecords(int location)
	{
	    // Always returns a vector. It is empty when the flag is unknown, and if reading fails
	    // partway it keeps the events decoded so far.
	    Vector<MobileEvent> ret = new Vector<MobileEvent>();
	    String storageName = getRecordstore(location);

	    try
	    {
	        if (storageName != null)
            {
				//convert all the records to event objects

				Vector<String> recordList = RecStoreUtils.getAllSortedTextRecords(storageName, true);
				for (String record : recordList)
				{
					// Blank records are skipped, but a decoded event that is null is still added.
					if (!StrUtils.isEmpty(record))
					    ret.add(EventsFactory.fromStoreString(record));
				}
			}
        }
        catch (Exception e)
        {
            SysLog.add(e, "getRecords");
        }
		return(ret);
	}

    //---------------------------------------------------------------------------------
	
	private synchronized boolean addToSendRecord(String record)
	{
		// The three append helpers differ only in the target store. Only SQLiteException is
		// caught, so other exceptions reach the caller.
		boolean ret = false;
		try
		{
            String storageName = getRecordstore(STORE_TOSEND);
            if (storageName != null)
            {
                RecStoreUtils.appendToTextStorage(storageName, record);
                ret = true;
            }
        }
        catch (SQLiteException ex)
        {
            ex.printStackTrace();
        }
		return (ret);	
	}

	private synchronized boolean addSentRecord(String record)
	{
		boolean ret = false;
		try
		{
			String storageName = getRecordstore(STORE_SENT);
			if (storageName != null)
			{
                RecStoreUtils.appendToTextStorage(storageName, record);
                ret = true;
            }
        }
        catch (SQLiteException ex)
        {
            ex.printStackTrace();
        }
		return (ret);
	}

	private synchronized boolean addToGeoTagRecord(String record)
	{
		boolean ret = false;
		try
		{
            String storageName = getRecordstore(STORE_TOGEOTAG);
            if (storageName != null)
            {
                RecStoreUtils.appendToTextStorage(storageName, record);
                ret = true;
            }
        }
        catch (SQLiteException ex)
        {
            ex.printStackTrace();
        }
		return (ret);    
	}

    //---------------------------------------------------------------------------------
}
