/*
 * Builds one text report from every SysLog entry, followed by optional diagnostic sections. It
 * queues the report in APDataStorage as an AP data file rather than sending it directly. The
 * returned result tells only whether the file was queued.
 */
package com.BRADALOR.Common;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SysLogItem;

import java.util.Enumeration;
import java.util.Vector;

public class SysLogUtils
 {
  public static SysLogSendResults sendSysLog(boolean appendAppState,
                                             boolean appendAppSettings)
   {
    SysLogSendResults ret = new SysLogSendResults(SysLogSendResults.ERROR_SUCCESS);

    try
     {
      StringBuffer sb = new StringBuffer(500);

      int cnt = SysLog.size();
      for (int i = 0; i < cnt; i++)
       {
        SysLogItem itm = SysLog.elementAt(i);
        sb.append(itm.toString());
        sb.append("\n");
       }

      // Sections come in a fixed order: the log entries, then the last HTTP results when there are
      // any, then settings and state as requested.
      HttpTPMResults results = HttpTPMSend.LastHttpResults;
      if (results != null)
       {
        SysLogUtils.addToSysLogReport(sb, "Last HTTP results", results.getDiagStrings());
       }

      if (appendAppSettings)
       {
        SysLogUtils.addToSysLogReport(sb, "Application settings", TPMGlobals.getDiagAppSettings());
       }

      if (appendAppState)
       {
        SysLogUtils.addToSysLogReport(sb, "Application state", TPMGlobals.getDiagAppState());
       }

      // getBytes uses the platform's default charset.
      byte[] bytes = sb.toString().getBytes();

      // 11 = syslog data file type
      APDataFile file = new APDataFile(11, bytes, new DTDateTime());
      if (!APDataStorage.add(file))
       {
        ret.setResult(SysLogSendResults.ERROR_NOT_SAVED);
       }
     }
    catch (Exception ex)
     {
      // The stored message can be null when the exception carries none.
      ret.setResult(SysLogSendResults.ERROR_EXCEPTION);
      ret.setErrorMessage(ex.getMessage());
     }

    return ret;
   }

  //-----------------------------------------------

  private static void addToSysLogReport(StringBuffer sb, String header, Vector<String> lines)
   {
    // Each section is a blank line, its header, then one line per entry.
    sb.append("\n");
    sb.append(header);
    sb.append("\n");

    Enumeration<String> enu = lines.elements();
    while (enu.hasMoreElements())
     {
      String text = enu.nextElement();
      sb.append(text);
      sb.append("\n");
     }
   }

  //-----------------------------------------------

 }
