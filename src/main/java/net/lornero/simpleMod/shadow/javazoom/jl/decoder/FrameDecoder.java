package net.lornero.simpleMod.shadow.javazoom.jl.decoder;

import javazoom.jl.decoder.DecoderException;

/**
 * A <code>FrameDecoder</code> implementation decodes individual
 * frames of a MPEG audio stream.
 * 
 * @see Decoder 
 *
 */

public interface FrameDecoder
{
		/**
		 * Decodes a single frame; any decoding failure surfaces as DecoderException.
		 */
		void decodeFrame() throws DecoderException;
}
