package net.lornero.simpleMod.shadow.javazoom.jl.decoder;

/**
 * This interface provides constants describing the error
 * codes emitted by the <code>Decoder</code> class.
 *
 * @see JavaLayerError
 *
 */
public interface DecoderErrors extends JavaLayerErrors
{
	/**
	 * Base error code for all decoder errors.
	 */
	int UNKNOWN_ERROR = DECODER_ERROR + 0;

	/**
	 * The layer is not supported by this decoder.
	 */
	int UNSUPPORTED_LAYER = UNKNOWN_ERROR + 1;

	/**
	 * Decoder error code for an illegal subband allocation: DECODER_ERROR + 2, so 0x202.
	 */
	int ILLEGAL_SUBBAND_ALLOCATION = UNKNOWN_ERROR + 2;
}
