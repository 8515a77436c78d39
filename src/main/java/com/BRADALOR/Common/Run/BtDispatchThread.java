/*
 * Runs a background loop that talks over Bluetooth to the linked RT unit and, depending on
 * configuration, to other fleet devices. Each cycle switches Bluetooth on, posts an alive signal
 * and, when throttling allows, handles the linked RT in a fixed order: reconnect check, RT info
 * read, continuous mode, access-point (AP) file download, then AVL position download. A later step
 * in that order is skipped once an earlier one has set m_bluetoothAccessedInThisPass. The
 * consecutive-failure count m_sendErrorsCount picks the wait between attempts. Each cycle also
 * runs a rate-limited AVL gap check that can fall back to a phone GPS server, then sleeps. As a
 * feedback sink, it stores AP files handed back by the downloader and forwards other messages to
 * its own listener.
 */
package com.BRADALOR.Common.Run;

import android.database.sqlite.SQLiteException;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModAccessPoint;
import com.BRADALOR.Common.RT.LinkedRT;
import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLQueue;
import com.BRADALOR.Lib.RT.GpsServer;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.RT.RTGetAPFiles;
import com.BRADALOR.Lib.RT.RTGetAVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.Utils.SharedStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

public class BtDispatchThread extends Thread implements iFeedbackSink {
  /**
   * Message keys sent to the feedback sink; COM_LAST_TRUCK travels with the RT address as the
   * feedback object, and the AP keys carry a counter or truck label.
   */
  public static String COM_BT_DISPATCH_ALIVE           = "BT DispatchThread alive";
  public static String COM_LAST_TRUCK                  = "Last truck";
  public static String COM_APG_DISCOVERY               = "APG discovery";
  public static String COM_AP_DOWNLOAD                 = "AP download";
  public static String COM_AP_TRUCK                    = "AP truck";

  /**
   * Step codes published through TPMGlobals so other code can see where the current cycle is: 51
   * before work, 52 AVL, 53 AP, 54 info, 98 sleeping, 99 past the sleep.
   */
  public static int BTDTSTEP_PRE                       = 51;
  public static int BTDTSTEP_GET_AVL                   = BTDTSTEP_PRE + 1;
  public static int BTDTSTEP_GET_AP                    = BTDTSTEP_GET_AVL + 1;
  public static int BTDTSTEP_GET_INFO                  = BTDTSTEP_GET_AP + 1;
  public static int BTDTSTEP_SLEEP                     = 98;
  public static int BTDTSTEP_PAST                      = 99;

  /**
   * Every 7th cycle posts a "BTCycle n" feedback line.
   */
  private static final int BT_CYCLE_DISPLAY_RATE       = 7;

  /**
   * When m_sendErrorsCount exceeds 2, that is after the third consecutive failure, the next cycle
   * resets the linked RT info and re-admits the truck.
   */
  private static final int BT_SEND_ERROR_TO_RECONNECT  = 2;
  /**
   * Action codes accepted by handleAVLorAPDownload; XAVL fetches a single current sample instead
   * of a burst.
   */
  final private int BT_DOWNLOADACTION_AVL              = 1;
  final private int BT_DOWNLOADACTION_AP               = 2;
  final private int BT_DOWNLOADACTION_XAVL             = 3;
  /**
   * Static, so the counter is shared by every instance of this thread; each shared-store record
   * gets the next id, starting at 1.
   */
  static private int m_sharedRecID                     = 1;
  /**
   * Read by the loop on this thread and cleared by stopRunning, which other threads may call,
   * hence volatile.
   */
  private volatile boolean m_canRun                    = false;
  private volatile boolean m_downloadNowRequested      = false;
  /**
   * Count of pending "download now" requests; canCommunicate consumes one per cycle to skip
   * throttling for that cycle.
   */
  private int m_downloadNowRequest                     = 0;
  /**
   * Set by downloadAVLDataASAP: forces the AVL download past its interval and skips the AP step
   * for that pass; cleared after every AVL check.
   */
  private volatile boolean m_downloadAVLNow            = false;
  private APIgnoreList m_ignoreList                    = null;
  private iFeedbackSink m_feedbackSink                 = null;
  
  /**
   * Consecutive failed linked AP downloads; after more than m_APDownloadMaxRetry failures (the
   * 4th), the full interval is waited instead of the retry delay.
   */
  private int m_APDownloadErrorCount                   = 0;
  private int m_APDownloadMaxRetry                     = 3;
  /**
   * One-shot flag passed to the AP downloader as "unconditional"; doDownloadAP reads and clears it
   * on every call.
   */
  private boolean m_nextAPDownloadUnconditional        = false;
  /**
   * Ensures the oversized-file warning is sent to the server at most once in this thread's
   * lifetime.
   */
  private boolean m_tooBigAPFileReported               = false;
  /**
   * Address of the RT this thread currently works with; compared with the linked RT address each
   * cycle to detect a truck change.
   */
  private String m_lastBdAddr                          = "";
  /**
   * Extra sleep in seconds, decremented once per second in the sleep loop; values at or below zero
   * mean no extra pause.
   */
  private long m_bluetoothPause                        = 0;
  /**
   * Reset at the start of each pass; set by whichever step touches Bluetooth so that later steps
   * in that pass skip.
   */
  private boolean m_bluetoothAccessedInThisPass        = false;
  /**
   * Consecutive Bluetooth failures; it indexes m_throttlingDelays and drives the reconnect check,
   * and it is reset to 0 on any successful read.
   */
  private int m_sendErrorsCount                        = 0;
  /**
   * Start of the last communication pass; throttling delays are measured from it.
   */
  private DTDateTime m_lastSendAttempt                 = null;
  private DTDateTime m_lastAVLGapCheck                 = null;
  /**
   * Set only from the RT's reported features and the config allow-bits in
   * checkHandleRTInfoRequest; cleared when the truck changes or the info is reread.
   */
  private boolean m_rtSupportsContinuousMode           = false;
  private boolean m_rtSupportsExtendAVL                = false;
  /**
   * Sampling rate given to the AVL queue for single-sample appends; initializeBtThrottling makes
   * it equal to the first throttling delay, or 5.
   */
  private int m_avlSamplingRate                        = 5;
  private GpsServer m_gpsServer                        = new GpsServer();
  /**
   * Default waits in seconds indexed by error count; the constructor replaces them from
   * configuration.
   */
  private int[] m_throttlingDelays                     = new int[] {5, 5, 10, 10, 25};
  private int m_threadID                               = 0;

  private DTDateTime m_lastAVLDownload;
  private DTDateTime m_lastGeneralAPDownload;
  /**
   * Last time AVL data came from the RT; the phone GPS fallback starts only after this is older
   * than its configured timeout.
   */
  private DTDateTime m_lastAVLDownloadForUseGps;
  private DTDateTime m_lastRealTimeDumpAVLToShared;
  private DTDateTime m_lastLinkedAPDownload;
  

  public BtDispatchThread (iFeedbackSink feedbackSink) {
    m_threadID = TPMGlobals.nextBtDispatchThreadID();
    m_canRun = false;
    m_feedbackSink = feedbackSink;
    DTDateTime now = new DTDateTime();
    // Backdated by a day so the first AVL download, general AP sweep and shared dump are all due
    // on the first pass.
    m_lastAVLDownload              = now.getDateOffsetByDays(-1);
    m_lastGeneralAPDownload        = now.getDateOffsetByDays(-1);
    m_lastAVLDownloadForUseGps     = now;
    m_lastRealTimeDumpAVLToShared  = now.getDateOffsetByDays(-1);
    m_lastBdAddr                   = TPMGlobals.getLinkedRT().getRTAddress();
    
    // determine last linked AP download
    int apDownloadIntervalMin = Config.getInstance().AccessPoint.getLinkedDownloadInterval();
    // Backdates the last linked download by (interval - initialDelay) minutes; for example, an
    // interval of 60 and a delay of 2 put it 58 minutes back, so the first linked AP download
    // falls due about 2 minutes after start.
    m_lastLinkedAPDownload = now.getDateOffsetByMinutes(-apDownloadIntervalMin + Config.getInstance().AccessPoint.getInitialDelay());
    // initialize AP ignore list
    m_ignoreList = new APIgnoreList();
    int resetInterval = Config.getInstance().AccessPoint.getIgnoreListResetInterval();
    // Ignore-list entries age out after the configured reset interval, so a device downloaded in a
    // general sweep is retried only after that.
    m_ignoreList.setMaxAge(new DTTimeSpan(0, resetInterval, 0));

    // bluetooth throttling
    initializeBtThrottling();
    
    // m_canRun stays false until run() sets it, so the loop only starts on the thread itself.
    m_canRun  = false;
  }

  public void setFeedbackListener (iFeedbackSink feedbackSink) {
    m_feedbackSink = null;
    m_feedbackSink = feedbackSink;
  }

  @Override
  public void run() {
    // Set here rather than in the constructor, so the loop runs until stopRunning is called after
    // the thread has started.
    m_canRun = true;
    m_sendErrorsCount = 0;
    
    SysLog.add("BT Disp.thread " + m_threadID + " START");

    // Clears global Bluetooth reading, download and discovery flags so this thread starts from an
    // idle state, and isBTIdle checks can pass.
    RTGetAVLData.resetReadingFlag();

    TPMGlobals.setInBTDownload(false);
    TPMGlobals.setInBTDiscovery(false);

    while (m_canRun) {
      try {
        // Each cycle is wrapped so that one exception is logged and the loop keeps going.
        performOneBtCycle();
      } catch (Exception ex) {
        SysLog.add(ex, "performOneBtCycle");
      }
    }

    SysLog.add("BT Disp.thread " + m_threadID + " END");
  }
 
  public void stopRunning() {
    m_canRun = false;
  }
  
  private void performOneBtCycle() {
    TPMGlobals.incBtDispatchThreadCycle();
    TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_PRE);

    // turn Bluetooth on
    BTConfig.switchBluetooth(true);

    try {
      // alive tag
      sendFeedback(6, COM_BT_DISPATCH_ALIVE);
      TPMGlobals.setBtDispatchAliveTimestamp(new DTDateTime());
    } catch (Exception ex) {
      SysLog.add(ex, "BTDT.run.alive");
    }

    try {
      m_bluetoothAccessedInThisPass = false;

      // canCommunicate either consumes a download-now request or applies the error-based
      // throttling delay; Bluetooth save mode suppresses all RT work but not the gap check.
      if (canCommunicate() && !TPMGlobals.isBluetoothSaveOn()) {
        // Starts the throttling window at this attempt, whatever the outcome.
        m_lastSendAttempt = DTDateTime.now();

        String currentBdAddr = TPMGlobals.getLinkedRT().getRTAddress();

        //---------Checking and dropping next truck
        if ((TPMGlobals.isExclusiveRT() && !m_lastBdAddr.equals(currentBdAddr)) ||
             (m_sendErrorsCount > BT_SEND_ERROR_TO_RECONNECT)) {
          // new truck admitted
          TPMGlobals.getLinkedRT().resetInfo();
          
          // prev truck dropped
          if (BTConfig.isContinuousMode()) {
            // Leaves continuous mode on the previous address before switching, and clears both
            // feature flags until the new RT's info is read.
            RTInterface.exitContinuousMode(this, m_lastBdAddr);
            m_rtSupportsContinuousMode = false;
            m_rtSupportsExtendAVL = false;
          }

          // The working address only changes when the linked address is non-empty, so an unlinked
          // RT leaves the previous truck in place.
          if (StrUtils.hasContent(currentBdAddr)) {
            m_lastBdAddr = TPMGlobals.getLinkedRT().getRTAddress();
          }
        }

        //---------Working with current truck
        if (StrUtils.hasContent(m_lastBdAddr)) {

          if (m_canRun) {
            TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_GET_INFO);
            checkHandleRTInfoRequest();            
          }

          // The RT supports continuous mode but Bluetooth is not in it: exit and re-enter, and
          // clear the error count only if entry succeeded.
          if (m_canRun && m_rtSupportsContinuousMode && 
              !BTConfig.isContinuousMode()) {
            RTInterface.exitContinuousMode(this, m_lastBdAddr);
            RTInterface.enterContinuousMode(this, m_lastBdAddr);
            if (BTConfig.isContinuousMode()) m_sendErrorsCount = 0;
          }          

          // AP download is skipped if the info read already used Bluetooth this pass or an
          // immediate AVL download was requested.
          if (m_canRun && !m_bluetoothAccessedInThisPass && !m_downloadAVLNow) {
            TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_GET_AP);
            checkHandleAPDownload();
          }
          
          if (m_canRun && !m_bluetoothAccessedInThisPass) {
            TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_GET_AVL);
            // A successful AVL read restarts the GPS-fallback timeout and stops the phone GPS
            // server, since RT data is flowing again.
            if (checkHandleAVLDownload()) {
              
              // turn off gps server (if running), since connection restored
              DTDateTime now = DTDateTime.now();
              m_lastAVLDownloadForUseGps = now;              

              if (m_gpsServer.isRunning()) {
                m_gpsServer.stop();
              }
            }
          }
        }
      }

      // Runs even when communication was throttled, at most once per first throttling delay, using
      // the last working address.
      if (canRunCheckAVLGap()) {
        m_lastAVLGapCheck = DTDateTime.now();
        checkAVLGap(m_lastBdAddr);
      }

    } catch (Exception ex) {
      SysLog.add(ex, "BTDT.run.body");
    }

    TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_SLEEP);
    // i starts at 1, so each cycle sleeps at least one second and then keeps sleeping while
    // m_bluetoothPause > 0; a pause of 3 gives 3 seconds in all, and with a pause of 0 it ends
    // after one second at -1.
    for (int i = 1; m_canRun && !m_downloadNowRequested &&
                      (m_canRun && (i > 0 || m_bluetoothPause > 0)); i--) {
      GenUtils.pause(1000);
      m_bluetoothPause--;
    }
    TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_PAST);
    // The cycle count is global, so with 7 every seventh cycle across the app posts the counter.
    if ((TPMGlobals.getBtDispatchThreadCycle() % 
                  BT_CYCLE_DISPLAY_RATE) == 0) {
      sendFeedback(1, "BTCycle " +
                                 TPMGlobals.getBtDispatchThreadCycle());
    }
  }

  /**
   * Returns true and consumes one request when any are pending; synchronized with
   * incDownloadNowRequest so concurrent requests are not lost.
   */
  synchronized private boolean checkDownloadNowRequest() {
    int req = m_downloadNowRequest;
    if (m_downloadNowRequest > 0) m_downloadNowRequest--;
    return (req > 0);
  }

  synchronized private void incDownloadNowRequest() {
    m_downloadNowRequest++;
  }

  /**
   * Backdates the linked AP timer by a day and clears retries so the next linked check is due,
   * bypasses throttling for one cycle, marks the download unconditional and cancels any extra
   * pause.
   */
  public void downloadAPDataASAP() {
    m_lastLinkedAPDownload = DTDateTime.now().getDateOffsetByDays(-1);
    m_APDownloadErrorCount = 0;
    incDownloadNowRequest();
    m_nextAPDownloadUnconditional = true;

    m_bluetoothPause = 0;
  }

  /**
   * Same pattern for AVL: the interval is backdated, throttling is bypassed once, m_downloadAVLNow
   * forces the download and skips AP, and the pause is cancelled.
   */
  public void downloadAVLDataASAP() {
    m_lastAVLDownload = DTDateTime.now().getDateOffsetByDays(-1);
    incDownloadNowRequest();
    m_downloadAVLNow = true;
    m_bluetoothPause = 0;
  }

  /**
   * Forwards to the listener as a successful message with no object; listener exceptions are
   * logged and not passed on.
   */
  private void sendFeedback(int feedbackType, String feedback) {
    if (m_feedbackSink != null) {
      try {
        m_feedbackSink.onFeedback(feedbackType, feedback, true, null);
      } catch (Exception ex) {
        SysLog.add(ex, "BDT.sendFeedback");
      }
    }
  }

  /**
   * Type 6 carrying RTGetAPFiles.COM_AP_NEW_FILE is an AP file to store, and its result is
   * returned; other type-6 messages are dropped, and all other non-null messages are forwarded to
   * the listener with a return of 0.
   */
  @Override
  public int onFeedback(int feedbackType, String feedback, boolean success,
                        Object feedbackObj) {
    int ret = 0;

    switch (feedbackType) {
      case 6 : {
        if (feedback.equals(RTGetAPFiles.COM_AP_NEW_FILE)) {
          ret = processAPFileFeedback(feedbackObj);
        }
        break;
      }
      default : {
        if (feedback != null) {
          sendFeedback(feedbackType, feedback);
        }
      }
    }

    return ret;
  }

  /**
   * Returns 1 when an AP file is rejected (too big or not stored) and 0 otherwise, including when
   * the object is not an APDataFile or has no file name.
   */
  private int processAPFileFeedback(Object feedbackObj) {
    int ret = 0;
    try {
      sendFeedback(4, "AP file feedback");

      if (feedbackObj instanceof APDataFile) {
        sendFeedback(4, "AP file - rt data file");
        APDataFile df = (APDataFile)feedbackObj;
        if (df != null && !StrUtils.isEmpty(df.getFileName())) {
          sendFeedback(4, "Name: " + df.getFileName());

          ModAccessPoint cfgAP =
              Config.getInstance().AccessPoint;

          boolean dbg = AppDebug.isDebugOn(8L);

          // A maximum of 0 disables the limit; a file exactly at the limit counts as too big
          // because the test is >=.
          if (cfgAP.getMaxFileSize() != 0 &&
              df.getData().length >= cfgAP.getMaxFileSize()) {
            if (!m_tooBigAPFileReported) {
              m_tooBigAPFileReported = true;
              String custom = "size=" + df.getData().length + ";fn=" + df.getFileName();
              HttpTPMSend.sendWarningMessage(2, custom);
            }
            
            sendFeedback(4, "AP file - file too big");
            ret = 1;
          } else {
            if (dbg) {
              SysLog.add("About to add " + df.getFileName());
            }

            // APDataStorage.add reports success as a boolean; a false result returns 1 and is
            // logged as an error and reported as feedback type 3.
            if (APDataStorage.add(df)) {
              if (dbg) SysLog.add("Added");

              sendFeedback(4, "AP file - file saved");
            } else {
              ret = 1;
              SysLog.add(SysLog.SL_ERR, "ERROR storing " + df.getFileName());
              sendFeedback(3, "ERROR storing " + df.getFileName());
            }
          }
        }
      }

    } catch (Exception ex) {
      SysLog.add(ex, "processAPFileFeedback()");
    }

    return ret;
  }

  private void sendTruckFeedback(String bdaddr) {
    if (m_feedbackSink != null) {
      m_feedbackSink.onFeedback(6, COM_LAST_TRUCK, true, bdaddr);
    }
  }
 
  private void sendAPFeedback(String feedback, String item) {
    if (m_feedbackSink != null) {
      m_feedbackSink.onFeedback(6, feedback, true, item);
    }
  }

  /**
   * Caps the pause at 1800 seconds (30 minutes); for example, a request for 7200 seconds becomes
   * 1800.
   */
  public void pauseBluetooth(int delaySeconds) {
    m_bluetoothPause = delaySeconds;
    if (m_bluetoothPause > 30 * 60) {
      m_bluetoothPause = 30 * 60;
    }
  }

  /**
   * Runs only when the global Bluetooth state is idle and marks it busy for the duration, clearing
   * it in finally even on exception; it returns false when skipped or failed and posts truck
   * feedback after each attempt.
   */
  private boolean handleAVLorAPDownload(int btDownloadAction) {
    boolean ret = false;

    if (m_canRun && TPMGlobals.isBTIdle()) {
      try {
        TPMGlobals.setInBTDownload(true);
        boolean downloaded = false;

        switch (btDownloadAction) {
          case BT_DOWNLOADACTION_AVL :
            sendFeedback(4, "AVL: connecting to " + m_lastBdAddr +
                                   "...");
            downloaded = doDownloadAVL(m_lastBdAddr);
            break;
          case BT_DOWNLOADACTION_AP  :
            sendFeedback(4, "AP: connecting to " + m_lastBdAddr +
                               "...");
            downloaded = doDownloadAP(m_lastBdAddr);
            break;
          case BT_DOWNLOADACTION_XAVL  :
            downloaded = doDownloadCurrentAVL(m_lastBdAddr);
            break;
        }

        ret = downloaded;

        sendTruckFeedback(m_lastBdAddr);

      } catch (Exception ex) {
        SysLog.add(ex, "handleBTDownload(" + btDownloadAction + ")");
      } finally {
        TPMGlobals.setInBTDownload(false);
      }
    }

    return ret;
  }

  /**
   * With extended AVL support the current sample is fetched on every pass that reaches here;
   * otherwise the burst download follows the configured interval.
   */
  private boolean checkHandleAVLDownload() {
    boolean avlSuccess = false;
    
    try {
      if (m_rtSupportsExtendAVL) {
        avlSuccess = handleAVLorAPDownload(BT_DOWNLOADACTION_XAVL);  

      } else { // no support
        int rtDownloadInterval =
          Config.getInstance().Shell.getAvlDownloadInterval();
        int secsToDownload =
          DTUtils.getSecondsLeft(m_lastAVLDownload, rtDownloadInterval);
        // A value above interval + 15 means the last-download time lies more than 15 seconds in
        // the future, as after the clock moves back, so the download is treated as due.
        if (secsToDownload > rtDownloadInterval + 15) {
          secsToDownload = 0;
        }
  
        // Besides timing, AVL downloads need either a completed pre-inspection or active real-time
        // mode.
        if (m_canRun && ((secsToDownload <= 0) || m_downloadAVLNow) &&
            (Vehicles.getInstance().isPreInspectionDone() ||
         Config.getInstance().RealTime.isActive())) {
  
          if (handleAVLorAPDownload(BT_DOWNLOADACTION_AVL)) {
            avlSuccess = true;
            m_lastAVLDownload = new DTDateTime();
          } else {
            DTDateTime dt = DTDateTime.now();
            int rtDownloadRetry =
              Config.getInstance().Shell.getAvlDownloadRetryInterval();
  
            // On failure, the timer is backdated by interval minus retry so the next try comes
            // after the retry delay; for example, 300 and 60 put it 240 seconds back, due in 60.
            m_lastAVLDownload = dt.getDateOffsetBySeconds( -rtDownloadInterval +
                rtDownloadRetry);
          }
        }
      }
      // Cleared even when nothing was attempted, so a forced request lasts only one pass.
      m_downloadAVLNow = false;

    } catch (Exception ex) {
      SysLog.add(ex, "checkHandleAVLDownload");
    }
    
    return avlSuccess;
  }

  /**
   * Only when the use-GPS option is on: while the phone GPS server runs, its current position is
   * queued like RT data; otherwise the server is started once RT data has been missing longer than
   * the configured minutes. Truck feedback is posted on every call.
   */
  private void checkAVLGap(String bdaddrGap) {
    try {
      DTDateTime now = DTDateTime.now();
      
      if (Config.getInstance().RealTime.getUseGps()) {
        if (m_gpsServer.isRunning()) {
          
          DTDateTime mobileDateTime = DTDateTime.nowOnMobile();
          String avlString = m_gpsServer.getCurrentAVL();
          if (StrUtils.hasContent(avlString)) {
            
            AVLData avlData = new AVLData(avlString);

            // Bit 2 of the UTC allow-flags enables the time correction; this path passes 4 where
            // the RT paths pass 2.
            if ((Config.getInstance().RealTime.getUtcTimeFixToAllow() & 2) != 0) {
              avlData.AdjustCorrectionFix(mobileDateTime, 4);
            }
            
          // Samples without a valid GPS fix take the mobile clock time shifted by the global
          // correction offset.
          if (!avlData.hasValidGPS()) {
            avlData.setDateTime(mobileDateTime.getDateOffsetBySeconds(DTDateTime.getCorrectionFix()));
          }
            
            
            SystemState.avlDataObtained(avlData);
            
            AVLQueue avlQueue = TPMGlobals.getAVLQueue();
            avlQueue.setBdAddr(bdaddrGap);
            avlQueue.setSamplingRate(m_avlSamplingRate);
            avlQueue.appendAVL(avlData);
            
              if (Config.getInstance().RealTime.getDumpAVLToShared()) {
                now = DTDateTime.now();
                DTTimeSpan timeSpanForRealTimeDumpAVLToShared = new DTTimeSpan(
                  now, m_lastRealTimeDumpAVLToShared);
                int timeBetweenForRealTimeDumpAVLToShared = Config.getInstance().
                  RealTime.getDumpAVLToSharedInterval();

                // Intervals of 4 seconds or less turn shared dumping off for this path; the timer
                // starts a day back, so the first dump is immediate.
                if (timeBetweenForRealTimeDumpAVLToShared > 4) {
                  if (timeSpanForRealTimeDumpAVLToShared.getTotalSeconds() >
                      timeBetweenForRealTimeDumpAVLToShared) {
                    m_lastRealTimeDumpAVLToShared = now;

                    //dump last AVL data to shared storage
                    writeToShared(TPMGlobals.getRecentAVLData(), bdaddrGap);
                  }
                }
              }
            
          } else {
            sendFeedback(4, "Current AVL data not read from GPS.");
          }
        } else { // gps server not running
          DTTimeSpan timeSpanForAVLTimeoutForUseGps =
            new DTTimeSpan(now, m_lastAVLDownloadForUseGps);
          int delayBetweenAVLDataTimeoutForUseGps =
            Config.getInstance().RealTime.getDelayBetweenAVLDataTimeoutForUseGps();

          // A timeout of 3 or less never starts the phone GPS server; the comparison is in whole
          // minutes.
          if (delayBetweenAVLDataTimeoutForUseGps > 3) {
            if (timeSpanForAVLTimeoutForUseGps.getTotalMinutes() >
                delayBetweenAVLDataTimeoutForUseGps) {
              m_lastAVLDownloadForUseGps = DTDateTime.now();
              if (Config.getInstance().RealTime.getUseGps()) {
                if (!m_gpsServer.isRunning()) {
                  m_gpsServer.start();
                }
              }
            }
          }
        }
      }

      sendTruckFeedback(bdaddrGap);

    } catch (Exception ex) {
      SysLog.add(ex, "checkAVLTimeouts");
    }
  }

  private boolean doDownloadCurrentAVL(String bdaddrCurrentAVL) {
    boolean currentAVLSuccess = false;
    boolean ret = false;

    try {
      // Marked before the call so later steps in this pass skip even if the read fails.
      m_bluetoothAccessedInThisPass = true;
      
      DTDateTime mobileDateTime = DTDateTime.nowOnMobile();
      String avlString = RTInterface.retrieveCurrentAVL(this, bdaddrCurrentAVL);
      if (StrUtils.hasContent(avlString)) {
                
        AVLData avlData = new AVLData(avlString);
        
        if ((Config.getInstance().RealTime.getUtcTimeFixToAllow() & 2) != 0) {
          avlData.AdjustCorrectionFix(mobileDateTime, 2);
        }
        
        if (!avlData.hasValidGPS()) {
          avlData.setDateTime(mobileDateTime.getDateOffsetBySeconds(DTDateTime.getCorrectionFix()));
        }
        
        SystemState.avlDataObtained(avlData);

        AVLQueue avlQueue = TPMGlobals.getAVLQueue();
        avlQueue.setBdAddr(bdaddrCurrentAVL);
        avlQueue.setSamplingRate(m_avlSamplingRate);
        avlQueue.appendAVL(avlData);

        // Records the newest queued sample with valid GPS as the last known position for this
        // address.
        TPMGlobals.setLastAVLData(avlQueue.lastElementWithValidGPS(),
                                  bdaddrCurrentAVL);

        currentAVLSuccess = true;
        ret = true;
      
        if (Config.getInstance().RealTime.getDumpAVLToShared()) {
          DTDateTime now = DTDateTime.now();
          DTTimeSpan timeSpanForRealTimeDumpAVLToShared = new DTTimeSpan(now,m_lastRealTimeDumpAVLToShared);
          int timeBetweenForRealTimeDumpAVLToShared =
          Config.getInstance().RealTime.getDumpAVLToSharedInterval();

        // Same shared-dump gate as the phone GPS path: intervals of 4 or less disable it, and
        // otherwise a dump happens only after more than the interval in seconds.
        if (timeBetweenForRealTimeDumpAVLToShared > 4) {
          if (timeSpanForRealTimeDumpAVLToShared.getTotalSeconds() > timeBetweenForRealTimeDumpAVLToShared) {
                m_lastRealTimeDumpAVLToShared = now;
  
            //dump last AVL data to shared storage
                writeToShared(TPMGlobals.getRecentAVLData(), bdaddrCurrentAVL);
            }
          }
        }
      
      
        
      }
    } catch (Exception ex) {
      SysLog.add(ex, "doDownloadCurrentAVL");
    } finally {
      // Success resets the error count and any failure, including an exception, adds one, which
      // lengthens the next throttling wait.
      if (currentAVLSuccess) {
        m_sendErrorsCount = 0;
      } else {
        m_sendErrorsCount++;
      }
    }

    return ret;
  }

  private boolean doDownloadAVL(String bdaddrAVL) {
    boolean avlSuccess = false;
    boolean ret = false;

    try {
      m_bluetoothAccessedInThisPass = true;

      sendFeedback(1, "Retrieving AVL data...");
      sendFeedback(4, "AVL request to " +
                             bdaddrAVL);

      DTDateTime mobileDateTime = DTDateTime.nowOnMobile();
      // The burst carries its own address and sampling rate, which replace the queue settings
      // below.
      AVLBurst burst = RTInterface.retrieveAVLBurst(this, bdaddrAVL);

      if ( (burst != null) && (burst.getCount() > 0)) {

        if ((Config.getInstance().RealTime.getUtcTimeFixToAllow() & 2) != 0) {
          burst.AdjustCorrectionFix(mobileDateTime, 2);
        }
        
        
        sendFeedback(4, "AVL downloaded: " + burst.getCount());

        AVLQueue avlQueue = TPMGlobals.getAVLQueue();
        avlQueue.setBdAddr(burst.getBdAddr());
        avlQueue.setSamplingRate(burst.getSamplingRate());
        avlQueue.appendAVLBurst(burst);
        
        TPMGlobals.setLastAVLData(burst.lastElementWithValidGPS(),
                                  burst.getBdAddr());

        avlSuccess = true;
        ret = true;

        // Unlike the single-sample paths, a burst dumps its last valid-GPS element on every
        // successful download, with no interval gate.
        if (Config.getInstance().RealTime.getDumpAVLToShared()) {
          writeToShared(burst.lastElementWithValidGPS(), bdaddrAVL);
        }

      }

    } catch (Exception ex) {
      SysLog.add(ex, "doDownloadAVL");
    } finally {
      if (avlSuccess) {
        m_sendErrorsCount = 0;
      } else {
        m_sendErrorsCount++;
      }
    }

    return ret;
  }

  private void writeToShared(AVLData pd, String bdaddr) {
    if (pd != null) {
      try {
        // Clearing first leaves the shared store holding only the newest record, formatted as
        // id=n;dat=<universal time>;<AVL fields>;trn=<tractor or N/A>;drn=<driver or N/A>.
        SharedStoreUtils.removeAllRecords();

        StringBuffer sb = new StringBuffer();
        sb.append("id=");
        sb.append(m_sharedRecID++);
        sb.append(";dat=");
        sb.append(new
                  DTDateTime().toUniversalString());
        sb.append(";");
        sb.append(pd.toSharedString());

        sb.append(";trn=");
        String truckName = "N/A";
        if (Fleet.getInstance().hasBdAddress(bdaddr)) {
          truckName = Fleet.getInstance().getTractorName(bdaddr);
        }
        sb.append(truckName);

        String driverName = TPMGlobals.getDriverName();
        if (StrUtils.isEmpty(driverName)) {
          driverName = "N/A";
        }
        sb.append(";drn=");
        sb.append(driverName);

        SharedStoreUtils.appendToTextStorage(sb.toString());

        sendFeedback(1, "Public record written");
      } catch (SQLiteException ex) {
        sendFeedback(4, "RecStore exc " + ex.getMessage());

      } catch (Exception ex) {
        SysLog.add(ex, ex.getMessage());
      }
    }
  }

  /**
   * Returns <code>false</code> when definitely no download should occur.
   */
  private boolean testAPDownloadConditionsMet(ModAccessPoint cfgAP) {
    boolean ret = false;
    if (cfgAP != null) {
      // check frequency and limits
      DTTimeSpan ts = new DTTimeSpan(
          new DTDateTime(), HttpSend.getLastHttpTimestamp());

      int nchk = Config.getInstance().AccessPoint.getNetworkCheckIntervalMin();

      if ((nchk <= 0 || ts.getTotalMinutes() < nchk) &&
          (cfgAP.getMaxStoredFiles() == 0 ||
           APDataStorage.getCount(false) < cfgAP.getMaxStoredFiles()) &&
          (cfgAP.getMaxUsedSpace() <= 0.01 ||
           APDataStorage.usedSpace() < cfgAP.getMaxUsedSpace())) {
        ret = true;
      }
    }

    return ret;
  }

  private void checkHandleAPDownload() {
    try {
      ModAccessPoint cfgAP = Config.getInstance().AccessPoint;
      // Inactive AP config or unmet storage and network limits skip both download modes for this
      // pass.
      if (m_canRun && cfgAP != null && cfgAP.isActive() && testAPDownloadConditionsMet(cfgAP)) {
        // mode 0: linked access point, otherwise general
        if (cfgAP.getDownloadMode() == 0) {
          handleLinkedAccessPoint(cfgAP);
        } else {
          handleGeneralAccessPoint(cfgAP);
        }
      }
    } catch (Exception ex) {
      SysLog.add(ex, "checkHandleAPDownload");
    }
  }

  private void handleLinkedAccessPoint(ModAccessPoint cfgAP) {
    // Due only when strictly past the interval (< 0), where the AVL and general checks accept 0.
    int apDownloadIntervalSec = cfgAP.getLinkedDownloadInterval() * 60;
    
    int secsToAPDownload =
      DTUtils.getSecondsLeft(m_lastLinkedAPDownload, apDownloadIntervalSec);
    if (secsToAPDownload < 0) {
      
      DTDateTime dt = new DTDateTime();
      if (handleAVLorAPDownload(BT_DOWNLOADACTION_AP)) {
        // The new timestamp is taken before the attempt, so the download time does not stretch the
        // interval.
        m_lastLinkedAPDownload = dt;
        m_APDownloadErrorCount = 0;
      } else {
        m_APDownloadErrorCount++;
        if (m_APDownloadErrorCount > m_APDownloadMaxRetry) {
          m_lastLinkedAPDownload = dt;
          m_APDownloadErrorCount = 0;
        } else {
          // will retry after the retry interval
          m_lastLinkedAPDownload =
            dt.getDateOffsetBySeconds(-apDownloadIntervalSec +
                                      Config.getInstance().
                                      AccessPoint.getDownloadRetry());
        }
      }
    }
  }

  /**
   * Every general-interval minutes, discovers nearby devices and downloads AP files from each
   * fleet member not on the ignore list; it returns the number of successful downloads.
   */
  private int handleGeneralAccessPoint(ModAccessPoint cfgAP) {
    int countDownloadedRTs = 0;
    
    int secsToDownload = DTUtils.getSecondsLeft(m_lastGeneralAPDownload,
                                          cfgAP.getGeneralDownloadInterval() * 60);

    if (secsToDownload <= 0) {
      sendFeedback(4, "APG Discovering devices...");
      Vector<String> addresses = BTDiscovery.discover(m_feedbackSink);

      AppDebug.debugDiscovery(addresses);

      Enumeration<String> e = addresses.elements();
      sendFeedback(4, "APG Discovered devices: " + addresses.size());

      int tot = addresses.size();
      int crr = 0;
      int totRT = 0;

      sendAPFeedback(COM_AP_DOWNLOAD, "0");

      while (e.hasMoreElements()) {
        String bdAddr = e.nextElement();
        crr++;
        
        String counter = crr + "/" + tot + " - ";
        try {
          // check if have included
          if (Fleet.getInstance().hasBdAddress(bdAddr)) {
            totRT++;
            
            // recheck conditions inside loop
            if (testAPDownloadConditionsMet(cfgAP)) {
              if (m_ignoreList.isIgnored(bdAddr)) {
                sendFeedback(4, "Ignoring " + counter + bdAddr);

              } else {
                sendFeedback(4, "Downloading " + counter + bdAddr);
                boolean downloaded = doDownloadAP(bdAddr);

                if (downloaded) {
                  countDownloadedRTs++;
                  sendAPFeedback(COM_AP_DOWNLOAD, "" + countDownloadedRTs);

                  // A downloaded device is ignored until its entry ages out, and the linked timer
                  // restarts so the linked RT is not fetched again right away.
                  m_ignoreList.add(bdAddr);
                  m_lastLinkedAPDownload = new DTDateTime();
                
                } else {
                  sendFeedback(4, counter + "not downloaded");
                }
              }
            }
          }
        
        } catch (Exception ex2) {
          SysLog.add(ex2, "handleGeneralAccessPoint");
        }
      }
      
      sendAPFeedback(COM_APG_DISCOVERY, tot + " (" + totRT + ")");
      // Stamped after the whole sweep, so the interval counts from its end.
      m_lastGeneralAPDownload = new DTDateTime();
    }
    
    return countDownloadedRTs;
  }

  private boolean doDownloadAP(String bdAdr) {
    boolean downloaded = false;
    
    boolean ret = false;
    try {
      // The unconditional flag is consumed whether or not this download runs or succeeds.
      boolean unconditional = m_nextAPDownloadUnconditional;
      m_nextAPDownloadUnconditional = false;

      RTGetAPFiles apDownloader = new RTGetAPFiles(this);
      sendFeedback(1, "Retrieving AP data...");

      // Demo and emulator builds report success without touching Bluetooth, so the accessed flag
      // stays unset.
      if (TPMGlobals.isDemo() || TPMGlobals.isEmulator()) {
        ret = true;
        downloaded = true;

      } else {

        boolean debugOn = AppDebug.isDebugOn(8L);

        m_bluetoothAccessedInThisPass = true;
        apDownloader.retrieveAPFiles(bdAdr, unconditional,
                                     Config.getInstance().AccessPoint.
                                     getSizesToSkip(), debugOn);
        
        if (debugOn) {
          Vector<String> debugLines = apDownloader.getDebugLines();
          if (debugLines != null && debugLines.size() > 0) {
            AppDebug.sendDebugData("AP Download", debugLines);
            // Debug lines are cleared once sent so the same lines are not sent again.
            debugLines.removeAllElements();
          }
        }

        
        // Only error code 0 counts as a successful download.
        if (apDownloader.getErrorCode() == 0) {
          ret = true;
          downloaded = true;
        }
      }

      SystemState.dlConnected(ret);

      // Files are shown here only as a count; saving them happens through onFeedback.
      Vector<APDataFile> v = apDownloader.CollectedData;

      if (v != null) {
        if (v.size() > 0) {
          String truck = Fleet.getInstance().getTractorName(bdAdr);
          if (StrUtils.isEmpty(truck)) truck = bdAdr;
          sendAPFeedback(COM_AP_TRUCK, truck + " (" + v.size() + ")");
        }

        sendFeedback(4,
                     "AP download ret=" + apDownloader.getErrorCode() + ", cnt=" + v.size());
      } else {
        sendFeedback(4, "AP download returns null");
      }

    } finally {
      // No catch here, so exceptions reach the caller after the error count is updated.
      if (downloaded) {
        m_sendErrorsCount = 0;
      } else {
        m_sendErrorsCount++;
      }
    }

    return ret;
  }

  private void checkHandleRTInfoRequest() {
    //Action: get rt detail info
    LinkedRT lrt = TPMGlobals.getLinkedRT();

    // Reads details only for a linked RT whose info is missing, while Bluetooth is idle; both
    // feature flags are cleared first so stale support cannot carry over.
    if (lrt.hasLinkedRT() &&
        !lrt.isInfoAvailable() &&
        TPMGlobals.isBTIdle() && m_canRun) {
      try {
        m_bluetoothAccessedInThisPass = true;
        m_rtSupportsContinuousMode    = false;
        m_rtSupportsExtendAVL         = false;

        TPMGlobals.setInBTDownload(true);

        sendFeedback(1, "Reading RT info...");

        RTDetInfo info = RTInterface.readRTInfo(this, lrt.getRTAddress());

        // Features are comma-separated and matched case-insensitively; CM needs allow-bit 1 and
        // XAVL allow-bit 2, so "cm,xavl" with allow-flags 1 enables only continuous mode.
        if (StrUtils.hasContent(info.getFeatures())) {
          String[] features = StrUtils.split(info.getFeatures(), ',');

          for (int f = 0; f < features.length; f++) {
            String feature = features[f].toUpperCase();

            if (((Config.getInstance().RealTime.getFeaturesToAllow() & 
                  1) != 0) &&
                feature.equals("CM")) 
              m_rtSupportsContinuousMode = true;
            if (((Config.getInstance().RealTime.getFeaturesToAllow() &
                  2) != 0) &&
                feature.equals("XAVL")) 
              m_rtSupportsExtendAVL = true;
          }
        }

        lrt.setInfo(info);

        // Available info is reported to the server and clears errors; missing info counts as a
        // failure toward reconnecting.
        if (lrt.isInfoAvailable()) {
          m_sendErrorsCount = 0;
          HttpTPMSend.sendRTDetailsMessage(info, "bdaddr=" + lrt.getRTAddress() +
              ";trc=" + lrt.getTractorName());

        } else {
          m_sendErrorsCount ++;
        }

      } catch (Exception ex) {
        SysLog.add(ex, "checkHandleRTInfoRequest");
      } finally {
        TPMGlobals.setInBTDownload(false);
      }
    }
  }

  /**
   * A pending download-now request always allows a pass; otherwise a pass is allowed once the
   * error-indexed delay has elapsed or the clock has moved back more than 15 seconds.
   */
  private boolean canCommunicate() {
    boolean canComm = true;
    // check for "download now" request
    if (!checkDownloadNowRequest()) {
      DTDateTime now = DTDateTime.now();

      if (m_lastSendAttempt == null) {
        m_lastSendAttempt = now.getDateOffsetByDays(-1);
      }

      DTTimeSpan ts = new DTTimeSpan(now, m_lastSendAttempt);

      // error rate calc
      int delay = getBtThrottlingDelay(m_sendErrorsCount);

      boolean delayElapsed = ts.getTotalSeconds() >= delay;
      boolean localTimeChanged = ts.getTotalSeconds() < -15;

      // check if comm delay has elapsed
      canComm = localTimeChanged || delayElapsed;
    }
    return canComm;
  }

  /**
   * An index past the end uses the last entry, and an empty array gives 5 seconds.
   */
  private int getBtThrottlingDelay(int index) {
    int delay = 5;

    if (m_throttlingDelays != null && m_throttlingDelays.length != 0) {
      try {
        delay = index >= m_throttlingDelays.length ?
            m_throttlingDelays[m_throttlingDelays.length - 1] :
            m_throttlingDelays[index];
      } catch (Exception ex) {
        SysLog.add(ex, "getBtThrottlingDelay");
      }
    }

    return delay;
  }

  private void initializeBtThrottling() {
    initializeBtThrottling(Config.getInstance().Shell.getBtCommErrorsDelays());
  }

  /**
   * Keeps only the non-negative values of a comma-separated list; tokens that are negative or fall
   * back to the -1 default are dropped, so "5,x,10,-1,30" gives {5,10,30} and a sampling rate of
   * 5.
   */
  private void initializeBtThrottling(String errDelays) {
    // initialize throttling delays array
    String[] tokens = StrUtils.split(errDelays, ',');
    Vector<Integer> ints = new Vector<Integer>(tokens.length);
    for (int i = 0; i < tokens.length; i++) {
      int value = StrUtils.toInt(tokens[i], -1);
      if (value >= 0) {
        ints.add(value);
      }
    }

    m_throttlingDelays = new int[ints.size()];
    for (int i = 0; i < ints.size(); i++) {
      m_throttlingDelays[i] = ints.get(i).intValue();
    }

    if (m_throttlingDelays.length > 0) {
      m_avlSamplingRate = m_throttlingDelays[0];
    } else {
      m_avlSamplingRate = 5;
    }
  }

  /**
   * The gap check is due every first-throttling-delay seconds or when the clock has moved back
   * more than 15 seconds; the first call backdates the timer by a day, so it runs at once.
   */
  private boolean canRunCheckAVLGap() {
    boolean ret = false;

    DTDateTime now = DTDateTime.now();

    if (m_lastAVLGapCheck == null) {
      m_lastAVLGapCheck = now.getDateOffsetByDays(-1);
    }

    DTTimeSpan ts = new DTTimeSpan(now, m_lastAVLGapCheck);

    // gap needs check
    int delay = getBtThrottlingDelay(0);
    if (ts.getTotalSeconds() >= delay) {
      ret = true;
    }

    // time changed
    boolean localTimeChanged = ts.getTotalSeconds() < -15;
    if (localTimeChanged) ret = true;

    return ret;
  }

}
