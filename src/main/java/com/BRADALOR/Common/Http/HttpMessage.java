/*
 * Holds the application name, module name and version as static state, and builds outgoing
 * MobileMessage objects stamped with the sender name and key from HttpSettings. initialize must
 * run before buildMessage, which otherwise throws. The setters change the stored values but do not
 * mark initialization as done.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.SysLog;

/**
 * Class with helper functions for building mobile messages
 */
public class HttpMessage
 {
  /**
   * Set only by initialize, and checked by buildMessage.
   */
  private static boolean m_initDone = false;

  private static String m_appName = "unk_app";
  private static String m_modName = "unk_mod";
  private static String m_appVersion = "0.0.0";

  //===============================================

  private HttpMessage()
   {
    m_initDone = false;
   }

  //===============================================

  public static void initialize(String appName, String appVersion)
   {
    m_appName = appName;
    m_appVersion = appVersion;

    m_initDone = true;
   }

  //===============================================

  public static MobileMessage buildMessage(int serviceID, int msgCode, int version, DTDateTime dt, String body)
   {
    // Calling setAppName or setAppVersion alone does not pass this check.
    if (!m_initDone)
     {
      throw new RuntimeException("MobileMessage not initialized");
     }

    MobileMessage message = new MobileMessage();

    try
     {
      // The message type is fixed to "EVT", and the sender name is prefixed with the literal
      // "12-".
      message.set("EVT", version, "12-" + HttpSettings.getSenderName(), HttpSettings.getSenderKey(), dt, serviceID, msgCode, body);
     }
    catch (Exception e)
     {
      // A failure while filling the message is only logged, and the message object is still
      // returned to the caller.
      SysLog.add(e, "buildMessage");
     }

    return message;
   }

  //===============================================

  public static String getAppName()
   {
    return m_appName;
   }

  //-----------------------------------------------

  public static void setAppName(String value)
   {
    m_appName = value;
   }

  //===============================================

  public static String getModName()
   {
    return m_modName;
   }

  //-----------------------------------------------

  public static void setModName(String value)
   {
    m_modName = value;
   }

  //===============================================

  public static String getAppVersion()
   {
    return m_appVersion;
   }

  //-----------------------------------------------

  public static void setAppVersion(String value)
   {
    m_appVersion = value;
   }

  //===============================================
 }
