/*
 * Contract for selecting a duty status automatically or manually, reading back the selection and
 * its last change time, and setting a timestamp and AVL record to apply.
 */
package com.BRADALOR.tpMobile.HOS;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLData;

public interface iDSController
{
  void autoSelectDutyStatus(int dutyStatus, boolean honorTimeLimits);
  void manuallySelectDutyStatus(int dutyStatus, boolean honorTimeLimits);

  DTDateTime getLastDSChangeTimestamp();
  int getSelectedDutyStatus();

  void setDutyStatusTimestampToApply(DTDateTime timestamp);
  void setAVLRecordToApply(AVLData rec);
}
