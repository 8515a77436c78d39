/*
 * Bound service that exposes the shared text storage to other processes through ISharedAVLService.
 * getAVL reads every stored value and returns one of them, and getLastAVL is getAVL with
 * "mode=last".
 */
package com.BRADALOR.tpMobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.BRADALOR.Lib.Utils.SharedStoreUtils;

import java.util.Vector;

public class SharedAVLService extends Service {

	private IBinder m_binder = new ISharedAVLService.Stub() {
		@Override
		public String getAVL(String mode) throws RemoteException {
			Vector<String> data = SharedStoreUtils.readTextStorage();
			
			String ret = "";
			if(!data.isEmpty()) {
				// Only "mode=last" returns data, the last row read; any other mode, or empty
				// storage, returns an empty string.
				if (mode.equals("mode=last")) {
					ret = data.lastElement();
				}
			}
			
			return ret;
		}

		@Override
		public String getLastAVL() throws RemoteException {

			return getAVL("mode=last");
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

}
