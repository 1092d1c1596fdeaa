package net.lornero.simpleMod.shadow.javazoom.jl.decoder;

/**
 * This interface provides constants describing
 * the error codes
 * emitted during Javalayer problems.
 *
 */

public interface JavaLayerErrors
{
	/**
	 * Namespace for the Bitstream errors.
	 */
	int BITSTREAM_ERROR = 0x100;

	/**
	 * Namespace for the Decoder errors.
	 */
	int DECODER_ERROR = 0x200;

}
