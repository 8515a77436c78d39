/*
 * Keeps the device awake and Wi-Fi connected while the service runs, and puts the service in the
 * foreground with an ongoing notification that reopens the main activity when tapped. onCreate
 * sets the Wi-Fi sleep policy to never, takes a partial wake lock and a full Wi-Fi lock through
 * setWakeLock(true), then posts the notification. onDestroy releases both locks and removes the
 * notification. The two lock fields are shared by these calls and are created together on the
 * first setWakeLock call after they were last cleared.
 */
package com.BRADALOR.tpMobile.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.BRADALOR.tpMobile.R;

/**
 * This service is used to keep running application in the background.
 */
public class KeepAliveService extends Service {
	private static final String LOG_TAG = "TP3_KeepAliveService";
	private static final String TPMOBILE_PACKAGE = "com.BRADALOR.tpMobile";
	private static final String TPMOBILE_CLASS = "com.BRADALOR.tpMobile.MainActivity";
	/**
	 * A drawable resource id reused as the notification id passed to startForeground, which needs
	 * a non-zero id.
	 */
	private static final int APP_NOTIFICATION = R.drawable.top_logo;

	private PowerManager.WakeLock m_wakeLock;
	private WifiManager.WifiLock m_wifiLock;
	private long m_resumedTime;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "KeepAliveService.onCreate");

		Settings.System.putInt(getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
		setWakeLock(true);

		m_resumedTime = System.currentTimeMillis();
		String notificationText = getString(R.string.app_started_msg);
		showNotification(notificationText, m_resumedTime);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed, then with a null intent; the
		// intent is not read here.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "RestartService.onDestroy");

		setWakeLock(false);
		stopNotification();

		super.onDestroy();
	}

	private void showNotification(String text, long time) {
		// The PendingIntent to launch our activity if the user selects this notification
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		i.setComponent(new ComponentName(TPMOBILE_PACKAGE, TPMOBILE_CLASS));
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 and no flags, so repeated calls with this same intent get back the
		// matching existing PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.top_logo);
		builder.setContentText(text);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setOngoing(true);
		builder.setWhen(time);
		builder.setContentIntent(contentIntent);

		startForeground(APP_NOTIFICATION, builder.build());
	}

	private void stopNotification() {
		stopForeground(true);
	}

	private void setWakeLock(boolean on) {
		// The locks are created lazily and together, so after the off branch nulls them, a later
		// call builds fresh ones.
		if (m_wakeLock == null)
		{
			m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TPMOBILE_WAKE_LOCK");
			m_wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "TPMOBILE_WIFI_LOCK");
		}

		if (on)
		{
			// acquire wake lock and wifi lock
			if (!m_wakeLock.isHeld())
			{
				m_wakeLock.acquire();
			}
			if (!m_wifiLock.isHeld()) {
				m_wifiLock.acquire();
			}
			Log.v(LOG_TAG, "acquire wake lock.");
		}
		else
		{
			// release wake lock and wifi lock
			if (m_wakeLock != null && m_wakeLock.isHeld())
			{
				m_wakeLock.release();
				Log.v(LOG_TAG, "release wake lock.");
			}
			m_wakeLock = null;

			if (m_wifiLock != null && m_wifiLock.isHeld())
			{
				m_wifiLock.release();
				Log.v(LOG_TAG, "release wifi lock.");
			}
			m_wifiLock = null;
		}
	}
}
