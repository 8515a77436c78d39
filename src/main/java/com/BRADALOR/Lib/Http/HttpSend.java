/*
 * Sends blocking HTTP GET requests and UDP datagrams, and packs each outcome into an
 * HttpNetResults object with a numeric error code, connected flag, status and content. Both
 * senders take the same path: count the attempt in ConnectStats, check the optional
 * iNetworkConditions gates for signal and permission, append the HttpSettings device parameters,
 * send, then count success or failure. Progress and errors go to an optional iFeedbackSink, and
 * debug-only messages depend on a per-instance flag. A static timestamp shared by all instances
 * records the last successful send.
 */
package com.BRADALOR.Lib.Http;

import android.util.Log;

import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSend{

	private static final String LOG_TAG 					= "TP3_HttpSend";
	
//----------	Class member variables -----------------------------------------
	private static DTDateTime m_lastHttpConnection 			= (new DTDateTime()).getDateOffsetByDays(-7L);
	private iFeedbackSink m_feedback						= null;
	private boolean 		m_debug 						= false;

	/**
	 * Milliseconds, applied separately to connect and to read, so a slow server can block a GET
	 * for about ten seconds at each stage.
	 */
	static final int CONNECTION_TIMEOUT 						= 10000;
	
	/**
	 * @param feedback - use a feedback sink to output feedback, or pass null
	 */
	public HttpSend( iFeedbackSink feedback ){
		m_feedback 	= feedback;
		m_debug		= false;
	}

	private void showFeedback(String msg, boolean success){
		// Without a sink, feedback is dropped and only showError and showDebug still reach logcat.
		if( m_feedback != null ){
			m_feedback.onFeedback(4, msg, success, null);
		}
	}
	
	private void showMessage(String msg){
		if( !StrUtils.isEmpty(msg) ){
			showFeedback(msg, true);
		}
	}
	
	private void showError(String msg){
		if( !StrUtils.isEmpty(msg) ){
		 Log.e(LOG_TAG, "ERROR-HTTPSending: + " + msg);
			showFeedback(msg, false);
		}
	}
	
	private void showDebug(String msg){
		// Debug output reaches logcat and the sink only after setDebug(true).
		if( m_debug && !StrUtils.isEmpty(msg) ){
		 Log.d(LOG_TAG, "DEBUG-HTTPSending: + " + msg);
			showFeedback(msg, true);
		}
	}

	
	
   /**
    * Sends an HTTP.GET request and returns an HttpNetResults object. 
    * It does so synchronously, blocking program flow until the send is finished or a certain ammount of time has elapsed.
    * @param requestURL a valid URL string.
    * @param networkConditions an iNetworkConditionsobject or null. We pass it networkConditions to get a notice as soon sending is about to take place. If false is returned, we do nothing and report an error.
    * @return HttpNetResults - an HttpNetResults result packet.
    */
	public HttpNetResults sendGetRequest( String requestURL, iNetworkConditions networkConditions ) {
	  
		showDebug("sendGetRequest START");
		showDebug("URL: " + requestURL);

		ConnectStats.incHTTPTotal();
		ConnectStats.incGetIn();

		// Error codes used below: 0 success, 1 attempted without a 200 reply, 4 weak signal, 5
		// network disabled, 6 unexpected exception, 7 IOException.
		HttpNetResults netResults = new HttpNetResults();
		
        netResults.setSentMessage(requestURL);
        
        StringBuffer buf = new StringBuffer();
       
		// b gates each later stage; a failed gate counts its own failure and GetOut here, because
		// the shared accounting after the request is never reached.
		boolean b = true;
		if( networkConditions != null ){
			b = networkConditions.isRadioSignalAcceptable();
			if( b == false ){	
				netResults.setErrorCode(4);
				netResults.setErrorMessage("Signal too weak");
				showMessage(netResults.getErrorMessage());
				ConnectStats.incHTTPConnections(false);
				ConnectStats.incGetOut();
			}
		}else{
			b  = true;	
		}
		
		if( b ){
			if( networkConditions != null ){
				b = networkConditions.isNetworkAllowed();
				if( b == false ){
					netResults.setErrorCode(5);
					netResults.setErrorMessage("Network disabled");
					showMessage(netResults.getErrorMessage());
					ConnectStats.incHTTPConnections(false);
					ConnectStats.incGetOut();
				}
			}else{
				b = true;	
			}
		}
		
		
		if( b ){
			// Set before sending, so a reply with any status other than 200 keeps code 1 while
			// connected is true and the real status is stored.
			netResults.setErrorCode(1);
	
			HttpURLConnection connection = null;
			InputStream is = null;
			DataInputStream dis = null;
	
			try {
				// The parameters are appended as-is, so the settings string must carry its own
				// separator such as '&' or '?'.
				if( StrUtils.hasContent( HttpSettings.getDeviceSpecificURLParameters() ) ){
					requestURL += HttpSettings.getDeviceSpecificURLParameters();
				}
				
				showDebug("Connector.open");
				showDebug("Final URL: " + requestURL);
				URL url = new URL(requestURL);
				connection = (HttpURLConnection)url.openConnection();
	
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(CONNECTION_TIMEOUT);
				showDebug("getting HTTP Status");
				// getResponseCode performs the actual request.
				int status = connection.getResponseCode();
	
				netResults.setConnected(true);
				netResults.setHttpStatus(status);
				showMessage("HTTP Status: " + status);
	
				switch(status){
					case HttpURLConnection.HTTP_OK:{
						netResults.setErrorCode(0);
						showDebug("getting input stream...");
						is = connection.getInputStream();
						dis = new DataInputStream(is);
						showDebug("OK");
						
						while(true){
 							int b1 = dis.read();
							// Reads one byte at a time and casts it to char, so multibyte text
							// becomes one char per byte; reading stops at end of stream or once
							// 500000 chars are held, silently truncating longer bodies.
							if( b1 >= 0 && buf.length() < 500000 ){
								buf.append( (char) (b1) );
							}else{
								break;
							}
						}
						if( m_debug ) showDebug("total read: " + buf.length());
						showDebug("closing input stream");
						// Closed again in finally; that second close is caught and only shown as
						// debug.
						dis.close();
						showMessage("HTTP success");
						break;
					}

					default:{
						showMessage("wrong status, failed");
						break;
					}
				}
	
			}catch(IOException ioe){
				netResults.setErrorCode( 7 );
				// expected connectivity errors are not logged
				String msg = StrUtils.notNullStr( ioe.getMessage() );
				showMessage("EXC " + msg );
				netResults.setErrorMessage(msg);
				// Case-sensitive substring checks; IOExceptions whose message contains any of the
				// three markers still get code 7 but skip SysLog.
				if( ( msg.indexOf("NS101") == -1 )  && ( msg.indexOf("SignIn") == -1 ) && ( msg.indexOf("navailable") == -1) )
					SysLog.add(ioe, "sendGetRequest.1");
			}catch(Exception exc){
				netResults.setErrorCode( 6 );
				String msg = StrUtils.notNullStr( exc.getMessage() );
				showMessage("EXC " + msg );
				netResults.setErrorMessage(msg);
				SysLog.add(exc, "sendGetRequest.2");
			}finally{
				if( dis != null ){
					try{
						dis.close();
					}catch (Exception exc){
						showDebug("is exc " + StrUtils.notNullStr(exc.getMessage()));
					}
				}//errors are tolerated
	
				if( is != null ){
					try{
						is.close();
					}catch (IOException ioe){
						showDebug("is exc " + StrUtils.notNullStr(ioe.getMessage()));
					}
				}//errors are tolerated
	
				if (connection != null){
					connection.disconnect();
				}
			}
	
			// Only code 0 counts, so a non-200 status is recorded as a failed connection and
			// leaves the shared timestamp unchanged.
			boolean success = netResults.getErrorCode() == 0; 
			ConnectStats.incHTTPConnections( success );
			if( success )
				setLastHttpTimestamp( new DTDateTime() );
			
			showDebug("sendGetRequest END");
			ConnectStats.incGetOut();
			
			// Content is an empty string whenever no 200 body was read.
			netResults.setContent(buf.toString());
		}
		
		return netResults;
	}
	
	/**
	  * Sends an UDP packet. 
	  * It does so synchronously, blocking the program flow until the send is finished.
	  * 
	  *	@param requestURL host and port, e.g. "203.0.113.10:4567"
	  * @param message a message body string. Null or empty is reported as an error.
	  * @return HttpNetResults - an HttpNetResults result packet.
	  */
	public HttpNetResults sendUDP( String requestURL, String message, iNetworkConditions networkConditions ){
		DatagramSocket socket = null;
		DatagramPacket datagram = null;

		ConnectStats.incUDPTotal();
		ConnectStats.incUdpIn();
		HttpNetResults netResults = new HttpNetResults();
		// Recorded before validation, so a null address or message appears as "null" in the sent
		// message.
		netResults.setSentMessage(requestURL + "/" + message);
        
        boolean b = false;
        
        // Code 2 marks an empty address and code 3 an empty message; neither reaches the network
        // gates.
        if( StrUtils.isEmpty(requestURL) ){
        	netResults.setErrorCode( 2 );
        	ConnectStats.incUDPConnections(false);
        	ConnectStats.incUdpOut();
        }else{
        	if( StrUtils.isEmpty(message) ){
        		netResults.setErrorCode( 3 );
            	ConnectStats.incUDPConnections(false);
            	ConnectStats.incUdpOut();
        	}else{
	    		b = true;
        	}
        }


		
		if( b ){
			b = true;
			if( networkConditions != null ){
				b = networkConditions.isRadioSignalAcceptable();
				if( b == false ){	
					netResults.setErrorCode(4);
					netResults.setErrorMessage("Signal too weak");
					showMessage( netResults.getErrorMessage() );
					ConnectStats.incUDPConnections(false);
					ConnectStats.incUdpOut();
				}
			}else{
				b  = true;	
			}
		}
			
		if( b ){
			if( networkConditions != null ){
				b = networkConditions.isNetworkAllowed();
				if( b == false ){
					netResults.setErrorCode(5);
					netResults.setErrorMessage("Network disabled");
					showMessage( netResults.getErrorMessage() );
					ConnectStats.incUDPConnections(false);
					ConnectStats.incUdpOut();
				}
			}else{
				b = true;	
			}
		}

		if( b ){
			netResults.setErrorCode(1);
			
			try{
				showMessage("Sending UDP...");
				
			    if( StrUtils.hasContent( HttpSettings.getDeviceSpecificURLParameters() ) ){
			    	requestURL += HttpSettings.getDeviceSpecificURLParameters();
				}
				showDebug( "URL: " + requestURL);

				socket = new DatagramSocket();
				
				if (socket != null) {
					java.net.URL urlHost = new java.net.URL("http://" + requestURL);
					
					java.net.SocketAddress sockaddr = new java.net.InetSocketAddress(urlHost.getHost(), urlHost.getPort() );
					
					// getBytes uses the platform default charset; the packet length is the byte
					// count, not the char count.
					int length = message.getBytes().length;
					  
					byte[] buffer = message.getBytes();
					datagram = new DatagramPacket(buffer, length, sockaddr);
					
				    socket.send(datagram);		    
					// UDP gets no reply, so success means only that the socket accepted the
					// datagram; it still updates the shared timestamp.
					setLastHttpTimestamp( new DTDateTime() );
					netResults.setErrorCode( 0 );
					netResults.setConnected(true);
					showMessage( "Datagram sent." );
				}
			}catch(IOException ioe){
				netResults.setErrorCode( 7 );
				String msg = StrUtils.notNullStr( ioe.getMessage() );
				showMessage("EXC " + msg );
				netResults.setErrorMessage(msg);
				// Only the NS101 marker is filtered here, unlike the three markers in
				// sendGetRequest.
				if( msg.indexOf("NS101") == -1 )
					SysLog.add(ioe, "sendUDP.IO");
			}catch(Exception exc){
				netResults.setErrorCode( 6 );
				String msg = StrUtils.notNullStr( exc.getMessage() );
				netResults.setErrorMessage(msg);
				// This path logs through showError, so it reaches logcat even with debug off.
				showError(msg);
				SysLog.add(exc, "sendUDP");
			}finally{
				if (socket != null){
					socket.close();
				}
			}
			boolean success = netResults.getErrorCode() == 0; 
			ConnectStats.incUDPConnections( success );
			ConnectStats.incUdpOut();
		}
		return netResults;
	}
	
	/**
	 * Keeps digits, ASCII letters and = - . ; / unchanged and writes every other char as % plus
	 * its lowercase hex value: space (32) becomes "%20", tab (9) gets the zero pad as "%09".
	 * Values over 255 give more hex digits, so '€' becomes "%20ac". Since ? & and : are encoded
	 * too, pass single parameter values, not whole URLs. Null input returns "".
	 */
	public static String encodeURL(String url){
		String res = null;
		
		if( url == null ){
			res = "";
		}else{
			try{
			    StringBuffer encodedStr = new StringBuffer(100);
			    
			    for (int i=0; i<url.length();i++) {
			      char ch = url.charAt(i);
			      if ( (ch>='0' && ch<='9') || (ch>='A' && ch<='Z') || (ch>='a' && ch<='z') || (ch=='=') || (ch=='-') || (ch=='.') || (ch==';') || (ch=='/') ){
			    	  encodedStr.append(ch);
			      }else{
			    	  if (ch>15){
			    		  encodedStr.append("%" + Integer.toHexString(ch));
			    	  }else{
			    		  encodedStr.append("%0" + Integer.toHexString(ch));
			    	  }
			      }
			    }
			    
				res = encodedStr.toString();
			}catch(Exception e){
				res = null;
				SysLog.add(e, "urlEncoder " + url);
			}
		}
		return res;
	}
	
	public static DTDateTime getLastHttpTimestamp() {
		return m_lastHttpConnection;
	}
	
	public static void setLastHttpTimestamp(DTDateTime ts) {
		// Null is ignored so the shared timestamp never becomes null.
		if( ts != null ){
			m_lastHttpConnection = ts;
		}
	}

	public boolean isDebug() {
		return m_debug;
	}

	/**
	 * Changes only this instance; other HttpSend objects keep their own flag.
	 */
	public void setDebug(boolean debug) {
		m_debug = debug;
	}
	
	
}
