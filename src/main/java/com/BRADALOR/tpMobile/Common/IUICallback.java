package com.BRADALOR.tpMobile.Common;

/*
 * UI Call Back interface to refresh the UI
 */

public interface IUICallback {
    /**
     * Implementations redraw their UI when this is called.
     */
    public void refresh();
}
