/*
 * Uploads a byte payload to the server as Base64 text and turns the server's reply into an integer
 * result code. postData first returns early on null data, a weak radio signal or a disallowed
 * network. Otherwise it opens a connection to the URL from HttpSettings, sends headers and body,
 * reads the whole reply and records the time in HttpSend. Progress and errors go to the Android
 * log and to the optional iFeedbackSink through the private show helpers. Any result other than
 * success makes HttpSettings switch to its next post URL.
 */
package com.BRADALOR.Lib.Http;

import android.util.Log;

import com.BRADALOR.Lib.Base64;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class HttpPointsCollector  {

	// --- members
	private iFeedbackSink m_feedback = null;

	private static final String LOG_TAG = "TP3_HttpPointsCollector";

	// --- constructor
	public HttpPointsCollector(iFeedbackSink feedback) {
		m_feedback = feedback;
	}

	// --- private
	private void showMessage(String msg){
		if(m_feedback != null){
			Log.v(LOG_TAG, "MESSAGE-HTTPPost: + " + msg);
			m_feedback.onFeedback(1, msg, false, null);
		}
	}
	private void showDebug(String msg){
		if(m_feedback != null){
			Log.d(LOG_TAG, "DEBUG-HTTPPost: + " + msg);
			m_feedback.onFeedback(4, msg, true, null);
		}
	}
	private void showError(String msg){
		if(m_feedback != null){
			Log.e(LOG_TAG, "ERROR-HTTPPost: + " + msg);
			m_feedback.onFeedback(3, msg, false, null);
		}
	}
	
    /**
     * postData itself assigns only RESP_Success, RESP_Weak_Signal, RESP_Net_Off and, as the
     * fallback when the reply is not a number, RESP_Error; any other value is the server's reply
     * parsed as an integer.
     */
    public static final int
      RESP_Upgrade              = -1
    , RESP_Error                = -2
    , RESP_NULL_Data            = -3
    , RESP_Net_Off              = -4
    , RESP_Weak_Signal          = -5
    , RESP_Success              = 0
    , RESP_FileSizeMismatch     = 1
    , RESP_MaxFileExceeeded     = 2
    , RESP_IOException          = 3
    , RESP_NoFile               = 4
    , RESP_InvalidID            = 6
    , RESP_DBError              = 7
    , RESP_Unknown              = 8
    , RESP_Disabled				= 9
      ;
    
	public int postData(String name, byte[] data, long bsID, iNetworkConditions networkConditions){
		// Every return path calls ConnectStats.incPostOut exactly once to balance this incPostIn.
		ConnectStats.incPostIn();
		int response = RESP_Error;

		// Null data is reported as success without any network use; empty but non-null data is
		// still posted.
		if (data == null) {
			// nothing to send
			SysLog.add(SysLog.SL_DBG, "AP null data to send");
			ConnectStats.incPostOut();
			response = RESP_Success;
			
		} else	if (   (networkConditions != null) 
				&& (! networkConditions.isRadioSignalAcceptable())) {
			ConnectStats.incPostOut();
			response = RESP_Weak_Signal;
			
		} else	if (   (networkConditions != null) 
				 && (! networkConditions.isNetworkAllowed())) {
			ConnectStats.incPostOut();
			response = RESP_Net_Off;
			
		} else {
			StringBuffer responseMessage = new StringBuffer();
			try{
				showMessage("Data post started...");
				String encodedData = null;
				if(data != null){
					encodedData = Base64.encode(data);
				}else{
					encodedData = "<empty>";
				}

				// Add device specific parameters (such as device class / device type etc.)
				String requestURL = HttpSettings.getPostURL();
				if(StrUtils.hasContent(HttpSettings.getDeviceSpecificURLParameters())){
					requestURL += HttpSettings.getDeviceSpecificURLParameters();
				}
				showDebug("URL: " + requestURL);
				URL url = new URL(requestURL);
				URLConnection conn = url.openConnection ();
				if(conn != null){
					conn.setConnectTimeout(HttpSend.CONNECTION_TIMEOUT);
					conn.setReadTimeout(HttpSend.CONNECTION_TIMEOUT);
					showDebug("Connected. Sending...");
					conn.setRequestProperty("User-Agent", "tpMobile");
					conn.setRequestProperty("Content-Language", "en-CA");
					conn.setRequestProperty("Content-Type", "binary/octet-stream");
					conn.setRequestProperty("Content-Transfer-Encoding", "base64");
					// Content-Length is the length of the Base64 text, while totalbytes carries
					// the raw byte count; with standard Base64, 3 bytes become 4 characters.
					conn.setRequestProperty("Content-Length", String.valueOf(encodedData.length()));
					conn.setDoOutput(true);
					conn.setRequestProperty("Device-Class", "mobile");
					conn.setRequestProperty("Device-Lang", "android");
					// A bsID of zero or below is sent as baseid 1.
					conn.setRequestProperty("baseid", String.valueOf((bsID > 0 ? bsID : 1)));
					conn.setRequestProperty("totalbytes", String.valueOf((data != null ? data.length : 0)));
					conn.setRequestProperty("filename", name);
					OutputStreamWriter dos = new OutputStreamWriter(conn.getOutputStream());
					if(dos != null){
						dos.write(encodedData);
						dos.flush();
						showDebug("File sent. Reading response...");
						DataInputStream dis = new DataInputStream(conn.getInputStream());
						if(dis != null){
							int ch;
								// Each byte read becomes one char with a value from 0 to 255, so
								// the reply is treated as single-byte text.
								while ((ch = dis.read()) != -1)
									responseMessage.append((char)ch);
							try{
								dis.close();
							}catch(Exception e){

							}
						}
						try{
							dos.close();
						}catch(Exception e){

						}
					}
					// Recorded only when a connection object was obtained and no exception was
					// thrown before this point.
					HttpSend.setLastHttpTimestamp(new DTDateTime());
				}
				showMessage("Data post finished.");
				showMessage("Resp: [" + responseMessage.toString() + "]");
			}catch(IOException e){
				String error = e.getMessage();
				showError(error);
				// IOExceptions whose message contains NS101 or SignIn are shown but not written to
				// SysLog; a null message is always logged.
				if ((error == null) || ((error.indexOf("NS101") == -1) && (error.indexOf("SignIn") == -1))) {
					SysLog.add(e, "PC.postData.1");
				}
				showMessage("AP Post failed (1)");
			}catch(Exception e1){
				SysLog.add(e1, "PC.postData.2");
				showMessage("AP Post failed (2)");
			}
			ConnectStats.incPostOut();
			// After a failure responseMessage may be empty or partial, and toInt turns it into
			// RESP_Error unless it parses as a number. Any result other than 0 switches to the
			// next post URL.
			response = StrUtils.toInt(responseMessage.toString(), RESP_Error);
			if (response != RESP_Success) HttpSettings.useNextPostUrl();
		}
		
		return response;
	}
}
