package net.lornero.simpleMod.shadow.javazoom.jl.decoder;

import java.io.InputStream;

/**
 *  A hook that supplies resources as streams.
 */
public interface JavaLayerHook
{
	/**
	 * Supplies the named resource as a stream; lookup rules are up to the implementation.
	 */
	InputStream getResourceAsStream(String name);
}
