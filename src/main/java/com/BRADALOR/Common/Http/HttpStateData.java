/*
 * Plain holder for four unsent-data counters that HttpState fills in, all starting at zero.
 */
package com.BRADALOR.Common.Http;

public class HttpStateData
 {
  /**
   * Each setter replaces its counter rather than adding to it.
   */
  private int m_unsentEvents;
  private int m_pendingEvents;
  private int m_unsentAPFiles;
  private int m_unsentAVLRecords;

  //===============================================

  public HttpStateData()
   {
    m_unsentEvents = 0;
    m_pendingEvents = 0;
    m_unsentAPFiles = 0;
    m_unsentAVLRecords = 0;
   }

  //===============================================

  public int getTotalUnsent()
   {
    // Sum of all four counters. For example, 2 unsent events, 0 pending, 1 AP file and 5 AVL
    // records give 8. No range check is done, so a negative counter lowers the total.
    return (m_unsentEvents + m_pendingEvents + m_unsentAPFiles + m_unsentAVLRecords);
   }

  //===============================================

  public void setUnsentEvents(int value)
   {
    m_unsentEvents = value;
   }

  //-----------------------------------------------

  public int getUnsentEvents()
   {
    return m_unsentEvents;
   }

  //===============================================

  public void setPendingEvents(int value)
   {
    m_pendingEvents = value;
   }

  //-----------------------------------------------

  public int getPendingEvents()
   {
    return m_pendingEvents;
   }

  //===============================================

  public void setUnsentAPFiles(int value)
   {
    m_unsentAPFiles = value;
   }

  //-----------------------------------------------

  public int getUnsentAPFiles()
   {
    return m_unsentAPFiles;
   }

  //===============================================

  public void setUnsentAVLRecords(int value)
   {
    m_unsentAVLRecords = value;
   }

  //-----------------------------------------------

  public int getUnsentAVLRecords()
   {
    return m_unsentAVLRecords;
   }

  //===============================================
 }
