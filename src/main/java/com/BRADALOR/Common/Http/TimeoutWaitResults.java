/*
 * Public mutable pair holding a send's results and whether the send finished. They start as null
 * and false.
 */
package com.BRADALOR.Common.Http;

public class TimeoutWaitResults {
    public HttpTPMResults Results = null;
    public boolean SendFinished = false;
}
