package com.BRADALOR.Lib;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;

/**
 * Shared flag object between a worker and a waiter; the fields are volatile so the waiter sees
 * the worker's updates, and the methods are not synchronized.
 */
public class ThreadWaitObject {

    private volatile boolean m_success = false;
    private volatile boolean m_threadCompleted = false;
    private volatile DTDateTime m_start = DTDateTime.now();
    private volatile DTDateTime m_end;

    public void setCompleted(){
        m_end = DTDateTime.now();
        m_threadCompleted = true;
    }

    public boolean isCompleted(){
        return m_threadCompleted;
    }

    public DTDateTime getStart(){
        return m_start;
    }

    public DTDateTime getEnd(){
        return m_end;
    }

    public DTTimeSpan getTimeSpan(){
        // Null until setCompleted() has been called.
        return (m_start != null && m_end != null ? new DTTimeSpan(m_end, m_start) : null);
    }

    public boolean isSuccess(){
        return m_success;
    }

    public void setSuccess(boolean value){
        m_success = value;
    }
}
