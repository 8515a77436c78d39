/*
 * Turns a blocking input stream into timed reads by pumping it on a background thread into a
 * 4096-byte ring buffer. The constructor starts the pump at once. run reads chunks of up to 2048
 * bytes and appends them, while read removes bytes and waits up to the read timeout when the
 * buffer is empty. Both sides share m_readEvent as lock and signal: the pump waits when a chunk
 * would not fit, each read notifies it, and each appended chunk wakes a waiting reader. Writes
 * bypass the buffer, and close stops the pump.
 */
package com.BRADALOR.Lib.BT;

import com.BRADALOR.Lib.CircularBuffer;
import com.BRADALOR.Lib.SysLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WaitableStream implements Runnable
{
    //-----------------------------------------------------------------------------
    private static final int READ_BUFFER_SIZE = 2048;
    private static final int RING_BUFFER_SIZE = 4096;

    //-----------------------------------------------------------------------------
    private Thread m_readThread = null;
    private InputStream m_inputStream;
    private OutputStream m_outputStream;
    private boolean m_closed = false;
    
    //-----------------------------------------------------------------------------
    private volatile boolean m_canRun = false;
    private final Object m_readEvent = new Object();
    private CircularBuffer m_readBuffer = new CircularBuffer(RING_BUFFER_SIZE);
    
    //-----------------------------------------------------------------------------
    private int m_readTimeout = 5000;
    private int m_writeTimeout = 5000;

    // --------------------------------------------------------------------------------	
    public WaitableStream(InputStream inputStream, OutputStream outputStream)
    {
        m_canRun = true;
        m_closed = false;
        m_inputStream = inputStream;
        m_outputStream = outputStream;
        // The pump starts before any setter can run, so reading from the streams begins as soon as
        // the object exists. Timeouts stay at 5000 ms until changed.
        m_readThread = new Thread(this);
        m_readThread.start();
    }        

    // --------------------------------------------------------------------------------	
    public int getReadTimeout()
    {
    	return m_readTimeout;
    }
    
    // --------------------------------------------------------------------------------	
    public void setReadTimeout(int value)
    {
    	m_readTimeout = value;
    }    

    // --------------------------------------------------------------------------------	
    public int getWriteTimeout()
    {
    	return m_writeTimeout;
    }
    
    // --------------------------------------------------------------------------------	
    public void setWriteTimeout(int value)
    {
    	m_writeTimeout = value;
    }    
    
    // --------------------------------------------------------------------------------	
    public int read()
    {
        int ret = -1;
        byte[] dataBytes = new byte[1];
        if (read(dataBytes, 0, 1) == 1)
            ret = (int)dataBytes[0] & 0xFF;
        return ret;
    }

    // --------------------------------------------------------------------------------	
    public int read(byte[] buffer, int offset, int count)
    {
        int read = 0;
        
        synchronized (m_readEvent)
        {
            // Waits only once, not in a loop. After a notify, a timeout or an interrupt it goes on
            // to read whatever is buffered, which may be nothing.
            if (m_readBuffer.isEmpty())
            {
                try
                {
                    m_readEvent.wait(getReadTimeout());
                }
                catch (InterruptedException ex)
                {
                }
            }

            try
            {
                read = m_readBuffer.read(buffer, offset, count);
                // wakes the reader thread if it waits for room
                m_readEvent.notify();
            }
            catch (IOException ex)
            {
            	SysLog.add(ex, "WaitableStream.read");
            }
            
            return read;
        }
    }
    
    // --------------------------------------------------------------------------------	
    public void flush()
    {
        synchronized (m_readEvent)
        {
        	// Calls flush on the ring buffer under the lock, then notifies so a pump waiting for
        	// room re-checks the free space.
        	m_readBuffer.flush();
        	m_readEvent.notify();
        }
    }
    
    // --------------------------------------------------------------------------------	
    public int size()
    {
        synchronized (m_readEvent)
        {
            return m_readBuffer.size();
        }
    }

    // --------------------------------------------------------------------------------	
    public void write(byte value) throws IOException
    {
        byte[] buffer = new byte[] {value};
        write(buffer, 0, buffer.length);
    }

    // --------------------------------------------------------------------------------	
    public void write(byte[] buffer, int offset, int count) throws IOException
    {
        // Neither synchronised nor buffered: the call blocks for as long as the underlying
        // stream's write blocks.
        m_outputStream.write(buffer, offset, count);
    }

    // --------------------------------------------------------------------------------	
    @Override
    public void run()
    {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        
        while (m_canRun)
        {
            try
            {
                int readLength = m_inputStream.read(buffer, 0, buffer.length);
                
                // A negative count means end of stream and ends the pump. A count of zero simply
                // leads to another read.
                if (readLength < 0)
                    break;
                
                if (readLength > 0)
                {
                    synchronized (m_readEvent)
                    {
                        // Example: with 3000 bytes buffered, a 2048-byte chunk needs 5048 > 4096
                        // bytes, so the pump waits until reads drain at least 952. A chunk is
                        // never larger than 2048, so it always fits once enough has been read.
                        try
                        {
                        	// waits for read() to make room rather than dropping the chunk
                        	while (m_canRun && m_readBuffer.size() + readLength > RING_BUFFER_SIZE)
                        		m_readEvent.wait();
                        	m_readBuffer.write(buffer, 0, readLength);
                        }
                        catch (IOException | InterruptedException ex)
                        {
                        	SysLog.add(ex, "WaitableStream.run");
                        }
                        
                        // Wakes a reader blocked in read() on an empty buffer.
                        m_readEvent.notify();
                    }
                }
            }
            catch (Exception ex)
            {
                // the stream failed or was closed by close(); stop reading
                break;
            }
        }
    }
    
    // --------------------------------------------------------------------------------	
	public void close()
    {
		// Once m_closed is set, later calls do nothing.
		if (!m_closed)
		{
	        m_canRun = false;
	        synchronized (m_readEvent)
	        {
	        	// Wakes a pump waiting for buffer room so it sees m_canRun cleared and stops
	        	// waiting.
	        	m_readEvent.notify();
	        }
	        
	        try
	        {
	        	// Closing the input stream is what frees a pump stuck inside m_inputStream.read,
	        	// because the cleared flag is only checked between reads.
	        	m_inputStream.close();	        
	        }
	        catch (IOException ex)
	        {
	        }
	    
	        try
	        {
	        	m_outputStream.close();
	        }
	        catch (IOException e)
	        {
	        }    
	         
	        m_closed = true;
		}
    }
    
}
