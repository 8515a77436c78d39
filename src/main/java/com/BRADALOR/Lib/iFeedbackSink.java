/*
 * Callbacks receive a feedback type code, a message, a success flag and a data object, and return
 * an integer result code.
 */
package com.BRADALOR.Lib;

public interface iFeedbackSink
{
  int FR_SUCCESS = 0;
  int FR_ERROR = 1;

  int FT_UNK = 0;
  int FT_INF = 1;
  int FT_EXC = 2;
  int FT_ERR = 3;
  int FT_DBG = 4;
  int FT_WRN = 5;
  int FT_COM = 6;  //Communication / Peripheral
  int FT_PGS = 7;  //Progress

  int onFeedback(int fType, String sMsg, boolean bSuccess, Object oaData);
}
