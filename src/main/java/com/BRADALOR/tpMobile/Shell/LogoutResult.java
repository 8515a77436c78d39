/*
 * Holds the outcome code of a logout attempt together with the HttpTPMResults of the last send.
 * Both values are set once in the constructor and there are no setters. The integer constants are
 * the codes getLogoutResult is meant to be compared against.
 */
package com.BRADALOR.tpMobile.Shell;

import com.BRADALOR.Common.Http.HttpTPMResults;

/**
 * Wrapper for logout results
 */
public class LogoutResult{
    
    public  static final String             LOGOUT_RESULT                   = "LOGOUT_RESULT";
    public  static final String             BROADCAST_LOGOUT_ERROR    = "BROADCAST_LOGOUT_ERROR";
    
    /**
     * Six distinct codes from 0 to 5; the constructor does not check that the value passed is one
     * of them.
     */
    public  static final int                LOGOUT_SUCCESS                  = 0;
    public  static final int                LOGOUT_CANCELLED                = 1;
    public  static final int                LOGOUT_POST_INSP_REQ            = 2;
    public  static final int                LOGOUT_UNSENT_EVENTS            = 3;
    public  static final int                LOGOUT_IN_DRIVE                 = 4;
    public  static final int                LOGOUT_FAILED                   = 5;
    
    private                 int                 m_logoutResult;
    private                 HttpTPMResults  m_lastSendResult;

    public LogoutResult(int logoutResult, HttpTPMResults lastSendResult)
    {
        m_logoutResult   = logoutResult;
        m_lastSendResult = lastSendResult;
    }
    
    public int getLogoutResult()
    {
        return(m_logoutResult);
    }
    
    public HttpTPMResults getLastSendResult()
    {
        return(m_lastSendResult);
    }
    
}
