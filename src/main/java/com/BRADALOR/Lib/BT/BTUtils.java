/*
 * Manages one static RFCOMM socket and its WaitableStream, shared by every caller in the process,
 * and converts device addresses between text forms and a 48-bit long. openConnection normalises
 * the address, creates and connects the socket with retries, and wraps its streams. sendBytes,
 * readBytes, readByte and flush then act on that stream. closeConnection and closeStreams release
 * the socket and stream unless BTConfig continuous mode is set, which keeps a connection alive
 * until forceCloseConnection clears the mode. Failures are recorded in m_lastException or logged
 * rather than thrown.
 */
package com.BRADALOR.Lib.BT;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class BTUtils
{
    private static final String LOG_TAG = "TP3_"+BTUtils.class.getName();
    
    //-----------------------------------------------------------------------------
	private static BluetoothSocket m_socket;
	private static BluetoothAdapter m_adapter;
    private static WaitableStream m_waitableStream = null;
    
    //-----------------------------------------------------------------------------
    public static Exception m_lastException = null;
    
    //-----------------------------------------------------------------------------
    private static int m_readDelay = 30;
    
    //-----------------------------------------------------------------------------
    private static int m_readTimeout = 10000;
    private static int m_writeTimeout = 10000;	
    /**
     * Incremented once per openConnection call that actually tries to connect, not once per retry.
     * closeConnection(true) compares it with COUNTS_TO_RECYCLE.
     */
    private static int m_connectionCountForRecycle = 0;
    private static final int COUNTS_TO_RECYCLE = 50;

    //-----------------------------------------------------------------------------
    private static final UUID GENERAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    
    //-----------------------------------------------------------------------------
    private static String compactBTAddress(String bdAddress)
    {
        // Keeps only digits and letters and preserves case, so any separator is dropped:
        // "00:1a.2B-3c4d5e" becomes "001a2B3c4d5e".
        StringBuffer sb = new StringBuffer();     
        for (int i = 0; i < bdAddress.length(); i++)
        {
            char c = bdAddress.charAt(i);
            if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c))
    		    sb.append(c);
        }
        return sb.toString();
    }

    //-----------------------------------------------------------------------------
	public static String normalizeBDAddress(String bdAddress)
	{
		StringBuffer sb = new StringBuffer();
		try
		{		
		    String address = (bdAddress == null) ? "" : bdAddress.toUpperCase(Locale.ROOT);
		    address = address.replace(':', '.');
		    // Bare hex is split into pairs joined by dots. For "001122AABBCC" the loop visits i =
		    // 0, 2, ..., 10 and adds a dot after every pair but the last, giving
		    // "00.11.22.AA.BB.CC". Input that already has separators is only upper-cased, with
		    // colons turned into dots.
		    if (address.indexOf('.') == -1) // no separators specified
		    {
			    for (int i = 0; i < address.length()-1; i += 2)
			    {
			        sb.append(address.substring(i, i+2));
			        if ((i + 2) < address.length()-1)
			        {
			            sb.append('.');
			        }
			    }   
		    }
		    else
		    {
		        sb.append(address);
		    }    
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "normalizeBDAddress");
		}
		return sb.toString();
	}

    /**
     * Same pairing as normalizeBDAddress, but upper case with colon separators, the form that
     * checkBluetoothAddress and getRemoteDevice accept. For example, "00.11.22.aa.bb.cc" becomes
     * "00:11:22:AA:BB:CC".
     */
    public static String normalizeBDAddressForConn(String bdAddress)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			String address = (bdAddress == null) ? "" : bdAddress.toUpperCase(Locale.ROOT);
		    address = address.replace('.', ':');
		    if (address.indexOf(':') == -1) // no separators specified
		    {
			    for (int i = 0; i < address.length()-1; i += 2)
			    {
			        sb.append(address.substring(i, i + 2));
			        if ((i + 2) < address.length()-1)
			        {
			            sb.append(':');
			        }
			    }
		    }
		    else
		    {
		        sb.append(address);
		    }
        }
		catch (Exception ex)
		{
			SysLog.add(ex, "normalizeBDAddress");
		}
		return sb.toString();
	}
    
    //-----------------------------------------------------------------------------
    public static long convertBdAddressToLong(String btAddress)
    {
        String address = compactBTAddress(btAddress);
        
        long ret = -1;
        
        // Only a 12-character compact address is converted; anything else returns -1. Example:
        // "00:11:22:33:44:55" compacts to "001122334455". Each character pair becomes a byte
        // through GenUtils.hex2Byte, and the six bytes are packed most significant first into
        // 0x001122334455.
        if (address.length() == 12)
        {
            char[] b = new char[12];
            long[] n = new long[6];
            
            address.getChars(0, address.length(), b, 0);
            
            int j = 0;
            for (int i = 0; i < 6; ++i)
            {
                byte b_hi = GenUtils.hex2Byte(b[j++]);
                byte b_lo = GenUtils.hex2Byte(b[j++]);
                int z = (b_hi << 4) + b_lo;
                n[i] = z;
            }
            
            long c = 0;
            
            // n[] holds longs, so shifts of 40 and 32 are done in 64-bit arithmetic rather than
            // wrapping as int shifts would.
            c += n[0] << 40;
            c += n[1] << 32;
            c += n[2] << 24;
            c += n[3] << 16;
            c += n[4] << 8;
            c += n[5];

            ret = c;
        }
        
        return ret;
    }
    
    //-----------------------------------------------------------------------------
    public static String convertLongToBdAddress(long value)
    {
        // Keeps the right-most 17 characters, the length of six two-character groups plus five
        // dots.
        String ret = StrUtils.long2HexString(value, ".");   
        ret = StrUtils.right(ret, 17);
        return ret;
    }
    
    //-----------------------------------------------------------------------------
    public static int getReadTimeout()
    {
    	return m_readTimeout;
    }
    
    //-----------------------------------------------------------------------------
    public static void setReadTimeout(int value)
    {
    	m_readTimeout = value;
    }    

    //-----------------------------------------------------------------------------
    public static int getWriteTimeout()
    {
    	return m_writeTimeout;
    }
    
    //-----------------------------------------------------------------------------
    public static void setWriteTimeout(int value)
    {
    	m_writeTimeout = value;
    }
    
    //-----------------------------------------------------------------------------
    public static boolean isSameBdAddr(String bdAddr1, String bdAddr2)
    {
    	// Separators and case are ignored, so "00:11:22:aa:bb:cc" and "001122AABBCC" match. A null
    	// on either side gives false.
    	boolean isSame = false;
    	
    	if (bdAddr1 != null && bdAddr2 != null)
    	{
	    	String compactBdAddr1 = compactBTAddress(bdAddr1);
	    	String compactBdAddr2 = compactBTAddress(bdAddr2);
	    	isSame = compactBdAddr1.equalsIgnoreCase(compactBdAddr2);
    	}
    	
    	return isSame;
    }
    
    //-----------------------------------------------------------------------------
    @TargetApi(10)
    public static boolean openConnection(String bdAddress)
    {
    	boolean ret = true;
    	
    	// If continuous mode and we are already connected, then just return true.
    	if (!BTConfig.isContinuousMode() || m_socket == null || m_waitableStream == null)
    	{
	    	boolean ok = false;
	        
	    	int maxConnectAttempts = BTConfig.getMaxConnectAttempts();
	    	if (maxConnectAttempts <= 0)
	    		maxConnectAttempts = 1;    	
	    	
	    	// Example: with 3 attempts the loop tries up to three times and pauses 500 ms after
	    	// each failure except the last. This works because i is decremented in finally even
	    	// when an attempt throws.
	    	int i = maxConnectAttempts;
	    	m_connectionCountForRecycle++;
	    	ConnectStats.incBTTotal();
	    	    	
	    	while (!ok && i > 0)
	    	{
	    		// Each attempt first drops any stream and clears the last error, so
	    		// m_lastException afterwards reflects only the final attempt.
	    		closeStreams();
	    		resetLastException();
	    		
	    		bdAddress = normalizeBDAddressForConn(bdAddress);
	    		// An address that still fails the format check aborts at once, with no retry and
	    		// no result recorded in ConnectStats.
	    		if (BluetoothAdapter.checkBluetoothAddress(bdAddress) == false)
	    		{
	                Log.e(LOG_TAG, "BDAddress not valid: " + bdAddress);
	                return false;
	    		}
	    		
	    		try
	    		{
		    		m_adapter = TPMobileApp.m_adapter;
	                final BluetoothDevice device = m_adapter.getRemoteDevice(bdAddress);
	                
	                // kill off any old sockets
	                closeConnection(false);
	                
	                // API 14 and later use the public insecure-socket call with GENERAL_UUID.
	                // Older versions reach createInsecureRfcommSocket by reflection, on channel 1.
	                if (Build.VERSION.SDK_INT >= 14)
	                	m_socket = device.createInsecureRfcommSocketToServiceRecord (GENERAL_UUID);
	                else
	                {
	                	    Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class});
	                	    m_socket = (BluetoothSocket) m.invoke(device, 1);
	                }

                    m_adapter.cancelDiscovery();
        			
        			
                    if (m_socket != null)
                    {
                        m_socket.connect();

                        m_waitableStream = new WaitableStream(m_socket.getInputStream(), m_socket.getOutputStream());
                        m_waitableStream.setReadTimeout(5000);
                        m_waitableStream.setWriteTimeout(5000);
                        ok = true;
                    }	            
	            }
	            catch (Exception ex)
	            {
	                m_lastException = ex;
	                Log.e(LOG_TAG, "BT Connect Failed", ex);
	                ok = false;
	            }
	            finally
	            {
	            	i--;
	            }
	            
	    		if (!ok && i > 0)
	    			GenUtils.pause(500); // wait before the next attempt
	    	}
	    	
	    	ret = ok;
	    	ConnectStats.incBTConnections(ret);
    	}
    	
        return ret;
    }
    
    //-----------------------------------------------------------------------------
    public static boolean openStreams(BluetoothSocket cnn)
    {
    	boolean ret = true;
    	resetLastException();
    	
    	// An existing stream is kept and cnn is ignored, and the method returns true. cnn's
    	// streams are wrapped only when no stream exists yet.
    	if (m_waitableStream != null)
    		return ret;
         
    	ret = false;
        try
        {
            closeStreams();
            m_waitableStream = new WaitableStream(cnn.getInputStream(), cnn.getOutputStream());
            m_waitableStream.setReadTimeout(5000);
            m_waitableStream.setWriteTimeout(5000);
            ret = true;
        }
        catch (Exception ex)
        {
            m_lastException = ex;
            SysLog.add(ex, "openStreams");
            ret = false;
        }
     
        return ret;
    }
    
    // leaves continuous mode and closes the connection
    public static void forceCloseConnection()
    {
    	BTConfig.setContinuousMode(false);
    	closeConnection();
    }
    
    //---------------------------------------------------------------------------------	
    public static void closeConnection()
    {
    	// In continuous mode this does nothing and leaves the socket and stream open for the next
    	// call. forceCloseConnection clears the mode first, so its close really happens.
    	if (!BTConfig.isContinuousMode())
    	{
    		closeConnection(true);
    	}
    }
    
    /**
     * openConnection passes false when it clears an old socket, so the recycle counter is checked
     * only on closes that other callers request.
     */
    private static void closeConnection(boolean checkRecycle)
    {
    	closeStreams();
    	resetLastException();
        		
        if (m_socket != null)
        {
	        try
	        {	        	
	            m_socket.close();
	            m_socket = null;
	        }
	        catch (Exception ex)
	        {
	            m_lastException = ex;
	        }
        } 
        
        // on one specific device, disable the adapter after a number of connections

        if (checkRecycle && m_connectionCountForRecycle >= COUNTS_TO_RECYCLE)
        {
        	// Once COUNTS_TO_RECYCLE opens are reached, the counter resets on every device. Only a
        	// matching build fingerprint then has the adapter stored by the last openConnection
        	// disabled.
        	m_connectionCountForRecycle = 0;
        	if (Build.FINGERPRINT.compareTo("sprint/htc_express/express:3.2.1/HTK75C/230307.1:user/release-keys") == 0)
        	{
	        	Log.d(LOG_TAG, "Recycling Bluetooth");
	        	m_adapter.disable();
        	}
        }
    }
    
    //---------------------------------------------------------------------------------	
    public static void closeStreams()
    {
    	resetLastException();

    	// In continuous mode the stream stays open, which also makes the closeStreams call at the
    	// start of each openConnection attempt do nothing.
    	if (!BTConfig.isContinuousMode())
    	{
	        try
	        {
	        	if (m_waitableStream != null)
	            {
	        		// this closes the underlying streams
	        		m_waitableStream.close();
	            	m_waitableStream = null;
                }
	            	
	        }
	        catch (Exception ex)
	        {
	            m_lastException = ex;
	        }
    	}
    }
        
    public static BluetoothSocket getConnection()
    {
        return m_socket;
    }
    
    public static int getReadDelay()
    {
        return m_readDelay;
    }

    public static void setReadDelay(int value)
    {
        m_readDelay = value;
    }
    
    public static void resetLastException()
    {
        m_lastException = null;
    }
    
    public static Exception getLastException()
    {
        return m_lastException;
    }

    //-----------------------------------------------------------------------------
    public static boolean sendBytes(byte[] bytes)
    {
        boolean ret = false;
        
        try
        {
        	if (m_waitableStream != null)
        	{
		        // Writes go straight to the socket's output stream. With no open stream, or on any
		        // exception such as a null array, the result is false.
		        m_waitableStream.write(bytes, 0, bytes.length);
		        ret = true;
        	}
        }
        catch (Exception ex)
        {
            System.err.println(StrUtils.notNullStr(ex.getMessage()));
            ret = false;
        }

        return ret;
    }

    //-----------------------------------------------------------------------------
    public static int readBytes(byte[] buffer, int maxNum, iFeedbackSink callback)
    {
        int read = 0;
        
        try
        {
            if (m_waitableStream != null && buffer != null)
            {
                int errCnt = 0;
                
                // The first read waits up to the stream's read timeout when nothing is buffered.
                // The loop then keeps filling until maxNum bytes have arrived or three empty reads
                // have happened in a row.
                read = m_waitableStream.read(buffer, 0, maxNum);
                
                while (read < maxNum && errCnt < 3)
                {
                	int cnt = m_waitableStream.read(buffer, read, maxNum-read);
        			if(cnt > 0)
        			{
        				read += cnt;
        				errCnt = 0;
        			}
        			else
        			{
                	
        				// Example: maxNum 10 and a first read of 4, then three empty reads, each
        				// followed by a 20 ms pause, end the loop and return 4. Each empty read
        				// can itself block for up to the stream's timeout while the buffer is
        				// empty.
        				if (read == 0)
        				{
                            // wait longer while nothing has arrived yet
                            GenUtils.pause(200);
        				}
        				else
        				{
        					GenUtils.pause(20);
        				}
        				errCnt++;                    		
        			}
                }
            }
        }
        catch (Exception ex)
        {
            System.err.println(StrUtils.notNullStr(ex.getMessage()));
            // Any exception discards the count, so bytes already copied into buffer are reported
            // as 0.
            read = 0;
        }
        return read;
    }

    // --------------------------------------------------------------------------------	
    public static int readByte()
    {
        int ret = -1;

        byte[] buffer = new byte[1];
        
        int read = readBytes(buffer, 1, null);
        if (read == 1)
        {
            // The mask gives 0..255, so a byte of 0xFF is not confused with the -1 returned when
            // nothing arrived.
            ret = buffer[0] & 0xFF;
        }

        return ret;
    }

    // --------------------------------------------------------------------------------	
    public static void flush()
    {
        try
        {
        	if (m_waitableStream != null)
        	{
		        // This acts on the stream's receive ring buffer, not on outgoing data; see
		        // WaitableStream.flush.
		        m_waitableStream.flush();
        	}
        }
        catch (Exception e)
        {
            m_lastException = e;
        }
    }
    
}
