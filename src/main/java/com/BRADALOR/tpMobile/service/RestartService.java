/*
 * Watches the main app through a timestamp in shared preferences and relaunches it when that
 * timestamp stops advancing. onCreate starts a Timer that runs TickMonitorTask every 10 seconds
 * after a 5 second delay, clears the resumed flag and goes foreground with an ongoing
 * notification. Each run first counts down a pause value stored in preferences. Once that reaches
 * zero, a stored timestamp at least 15 seconds older than the current uptime makes the task kill
 * the process under the stored PID and start the main activity again, with the resumed flag set
 * and the notification text changed. When the task is swiped away, onTaskRemoved finishes the
 * activities and kills that process.
 */
package com.BRADALOR.tpMobile.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This service is used to watch and restart the tpMobile
 */
public class RestartService extends Service {

    public static final String TPMOBILE_RESTARTSERVICE_PACKAGE = "com.BRADALOR.tpMobile.service";
    public static final String TPMOBILE_RESTARTSERVICE_CLASS = "com.BRADALOR.tpMobile.service.RestartService";

    public static final String TPMOBILE_PACKAGE = "com.BRADALOR.tpMobile";
    public static final String TPMOBILE_CLASS = "com.BRADALOR.tpMobile.MainActivity";
    public static final String KEY_PAUSE_TIME_CHECK = "com.BRADALOR.tpMobile.PauseTimeCheck";

    public static final String BROADCASTRECEIVER_STOP_TPMOBILE = "com.BRADALOR.tpMobile.service.BROADCASTRECEIVER_STOP_TPMOBILE";

    public static final String PREFERENCES_NAME = "com.BRADALOR.tpMobile.preferences";
    public static final String KEY_IS_RESUMED = "com.BRADALOR.tpMobile.isResumed";
    public static final String KEY_TICK_TIMESTAMP = "com.BRADALOR.tpMobile.tickTimeStamp";
    public static final String KEY_PID = "com.BRADALOR.tpMobile.PID";

    private static final int APP_NOTIFICATION = R.drawable.top_logo;
    private static final long TICK_MONITOR_INTERVAL = 10 * 1000;    // 10 sec
    public static final long TICK_TIMEOUT = 15 * 1000;                // 15 sec
    public static final long PAUSE_TIME_CHECK_TIMEOUT = 5 * 60 * 1000;                // 5 min

    private static final String LOG_TAG = "TP3_RestartService";

    private Timer m_timer;
    private TimerTask m_tickMonitorTask;
    private long m_resumedTime;

    /**
     * Set at construction so the first notification shows when this service instance was made.
     */
    public RestartService() {
        m_resumedTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "RestartService.onCreate");

        m_timer = new Timer();
        m_tickMonitorTask = new TickMonitorTask();
        // Amount of delay before it starts and intervals of invoking tasks
        m_timer.schedule(m_tickMonitorTask, 5000, TICK_MONITOR_INTERVAL);

        String notificationText = getString(R.string.app_started_msg);
        // Cleared at start; within this service only startTPMobile sets it to true, marking a
        // relaunch done by the monitor.
        setResumed(false);
        showNotification(notificationText, m_resumedTime);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "RestartService.onDestroy");

        // Cancelling the Timer ends its thread and any later runs; the task is cancelled as well.
        m_timer.cancel();
        m_tickMonitorTask.cancel();
        stopNotification();
        super.onDestroy();
    }

    private void showNotification(String text, long time) {
        // The PendingIntent to launch our activity if the user selects this notification
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.setComponent(new ComponentName(TPMOBILE_PACKAGE, TPMOBILE_CLASS));
        i.addCategory(Intent.CATEGORY_LAUNCHER);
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

    private void setResumed(boolean isResumed) {
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(KEY_IS_RESUMED, isResumed);
        // commit writes synchronously, so the flag is stored before the method returns.
        edit.commit();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        int pid = -1;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // The value is -1 when no PID has been stored; in that case only the activities are
        // finished.
        pid = settings.getInt(KEY_PID, -1);
        BaseTPMobileActivity.finishAllActivities();
        if (pid != -1) {
            android.os.Process.killProcess(pid);
            Log.d(LOG_TAG, "Process Killed (" + pid + ")");
        }
    }

    /**
     * Runs on the Timer's background thread; each run reads the pause countdown and the stored
     * timestamp and takes at most one of three branches.
     */
    private class TickMonitorTask extends TimerTask
    {
        @Override
        public void run() {
            try
            {
                int pid;
                long recentTickTimestamp;
                long currentTickTimestamp;

                SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
                // Defaults to the current uptime when nothing is stored, so a missing timestamp
                // gives a difference of about zero and no restart.
                recentTickTimestamp = settings.getLong(KEY_TICK_TIMESTAMP, SystemClock.uptimeMillis());

                currentTickTimestamp = SystemClock.uptimeMillis();
                // Countdown before any checking: with the default 300000 ms and 10000 ms taken off
                // per run, 30 runs pass before the timeout branches are reached; a stored value of
                // 0 or less checks at once.
                long pauseTimeCheck = settings.getLong(RestartService.KEY_PAUSE_TIME_CHECK, 5 * 60 * 1000);

                if (pauseTimeCheck > 0) {
                    Log.d(LOG_TAG, "Pausing");

                    pauseTimeCheck -= TICK_MONITOR_INTERVAL;
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putLong(RestartService.KEY_PAUSE_TIME_CHECK, pauseTimeCheck);
                    edit.commit();
                } else if (currentTickTimestamp < recentTickTimestamp) {
                    // Reached when the stored timestamp is ahead of uptime, as after a reboot
                    // resets uptimeMillis; the stored value is reset to now instead of restarting.
                    Log.d(LOG_TAG,
                            String.format("Current:%1$d Recent:%2$d Timeout:%3$d", currentTickTimestamp, recentTickTimestamp, TICK_TIMEOUT));
                    Log.d(LOG_TAG, "Counter overflow");

                    SharedPreferences.Editor edit = settings.edit();
                    edit.putLong(KEY_TICK_TIMESTAMP, currentTickTimestamp);
                    edit.commit();
                } else if (currentTickTimestamp - recentTickTimestamp >= TICK_TIMEOUT) {
                    // Example: stored 100000, now 116000, difference 16000 >= 15000, so a restart
                    // follows. The timestamp is reset first, so the next run 10 seconds later sees
                    // 10000 and does not restart again.
                    Log.d(LOG_TAG,
                            String.format("Current:%1$d Recent:%2$d Timeout:%3$d", currentTickTimestamp, recentTickTimestamp, TICK_TIMEOUT));
                    Log.d(LOG_TAG, "restart ShellActivity");

                    SharedPreferences.Editor edit = settings.edit();
                    edit.putLong(KEY_TICK_TIMESTAMP, currentTickTimestamp);
                    edit.commit();

                    pid = settings.getInt(KEY_PID, -1);
                    // Kills the old process before launching, in that order; a PID of -1 skips the
                    // kill, but the activities are still finished.
                    stopTPMobile(pid);
                    startTPMobile();
                }
            } catch (Exception ex) {
                // Catching everything keeps the Timer alive; an exception escaping run would
                // cancel the Timer and end all monitoring.
                Log.e(LOG_TAG, "Timer run failed", ex);
            }
        }

        private void stopTPMobile(int pid) {
            try {
                BaseTPMobileActivity.finishAllActivities();
                if (pid != -1) {
                    android.os.Process.killProcess(pid);
                    Log.d(LOG_TAG, "Process Killed (" + pid + ")");
                }
                ActivityManager am = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
                // Looked up by reflection; any failure here lands in the catch and is only logged,
                // after the kill steps above have already run.
                Method restartPackage = ActivityManager.class.getMethod("killBackgroundProcesses", String.class);
                restartPackage.invoke(am, TPMOBILE_PACKAGE);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "stopTPMobile failed", ex);
            }
        }

        private void startTPMobile() {
            try {
                Log.d(LOG_TAG, "Start new tpMobile Activity callied");

                // The flag is set and the notification refreshed before the launch, so the new
                // activity can read isResumed as true.
                setResumed(true);
                m_resumedTime = System.currentTimeMillis();
                String notificationText = getString(R.string.app_restarted_msg);
                showNotification(notificationText, m_resumedTime);

                Intent i = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK is required when an activity is started from a non-activity context
                // such as this service.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.setComponent(new ComponentName(TPMOBILE_PACKAGE, TPMOBILE_CLASS));
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
                Log.d(LOG_TAG, "Start new tpMobile Activity called - Processed");
            } catch (Exception ex) {
                Log.e(LOG_TAG, "startTPMobile failed", ex);
            }
        }
    }
}
