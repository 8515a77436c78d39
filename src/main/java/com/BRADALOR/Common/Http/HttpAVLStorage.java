/*
 * Uploads queued AVL records one at a time, first record first, through HttpTPMSend.sendAVLRecord.
 * Each record the server accepts, or refuses with a code that isErrorRejectable accepts, is
 * deleted and counted as sent. Any other response stops the loop, so the remaining records stay
 * queued for a later call.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

public class HttpAVLStorage
 {
  public static boolean uploadAVLStorage(HttpTPMResults results, boolean isDemo)
   {
    boolean ok = true;

    try
     {
      boolean canContinue = true;
      HttpTPMResults respResults = new HttpTPMResults();

      while (canContinue && (AVLDataStorage.getCount() > 0))
       {
        AVLData avl = AVLDataStorage.getFirstRecord();

        // Custom AVL data is attached only to the last record left in storage.
        if ((AVLDataStorage.getCount() == 1) && (!StrUtils.isEmpty(BTConfig.getCustomAVLData())))
         {
          avl.setCustomData(BTConfig.getCustomAVLData());
         }

        int resp = HttpTPMSend.sendAVLRecord(respResults, avl, isDemo);

        if (results != null)
         {
          // The caller's results end up holding the response to the last record sent.
          results.copyFrom(respResults);
         }

        if ((resp == HttpTPMErrors.ERR_SUCCESS) || (HttpTPMErrors.isErrorRejectable(resp)))
         {
          AVLDataStorage.delFirstRecord();
          AVLDataStorage.incSentRecordsCount();
         }
        else
         {
          // For example ERR_SYSTEM_BUSY (18) is not rejectable, so the record stays queued and
          // sending stops here.
          canContinue = false;
         }
       }
     }
    catch (Exception e)
     {
      SysLog.add(e, "uploadAVLStorage");
     }

    // Even after a logged exception, the result is true only when the storage is empty.
    ok = (AVLDataStorage.getCount() > 0) ? false : ok;

    return ok;
   }

  //===============================================
 }
