/*
 * Downloads data files from a remote unit over a Bluetooth connection, using a fixed exchange of
 * numeric messages. retrieveAPFiles opens the connection and uses a static flag to refuse
 * overlapping runs. retrieveAPFilesCnn sends the greeting and the ID/version request, then reads a
 * 15-byte file header. requestAllData keeps requesting data headers, and downloadOneType reads
 * each body, checks its length and XOR checksum, and hands it on. Each accepted file is added to
 * CollectedData and passed to the feedback sink, status text flows through the show* helpers, and
 * m_errorCode keeps the last error set during a run.
 */
package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothSocket;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.ByteConversion;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Requests AP data.
 *
 */
public class RTGetAPFiles implements iFeedbackSink {
    /**
     * Static, so it is shared by every instance: while one download runs, any other
     * retrieveAPFiles call returns 0 at once. It is cleared in retrieveAPFiles' finally block or
     * by resetReadingFlag.
     */
    private static boolean m_reading = false;
    private static boolean m_debug_on = false;
    /**
     * Sent as the message text with feedback code 6 when a file is handed to the sink. It is
     * public and not final, so other code can change it.
     */
    public static String COM_AP_NEW_FILE = "AP File";

    public final static int ERR_NOERROR = 0;
    public final static int ERR_BAD_FILE_HEADER = 1;
    public final static int ERR_NO_READY_RESPONSE = 2;
    public final static int ERR_DATA_ATTEMPT = 3;
    public final static int ERR_REQ_IDVER_FAILED = 4;
    public final static int ERR_GREETING_FAILED = 5;
    public final static int ERR_BTCONN_FAILED = 6;
    public final static int ERR_BTSTREAM_FAILED = 7;
    public final static int ERR_DATA_NOT_SAVED = 8;
    public final static int ERR_RETR_EXC_1 = 9;
    public final static int ERR_RETR_EXC_2 = 10;
    public final static int ERR_CNN_EXC_1 = 11;
    public final static int ERR_CNN_EXC_2 = 12;
    public final static int ERR_BAD_DATA_HEADER = 13;
    public final static int ERR_GETALL_EXC = 14;
    public final static int ERR_FINAL_ALLOC = 15;
    public final static int ERR_UNKNOWN_DATA = 16;
    public final static int ERR_RESTRICTED_SIZE = 17;

    /**
     * Replaced with a new vector at the start of every retrieveAPFiles and retrieveAPFilesCnn
     * call. A reference taken from an earlier run keeps that run's files.
     */
    public Vector<APDataFile> CollectedData = new Vector<APDataFile>();

    private int m_errorCode = ERR_NOERROR;

    Vector<String> m_debugLines;
    /**
     * Reset to 0 by downloadOneType when a file is acknowledged with READY, so every file gets the
     * full set of attempts.
     */
    private int m_attemptCount = 0; // number of failed attempts to receive 1 data file
    private iFeedbackSink m_feedback = null;

    /**
     * Data lengths listed here are refused outright. They must match the header length exactly,
     * and null or empty means no restriction.
     */
    private Vector<Integer> m_restrictedSizes = null;

    /**
     * Constructor
     */
    public RTGetAPFiles(iFeedbackSink feedback) {
        m_feedback = feedback;
        m_errorCode = ERR_NOERROR;
    }

    /**
     * Constructor
     */
    public RTGetAPFiles() {
        this(null);
    }

    /**
     * iFeedbackSink interface method
     */
    public int onFeedback(int code, String message, boolean success, Object param) {
        // Forwards only non-empty text, with code 1. The sink's code, success flag and param are
        // not passed on.
        if (StrUtils.hasContent(message))
            showMessage(message);
        return 0;
    }

    /**
     * Pass a status message to caller. The "success" value will be true.
     */
    private void showMessage(String s) {
        // Code 1 is used for status, 4 for debug, 3 for errors, 7 for progress and 6 for a
        // delivered file.
        if (m_feedback != null)
            m_feedback.onFeedback(1, s, true, null);
        addDebug(1, s);
    }

    /**
     * Pass a debug message to caller. The "success" value will be true.
     */
    private void showDebug(String s) {
        if (m_feedback != null)
            m_feedback.onFeedback(4, s, true, null);
        addDebug(4, s);
    }

    /**
     * Pass an error to caller. The "success" value will be false.
     */
    private void showError(String s) {
        if (m_feedback != null)
            m_feedback.onFeedback(3, s, false, null);
        addDebug(3, s);
    }

    /**
     * Pass a progress message to caller. The "success" value will be false.
     */
    private void showProgress(String s) {
        if (m_feedback != null)
            m_feedback.onFeedback(7, s, false, null);
        addDebug(7, s);
    }

    public Vector<String> getDebugLines() {
        return m_debugLines;
    }

    public void clearDebugLines() {
        // The vector is dropped only when it holds lines. An empty one is kept.
        if (m_debugLines != null && m_debugLines.size() > 0) {
            m_debugLines.removeAllElements();
            m_debugLines = null;
        }
    }

    private void startDebug() {
        clearDebugLines();
        // When debug is off, m_debugLines stays null, so getDebugLines returns null.
        if (m_debug_on)
            m_debugLines = new Vector<String>(20);
    }

    private void addDebug(int code, String s) {
        // Lines are kept only while debug is on and a log was started. Each line is prefixed with
        // the current milliseconds.
        if (m_debug_on && m_debugLines != null && s != null) {
            m_debugLines.addElement(System.currentTimeMillis() + " " + s);
            // progress messages are not written to the system log
            if (code != 7)
                SysLog.add(s);
        }
    }

    private void endDebug() {
        // m_debug_on is static, so every call must pass debugOn again to get debug output.
        m_debug_on = false;
    }

    private boolean returnDataFile(APDataFile file) {
        boolean iRet = false;

        try {
            showMessage("Returning " + file.getFileName());
            // The file is added to CollectedData before the sink is asked, so it stays there even
            // if the sink refuses it.
            if (CollectedData == null)
                CollectedData = new Vector<APDataFile>();
            if (CollectedData != null)
                CollectedData.addElement(file);

            if (m_feedback != null) {
                int code = m_feedback.onFeedback(6, COM_AP_NEW_FILE, true, file);
                showMessage("Returned, code=" + code);
                // Only a return of 0 from the sink counts as saved. With no sink, a file always
                // counts as saved.
                iRet = (code == 0);
            } else
                iRet = true;
        } catch (Exception ex) {
            showError("returnDataFile: " + ex.getMessage());
            SysLog.add(ex, "returnDataFile");
        }
        return iRet;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public static void resetReadingFlag() {
        m_reading = false;
    }

    private boolean isDataSizeRestricted(int size) {
        boolean iRet = false;

        if (m_restrictedSizes != null && m_restrictedSizes.size() != 0) {
            for (int i = 0; i < m_restrictedSizes.size(); i++) {
                Integer I = m_restrictedSizes.elementAt(i);
                // Compares values one by one, so a single match is enough to return true.
                if (I.intValue() == size) {
                    return true;
                }
            }
        }
        return iRet;
    }

    /**
     * Downloads data from the AP and puts it in CollectedData in the order received.
     */
    public int retrieveAPFiles(String bdAddress, boolean unconditional, Vector<Integer> restrictedSizes, boolean debugOn) {
        int iRet = 0;
        // The output state is reset before the busy check, so a refused call still clears
        // CollectedData and the error code.
        CollectedData = new Vector<APDataFile>();
        m_errorCode = ERR_NOERROR;
        m_restrictedSizes = restrictedSizes;

        if (!m_reading) {
            m_debug_on = debugOn;
            startDebug();
            showMessage("Downloading " + bdAddress);
            m_reading = true;
            try {
                if (m_debug_on)
                    showMessage("Connecting...");
                // This outer finally also closes the connection after a failed connect or an outer
                // exception, and it clears m_reading even when an exception is thrown.
                if (BTUtils.openConnection(bdAddress)) {
                    if (m_debug_on)
                        showMessage("Connected.");
                    try {
                        BluetoothSocket cnn = BTUtils.getConnection();
                        // This returns the number of files accepted. Errors show only through
                        // getErrorCode.
                        iRet = retrieveAPFilesCnn(cnn, unconditional);
                        if (m_debug_on)
                            showMessage("Downloaded count: " + iRet);
                    } catch (Exception ex) {
                        m_errorCode = ERR_RETR_EXC_1;
                        SysLog.add(ex, "retrieveAPFilesA.1");
                        showError("EXC1 " + ex.getMessage());
                    } finally {
                        BTUtils.closeConnection();
                    }
                } else {
                    showMessage("Failed to connect");
                    m_errorCode = ERR_BTCONN_FAILED;
                    if (BTUtils.getLastException() != null)
                        showError(BTUtils.getLastException().toString());
                }
            } catch (Exception ex) {
                m_errorCode = ERR_RETR_EXC_2;
                SysLog.add(ex, "retrieveAPFilesA.2");
                showError("EXC2 " + ex.getMessage());
            } finally {
                BTUtils.closeConnection();
                m_reading = false;
            }
            if (m_debug_on)
                showMessage("Return code: " + m_errorCode);
            endDebug();
        } else {
            showMessage("Aborted - already reading.");
        }
        return iRet;
    }

    /**
     * Runs the download exchange over an open connection and returns the number of files received.
     */
    private int retrieveAPFilesCnn(BluetoothSocket cnn, boolean unconditional) {
        // The steps run in a fixed order: open streams, greeting, ID/version request, 15-byte
        // header, all data, FINISHED, close streams. If any check fails, the steps after it are
        // skipped.
        int iRet = 0;
        CollectedData = new Vector<APDataFile>();
        m_errorCode = ERR_NOERROR;

        try {
            if (BTUtils.openStreams(cnn)) {
                //
                // StartRequestTransfer
                //
                showMessage("Sending greeting...");
                // The greeting parameter is "udx" only for an unconditional download. Otherwise it
                // is null.
                String parameters = null;
                if (unconditional)
                    parameters = "udx";
                if (RTUtils.sendGreeting("ACME-5550100001", parameters, "ACME-5550100002\0")) {
                    try {
                        //
                        // RequestTransfer
                        //
                        // --> Send Req ID and Ver
                        if (sendOTAMessage(REQUESTIDANDVER, "Req. ID and ver")) {
                            //  <-- Receive box ID, version number (15)
                            byte[] fileHeader = new byte[FILE_HEADER_SIZE];
                            // The same header is later written at the front of every downloaded
                            // file, so a short read ends the run before any data is requested.
                            int iCnt = BTUtils.readBytes(fileHeader, fileHeader.length, m_feedback);
                            if (iCnt == fileHeader.length) {
                                showDebug("Header size OK");
                                // Bytes 0 to 3 form the box ID and are passed with byte 3 first.
                                // The version text takes bytes 5 through 14 of the header.
                                long boxID = ByteConversion.unsignedIntToLong(
                                        fileHeader[3], fileHeader[2], fileHeader[1], fileHeader[0]);
                                byte[] ver = new byte[10];
                                for (int i = 0; i < ver.length; i++)
                                    ver[i] = fileHeader[i + 5];
                                showMessage("ID=" + boxID + ", ver=" + new String(ver));

                                //
                                // RequestAllData
                                //
                                //  <-- receive FM, engine, event if applicable
                                iRet = requestAllData(fileHeader);
                                showDebug("RequestAllData returned " + iRet);

                                // --> Finished
                                sendOTAMessage(FINISHED, "Sending FINISHED");
                            } else {
                                m_errorCode = ERR_BAD_FILE_HEADER;
                                showError("failed (" + iCnt + ") bytes read");
                            }
                        } else {
                            m_errorCode = ERR_REQ_IDVER_FAILED;
                            showError("failed");
                        } // ReqIDVer OK?
                    } catch (Exception ex) {
                        m_errorCode = ERR_CNN_EXC_1;
                        SysLog.add(ex, "retrieveAPFilesCnn.1");
                    }
                } else {
                    m_errorCode = ERR_GREETING_FAILED;
                    showError("Greeting send failure");
                } // greeting ok?
                // Reached only on the greeting paths. If an exception escapes to the outer catch,
                // this step is skipped.
                BTUtils.closeStreams();
            } else {
                m_errorCode = ERR_BTSTREAM_FAILED;
            }
        } catch (Exception ex) {
            m_errorCode = ERR_CNN_EXC_2;
            SysLog.add(ex, "retrieveAPFilesCnn.2");
        }
        showMessage("EOF retrieveAPFiles()");
        return iRet;
    }

    /**
     * Request and accept all types of data available from the AP. Order in which they are sent is fixed: fuel model, engine, event.
     */
    private int requestAllData(byte[] fileHeader) {
        int iRet = 0;
        // 128 bytes is enough for the 9-byte data header. The buffer is reused on each pass.
        byte[] bytes = new byte[128];
        int dataType = 0;

        m_attemptCount = 0;
        // The counter starts at 0 and the loop runs while it is 3 or less, so there are at most 4
        // passes without success. A successful file resets the counter to 0 inside
        // downloadOneType, so a stream of good files can go on until DATACOMPLETE or an error. A
        // bad header read only counts as one pass and then tries again.
        while (m_attemptCount <= NUM_DATA_ACCEPT_ATTEMPTS) {
            m_attemptCount++;
            try {
                //
                // --> Request data
                //
                sendOTAMessage(REQUESTDATA, "Requesting Data");

                //
                // <-- Receive DataHeader type = 4; length = 4; checksum = 1 (9)
                //
                int iRead = BTUtils.readBytes(bytes, DATA_HEADER_SIZE, m_feedback);
                if (iRead == DATA_HEADER_SIZE)
                {
                    showDebug("Data header size OK");
                    int dataLen = 0;
                    int checksum = 0;
                    // Header layout: type is bytes 0 to 3, length is bytes 4 to 7, each passed
                    // highest index first, and checksum is byte 8. A length above
                    // Integer.MAX_VALUE wraps negative when cast to int and is caught by the check
                    // below.
                    dataType = (int) ByteConversion.unsignedIntToLong(
                            bytes[3], bytes[2], bytes[1], bytes[0]);
                    dataLen = (int) ByteConversion.unsignedIntToLong(
                            bytes[7], bytes[6], bytes[5], bytes[4]);
                    checksum = ByteConversion.convertByteToInt(bytes[8]);
                    showMessage("Type=" + dataType + " len=" + dataLen + " chk=" + checksum);

                    //
                    // check upload limitation. also check if it is unknown data
                    //
                    if (dataLen < 0) {
                        // A negative length does not break the loop, so another REQUESTDATA is
                        // sent while attempts remain.
                        m_errorCode = ERR_BAD_DATA_HEADER;
                        showError("Invalid data length: " + dataLen);
                    } else if (isDataSizeRestricted(dataLen)) {
                        showDebug("AP skipped " + dataLen + "B");
                        SysLog.add(SysLog.SL_DBG, "AP skipped " + dataLen + "B");
                        m_errorCode = ERR_RESTRICTED_SIZE;
                        // A restricted size ends the whole download, not just this file, and
                        // leaves ERR_RESTRICTED_SIZE set.
                        break;
                    } else {
                        //
                        // determine action
                        //
                        boolean iterate = true;
                        int dataDesc = 0;
                        switch (dataType) {
                            case FMDATA:
                                showMessage(">>FMDATA_FILE");
                                dataDesc = FMDATA_READY;
                                break;
                            case ENGDATA:
                                showMessage(">>ENGDATA_FILE");
                                dataDesc = ENGDATA_READY;
                                break;
                            case EVENTDATA:
                                showMessage(">>EVENTDATA_FILE");
                                dataDesc = EVENTDATA_READY;
                                break;
                            case DATACOMPLETE:
                                showMessage(">>DATACOMPLETE");
                                // DATACOMPLETE leaves dataDesc at 0, so the check below breaks out
                                // of the loop and the error code is left as it was.
                                iterate = false;
                                break;
                            default:
                                showMessage(">>Unknown data");
                                iterate = false;
                                m_errorCode = ERR_UNKNOWN_DATA;
                                break;
                        }

                        //
                        // do action
                        //
                        if (dataDesc != 0 && iterate) {
                            // Any failed file ends the loop, whatever its cause: a bad length, a
                            // bad checksum, a refused save or no READY reply. Only a successful
                            // file clears the error code.
                            if (downloadOneType(dataDesc, dataLen, fileHeader, checksum)) {
                                iRet++;
                                m_errorCode = ERR_NOERROR;
                            } else
                                break;
                        } else
                            break;
                    }
                } else {
                    m_errorCode = ERR_BAD_DATA_HEADER;
                    showError("Failure reading data header: " + iRead);
                }
            } catch (Exception ex) {
                m_errorCode = ERR_GETALL_EXC;
                showError("requestAllData: " + ex.getMessage());
                SysLog.add(ex, "requestAllData");
            }
        }
        return iRet;
    }

    private boolean downloadOneType(int dataDesc, int dataLen, byte[] fileHeader, int checksum) {
        boolean iRet = false;

        //
        // Send Ready Alert
        //
        int recvChecksum = 0x00;
        // Waits through GenUtils.pause(50) before sending READY, which asks the unit to send the
        // body.
        GenUtils.pause(50);
        sendOTAMessage(READY, "Sending READY");
        int headerLen = fileHeader.length;
        // The size passed here is only a starting capacity. The stream holds the 15-byte file
        // header followed by the body.
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream(headerLen + Math.min(dataLen, 15000));
        dataStream.write(fileHeader, 0, headerLen);
        int totRead = 0;

        //
        // Accept binary data
        //
        showMessage("Downloading Truck");
        try {
            showDebug("Requesting " + dataLen + " bytes");

            // Very large bodies, over 200000 bytes, get a garbage collection run before the read
            // buffers are filled.
            if (dataLen > 200000)
                System.gc();

            int errCount = 0;
            byte[] tempBuffer = new byte[15000];

            // Reads in chunks of at most 15000 bytes. For example, a length of 32000 is read as
            // 15000, 15000 and then 2000. A read of 0 or less adds to errCount, which any good
            // read resets, so 4 empty reads in a row end the loop.
            while (totRead < dataLen && errCount <= 3) {
                int bytesToRead = dataLen - totRead;
                if (bytesToRead > tempBuffer.length)
                    bytesToRead = tempBuffer.length;

                int iRead = BTUtils.readBytes(tempBuffer, bytesToRead, m_feedback);
                if (iRead > 0) {
                    errCount = 0;
                    // Never stores more than dataLen bytes in total. Only stored bytes go into the
                    // XOR checksum, which is the running XOR of every body byte taken as 0 to 255.
                    int toStore = Math.min(iRead, dataLen - totRead);
                    for (int i = 0; i < toStore; i++)
                        recvChecksum ^= (tempBuffer[i] & 0x000000FF);
                    if (toStore > 0)
                        dataStream.write(tempBuffer, 0, toStore);
                    totRead += iRead;
                    if (m_debug_on)
                        showProgress(":: " + totRead + " [" + iRead + "]");
                } else {
                    GenUtils.pause(50);
                    showDebug(":: <empty stream> after " + iRead);
                    errCount++;
                }
            }
        } catch (Exception ex) {
            showError("Read exception: " + ex.getMessage());
        }

        // A file succeeds only when the full length arrives and the XOR equals header byte 8. A
        // zero-length body skips the loop, leaves the checksum at 0, and yields a file made of
        // just the 15-byte header.
        if (totRead >= dataLen && recvChecksum == checksum) {
            showMessage("Read " + totRead + " byte(s) chk=" + recvChecksum);
            showDebug("Len and checksum OK!");
            byte[] dataBuffer = dataStream.toByteArray();
            APDataFile file = new APDataFile(dataDesc, dataBuffer, new DTDateTime());
            boolean returnedOk = returnDataFile(file);
            showDebug("Data saved: " + returnedOk);

            try {
                System.gc();
            } catch (Exception ex) {
                SysLog.add(ex, "downloadOneType.gc");
            }

            if (returnedOk) {
                //
                // Send data received
                //
                sendOTAMessage(DATARECVD, "Sending 'Data Received'");
                //
                // <-- Ready Alert?
                //
                long ota_msg = readOTAMessage("Waiting for 'Ready' response");
                if (ota_msg != READY) {
                    m_errorCode = ERR_NO_READY_RESPONSE;
                } else {
                    m_attemptCount = 0; // reset
                    iRet = true;
                }
            } else {
                //
                // Send error alert if not saved
                //
                sendOTAMessage(DATAATTEMPTTIMEOUT, "Sending 'Data attempt timeout'");
                m_errorCode = ERR_DATA_NOT_SAVED;
            }
        } else if (totRead >= dataLen) {
            showError("Checksum mismatch: " + recvChecksum + " vs " + checksum);
            m_errorCode = ERR_DATA_ATTEMPT;
        } else {
            showError("Not enough bytes read: " + totRead + " of " + dataLen);
            m_errorCode = ERR_DATA_ATTEMPT;
        }
        return iRet;
    }

    private boolean sendOTAMessage(long msg, String comment) {
        // The formatted bytes are used only for the debug hex dump. The actual send is done by
        // RTUtils.sendOTAMessage, whose result is returned.
        byte[] bytes = RTUtils.formatOTAMessage(msg);
        showDebug(">" + bytes.length + " [" + StrUtils.bytes2HexString(bytes, " ") + "]");
        showMessage(comment + " (" + msg + ")");
        return RTUtils.sendOTAMessage(msg);
    }

    private long readOTAMessage(String comment) {
        showMessage(comment);
        byte[] bytes = new byte[4];
        // The array starts as zeros, so on a short read the missing bytes count as 0 in the value
        // decoded below.
        int iRead = BTUtils.readBytes(bytes, bytes.length, m_feedback);
        showDebug("<" + iRead + " [" + StrUtils.bytes2HexString(bytes, " ") + "]");
        long ret = ByteConversion.unsignedIntToLong(bytes[3], bytes[2], bytes[1], bytes[0]);
        showMessage("Received message: " + ret);
        return ret;
    }

    private static final int UPGRADE_ONLY_RECVD = 2;
    private static final int UPGRADE_WITH_ERASE_RECVD = 3;
    private static final int GREETING_RECVD = 1;
    private static final int NO_GREETING = 0;
    private static final int GREETING_TIMEOUT = -1;

    // OTAAP Constants
    private static final int READY = 100003;
    /**
     * These message codes are sent through RTUtils and compared against 4-byte values read back.
     * FMDATA, ENGDATA and EVENTDATA are compared with the type field of the data header.
     */
    private static final int REQUESTDATA = 100002;
    private static final int REQUESTIDANDVER = 100001;
    private static final int DATARECVD = 100004;
    private static final int DATACORRUPT = 100005;
    private static final int DATAATTEMPTTIMEOUT = 100006;
    private static final int DATACOMPLETE = 100007;
    private static final int UPGRADESW = 100008;
    private static final int UPGRADESWERASE = 100012;
    private static final int UPGRADEERROR = 100009;
    private static final int UPGRADERECVD = 100010;
    private static final int FINISHED = 100011;
    private static final int FMDATA = 200001;
    private static final int ENGDATA = 400001;
    private static final int EVENTDATA = 500001;

    /**
     * The file header is 4 ID bytes and 10 version bytes, read from bytes 5 to 14. The data header
     * is 4 type bytes, 4 length bytes and 1 checksum byte.
     */
    private static final int FILE_HEADER_SIZE = 15;
    private static final int DATA_HEADER_SIZE = 9;
    private static final int NUM_DATA_ACCEPT_ATTEMPTS = 3;

    // ---------------------------------------------------------------------------
    // data types
    // ---------------------------------------------------------------------------

    private static final int FMDATA_READY = 1;
    /**
     * These values are passed to APDataFile as the file kind. They must be non-zero, because
     * requestAllData treats a dataDesc of 0 as nothing to download.
     */
    private static final int ENGDATA_READY = 2;
    private static final int EVENTDATA_READY = 3;
}
