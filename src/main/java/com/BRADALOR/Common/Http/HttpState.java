/*
 * Takes a snapshot of unsent data counts from the events, AP and AVL storages, and answers whether
 * anything is still waiting to be sent. Counts are read only in the constructor, so a new
 * HttpState is needed to see later changes.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLDataStorage;

public class HttpState
 {
  private HttpStateData m_data;

  //===============================================

  public HttpState()
   {
    m_data = new HttpStateData();

    refresh();
   }

  //===============================================

  private void refresh()
   {
    m_data.setUnsentEvents(0);
    m_data.setPendingEvents(0);
    m_data.setUnsentAPFiles(0);
    m_data.setUnsentAVLRecords(0);

    // Without an events log, unsent events stay at zero; pending events are zero in every case.
    if (TPMGlobals.getEventsLog() != null)
     {
      m_data.setUnsentEvents(EventsStorage.getInstance().getRecordsCount(1));
      m_data.setPendingEvents(0);
     }

    m_data.setUnsentAPFiles(APDataStorage.getCount(false));

    // A negative AVL send interval leaves unsent AVL records at zero, so they never count as
    // unsent data.
    if (Config.getInstance().RealTime.getAVLSendInterval() >= 0)
     {
      m_data.setUnsentAVLRecords(AVLDataStorage.getCount());
     }
   }

  //===============================================

  public boolean hasUnsentCriticalData()
   {
    // Only event counts make data critical; AP files and AVL records do not.
    return ((m_data.getUnsentEvents() > 0) ||
            (m_data.getPendingEvents() > 0));
   }

  //-----------------------------------------------

  public boolean hasUnsentData()
   {
    return ((hasUnsentCriticalData()) ||
            (m_data.getUnsentAPFiles() > 0) ||
            (m_data.getUnsentAVLRecords() > 0));
   }

  //===============================================

  public HttpStateData getHttpStateData()
   {
    // Returns the held object itself, so changes made through it alter this state's answers.
    return m_data;
   }

  //===============================================
 }
