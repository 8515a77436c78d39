/*
 * Holds the result of a driver-name lookup: the name, a numeric response code and an error
 * message. All three are set once in the constructor and can only be read after that.
 */
package com.BRADALOR.Common.Http;

public class RetrievedDriverName {

    private int m_responseCode;
    private String m_driverName;
    private String m_errorMessage;

    public RetrievedDriverName(String driverName, int responseCode, String errorMessage) {
        m_responseCode = responseCode;
        m_driverName = driverName;
        m_errorMessage = errorMessage;
    }

    public int getResponseCode() {
        return m_responseCode;
    }

    public String getDriverName() {
        return m_driverName;
    }
    
    public String getErrorMessage() {
        return m_errorMessage;
    }

}
