/*
 * Pairs a stored record's ID with its event decoded by EventsFactory, so EventsStorage can move
 * that same row between stores.
 */
package com.BRADALOR.Common.MEvents.Storage;

import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.MobileEvent;

public class EventsStorageRecord
{
    private MobileEvent m_evt;
    private int  m_ID;

    public EventsStorageRecord()
    {
        // The default record has ID -1 and the event decoded from an empty string.
        this(-1, "");
    }

    public EventsStorageRecord(int id, String str)
    {
        m_ID = id;
        m_evt = EventsFactory.fromStoreString(str);
    }

    public EventsStorageRecord(int id, MobileEvent evt)
    {
        m_ID = id;
        m_evt = evt;
    }

    public int getID()
    {
        return(m_ID);
    }

    public MobileEvent getEvent()
    {
        return (m_evt);
    }
}
