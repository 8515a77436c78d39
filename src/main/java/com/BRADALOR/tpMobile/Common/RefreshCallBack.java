/*
 * Implements IUICallback by posting an invalidate of the wait view to the given Handler, so
 * refresh may be called from any thread while the redraw request runs on the handler's thread.
 */
package com.BRADALOR.tpMobile.Common;

import android.os.Handler;
import android.view.View;

public class RefreshCallBack
    implements IUICallback
{

    private Handler m_handler;
    private View m_waitView;

    public RefreshCallBack(Handler handler, View waitView)
    {
        m_handler = handler;
        m_waitView = waitView;
    }

    @Override
	public void refresh()
    {
        m_handler.post(new Runnable() {

            public void run()
            {
                m_waitView.invalidate();
            }
        });
    }

}
