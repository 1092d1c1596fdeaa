package net.lornero.simpleMod.shadow.javazoom.jl.player.advanced;

import javazoom.jl.player.advanced.PlaybackEvent;

/**
 * The PlaybackListener class is an abstract adapter class for receiving playback events.
 * <p/>
 * The methods in this class are empty; this class is provided as a
 * convenience for easily creating listeners by extending this class and overriding only the
 * methods of interest.
 */
public abstract class PlaybackListener
{
	/**
	 * Called when playback starts.
	 */
	public void playbackStarted(PlaybackEvent evt)
	{
	}

	/**
	 * Called when playback has finished.
	 */
	public void playbackFinished(PlaybackEvent evt)
	{
	}
}
