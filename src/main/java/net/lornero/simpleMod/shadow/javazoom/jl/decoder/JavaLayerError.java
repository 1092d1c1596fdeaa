package net.lornero.simpleMod.shadow.javazoom.jl.decoder;

/**
 * The <code>JavaLayerError</code> class indicates a serious problem has
 * occurred that the application usually cannot recover from.
 *
 */
public class JavaLayerError extends Error
{	

}
