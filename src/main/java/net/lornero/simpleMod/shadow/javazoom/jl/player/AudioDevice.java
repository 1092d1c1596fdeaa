package net.lornero.simpleMod.shadow.javazoom.jl.player;

import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.JavaLayerException;

/**
 * The <code>AudioDevice</code> interface allows Java Layer to play audio samples to
 * an arbitrary sound output device.
 * <p/>
 * Concrete implementations of this interface should extend the <code>AudioDeviceBase</code> class.
 * </p>
 *
 * @see AudioDeviceBase
 */
public interface AudioDevice
{
	/**
	 * Called to configure the audio device. The device becomes ready for
	 * audio samples to played once this method is called, though samples
	 * may be cached before this method is called.
	 *
	 * @param decoder The <code>Decoder</code> instance from which the audio
	 *                stream parameters are read.
	 */
	void open(Decoder decoder) throws JavaLayerException;

	/**
	 * Determines if this <code>AudioDevice</code> is open.
	 *
	 * @return <code>true</code> if this <code>AudioDevice</code> is open,
	 * otherwise <code>false</code> is returned.
	 */
	boolean isOpen();

	/**
	 * Writes 16-bit audio samples the device.
	 * Concrete implementations of this class should perform any
	 * necessary down sampling or channel conversion to the left and
	 * right channels when necessary.
	 *
	 * @param samples The source buffer of samples.
	 * @param offs    The position in the sample array to start writing from.
	 * @param len     The number of samples to write to the device.
	 */
	void write(short[] samples, int offs, int len) throws JavaLayerException;

	/**
	 * Closes the device and releases any system resources held by this object.
	 */
	void close();

	/**
	 * Blocks until all pending audio samples have been heard and closes
	 * the peripheral.
	 */
	void flush();

	/**
	 * Retrieve the playback position, in milliseconds, of the audio that has
	 * been written so far.
	 *
	 * @return The playback position in milliseconds.
	 */
	int getPosition();
}
