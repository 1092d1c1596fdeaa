package net.lornero.simpleMod.shadow.javazoom.jl.decoder;

import java.io.IOException;

/**
 * The <code>Source</code> interface acts as an abstraction between 
 * the JavaLayer library and some other data source.
 *
 */
public interface Source 
{
	/**
	 * Indicates a stream of unknown length.
	 * For example, an Internet radio broadcast
	 * stream is of unknown length.
	 */
	long LENGTH_UNKNOWN = -1;

	/**
	 * Reads up to len bytes of data from the input stream into
	 * an array of bytes.  An attempt is made to read as many as len bytes, 
	 * but a smaller number may be read. The number of bytes actually read is 
	 * returned as an integer.
	 * 
	 * <p> If len is zero, then no bytes are read and 0 is returned; otherwise, 
	 * there is an attempt to read at least one byte. If no byte is available 
	 * because the stream is at end of file, the value -1 is returned; otherwise, 
	 * at least one byte is read and stored into b.</p>
	 * 
	 * <p>The first byte read is stored into element b[off], the next one into
	 * b[off+1], and so on. The number of bytes read is, at most, equal to len.</p>
	 * 
	 * @param b - the buffer into which the data is read.
	 * @param off - the start offset of the data. 
	 * @param len - the maximum number of bytes to read.
	 * 
	 * @return the total number of bytes read into the buffer, 
	 * or -1 if there is no more data because the end of the stream has been reached.
	 * 
	 * @throws IOException - if an I/O error occurs.
	 *
	 */
	int read(byte[] b, int off, int len) throws IOException;

	/**
	 * Indicates if a call to read() will block/wait for
	 * data to be available.
	 *  
	 * @return true if the read will block,
	 * false otherwise.
	 *
	 */
	boolean willReadBlock();

	/**
	 * @return true if the source is capable of seeking.
	 * Not all sources are seekable, such as live streams
	 */
	boolean isSeekable();

	/**
	 * @return the number of bytes available for reading,
	 * or LENGTH_UNKNOWN if the length is not known.
	 */
	long length();

	/**
	 * Returns the current position within the input stream.
	 *
	 * @return the position within the input stream,
	 * or LENGTH_UNKNOWN if the position is not known
	 */
	long tell();

	/**
	 * Moves the current position within the input stream.
	 *
	 * @param to the position to seek to
	 */
	long seek(long to);
}
