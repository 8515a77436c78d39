package com.BRADALOR.Lib;

import java.io.IOException;

/**
 * File CircularBuffer implements a fixed length byte array
 * which stores the written bytes into a circular contiguous 
 * buffer. The class makes the assumption that once data is read
 * from the buffer, it has been processed.
 * 
 *
 */
public class CircularBuffer
{
	/// The buffer that holds the written data
	private byte m_buffer[] = null;

	/// The read index
	private int m_tail = 0;

	/// The write index
	private int m_head = 0;

	/// The number of bytes currently written to the buffer
	private int m_count = 0;

    /**
	 * Create a new Circular Buffer with the specified
	 * maximum capacity. Once data is written past the 
	 * capacity then an exception will be thrown
	 * 
	 * @param sizeOfBuffer
	 */
	public CircularBuffer( int sizeOfBuffer )
	{
		m_buffer = new byte[sizeOfBuffer];
		
		m_tail = 0;
		m_head = 0;
		m_count = 0;
	}

	/**
	 * Write the contents of the byte array at the specified
	 * offset and number of bytes to the circular buffer.
	 * If the write request causes the buffer to wrap around
	 * then the excess bytes are written to the start of the
	 * buffer.
	 * 
	 * @param buffer - the byte array holding the byte data
	 * @param offset - the offset to start of write data 
	 * @param count - the number of bytes to be written
	 * @throws IOException
	 */
	public void write(byte[] buffer, int offset, int count) throws IOException
	{
		// If the number of bytes to write is too big then throw exception
		if( count > (m_buffer.length - m_count))
		{
			throw new IOException("Cannot write more data than circular buffer can contain");
		}

		// Locate the number of bytes before the buffer wraps
		int bufferRemaining = m_buffer.length - m_head;

		// If the number of bytes to write is less than the bytes remaining
		if (count <= bufferRemaining)
		{
			// The copy returns false without copying when a range does not fit, and that result is
			// ignored here, so head and count still advance.
			GenUtils.byteArrayCopy(buffer, offset, m_buffer, m_head, count);
		}
		// Number of bytes to be written cause write to be spread across 
		// end and start of buffer
		else
		{
			// Copy the number of bytes up to end of buffer to the head point
			GenUtils.byteArrayCopy(buffer, offset, m_buffer, m_head, bufferRemaining);

			// Copy the remainder to the start of the buffer
			GenUtils.byteArrayCopy(buffer, offset+bufferRemaining, m_buffer, 0, count - bufferRemaining);
		}

		// Calculate the new position of the head and count
		m_head += count;
		// m_count never exceeds the capacity because of the check above, which keeps head and tail
		// from overrunning each other.
		m_count += count;

		// Ensure the head is always inside the bounds of the buffer
		while (m_head >= m_buffer.length)
		{
			// A single subtraction suffices since count is at most the capacity, so head can pass
			// the end by less than one full length.
			m_head -= m_buffer.length;
		}		

	}

	/**
	 * Read the specified number of bytes from the circular buffer into the
	 * specified byte array at the specified offset. This method will return
	 * the number of bytes actually read.
	 * 
	 * @param buffer - the array that read information will be copied into
	 * @param offset - the offset for start of read information to be copied to
	 * @param count - the number of bytes to be read
	 * @return number of bytes read
	 * @throws IOException
	 */
	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		// If the read request is greater than the size of the buffer provided then throw error
		if( count > (buffer.length - offset))
		{
			throw new IOException("Cannot read more data than buffer provided can hold");
		}

		// Determine actual number of bytes we can read. If we are asked to read
		// more bytes than are currently available we read a subset of them
		int bufferRemaining = m_buffer.length - m_tail;
		// Reads only what is stored; an empty buffer returns 0 without moving the tail.
		int lowerCount = (count>m_count?m_count:count);

		// if the number of bytes to be read is less than the bytes remaining
		if (lowerCount <= bufferRemaining)
		{
			// Data is consumed as soon as it is copied out; there is no way to peek or put bytes
			// back.
			GenUtils.byteArrayCopy(m_buffer, m_tail, buffer, offset, lowerCount);
		}
		else
		{
			// Copy the bytes from the tail up to the end of the buffer
			GenUtils.byteArrayCopy(m_buffer, m_tail, buffer, offset, bufferRemaining);

			// Copy the remainder from the start of the buffer
			GenUtils.byteArrayCopy(m_buffer, 0, buffer, offset+bufferRemaining, lowerCount - bufferRemaining);
		}

		// Update the tail and counter subtracting the number of bytes we read
		m_tail += lowerCount;
		// Tail chases head; when count reaches 0 both indexes point at the same slot, which is why
		// m_count rather than the indexes tells empty from full.
		m_count -= lowerCount;

		// Ensure that the tail is always within the bounds of the buffer
		while (m_tail >= m_buffer.length)
		{
			m_tail -= m_buffer.length;
		}		
		// Return the number of bytes read into the buffer
		return lowerCount;
	}

	/**
	 * Reset the buffer state. Resets the read and write indexes and
	 * the byte counter back to zero.
	 */
	public void flush()
	{
		// Discards unread data without clearing the array; old bytes stay until overwritten.
		m_tail = 0;
		m_head = 0;
		m_count = 0;
	}
	
	/**
	 * Get the number of bytes stored in the circular buffer
	 * 
	 * @return
	 */
	public int size()
	{
		return m_count;
	}

	/**
	 * Determine whether the buffer is empty
	 * 
	 * @return 'true' is the buffer is empty
	 */
	public boolean isEmpty()
	{
		return (m_count == 0);
	}

}
