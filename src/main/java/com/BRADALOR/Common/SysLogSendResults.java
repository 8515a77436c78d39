/*
 * Carries the outcome of SysLogUtils.sendSysLog: one of the ERROR_ codes below, plus an error
 * message that stays empty unless an exception was caught.
 */
package com.BRADALOR.Common;

public class SysLogSendResults
 {
  public static final int ERROR_SUCCESS = 0;
  public static final int ERROR_NOT_SAVED = 1;
  public static final int ERROR_EXCEPTION = 2;

  //===============================================

  private int m_result;
  private String m_errorMessage;

  //===============================================

  public SysLogSendResults(int defaultResult)
   {
    // This value remains the result unless setResult later changes it.
    m_result = defaultResult;
    m_errorMessage = "";
   }

  //===============================================

  public int getResult()
   {
    return m_result;
   }

  //-----------------------------------------------

  public void setResult(int value)
   {
    m_result = value;
   }

  //-----------------------------------------------

  public String getErrorMessage()
   {
    return m_errorMessage;
   }

  //-----------------------------------------------

  public void setErrorMessage(String value)
   {
    m_errorMessage = value;
   }

  //===============================================
 }
