package net.lornero.simpleMod.shadow.javazoom.jl.decoder;

import javazoom.jl.decoder.Control;

/**
 * The <code>Manager</code> class is a mechanism for controlling the
 * playback of a <code>Source</code> through <code>Control</code> objects.
 *
 */
public class Manager
{
	/**
	 * Adds a <code>Control</code> to this <code>Manager</code>.
	 *
	 */
	public void addControl(Control c)
	{
	}

	/**
	 * Removes a <code>Control</code> from this <code>Manager</code>.
	 *
	 */
 	public void removeControl(Control c)
 	{
 	}

	/**
	 * Removes all <code>Control</code>s from this <code>Manager</code>.
	 */
 	public void removeAll()
 	{
 	}

}
