package com.BRADALOR.Lib;

/***
 * This interface provides a way for the wait screen to be updated by other
 * classes conveniently
 *
 */
public interface iWaitScreen {
    /**
     * Lets other classes update the wait screen's header, message and title text.
     */
    void setHeader(String hdr);
    void setMessage(String msg);
    void setTitle(String title);
}
