/*
 * Bound service that lets other processes send text commands through the IIPCCommunicator
 * interface and receive the reply as a string. A command is passed to the MobileAPI singleton only
 * once TPMGlobals reports it is initialized; otherwise a fixed refusal message is returned.
 */
package com.BRADALOR.tpMobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;

public class IPCCommunicator extends Service {

	private static final String TAG = "IPCCommunicator";

	private IBinder m_binder = new IIPCCommunicator.Stub() {

		@Override
		public String sendCommandToServer(String cmd) throws RemoteException {
			String ret = "";
			
			Log.v(TAG, "API command: " + cmd);

			if (TPMGlobals.isInitialized()) {

				MobileAPI mobile_api = MobileAPI.getInstance();
				
				if(mobile_api != null) {
					try {
						ret = mobile_api.executeCommand(cmd);
					} catch (Exception e) {
						// A failing command comes back to the caller as the exception's text
						// instead of an error across the binder.
						ret = e.toString();
					}
					
					Log.v(TAG, "API command response: " + ret);
				}
				else {
					ret = "Nobody's listening... No connection could be made because the target machine actively refused it.";
				}
					
			} else {
				ret = "Nobody's listening... No connection could be made because the target machine actively refused it.";
			}

			return ret;			
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

}
