package net.lornero.simpleMod.shadow.javazoom.jl.player;

import javazoom.jl.player.AudioDeviceBase;

/**
 * An <code>AudioDevice</code> whose playback position is always zero.
 */

public class NullAudioDevice extends AudioDeviceBase
{
	public NullAudioDevice()
	{
	}

	@Override
	public int getPosition()
	{
		// The position is fixed at zero, so callers never see playback advance.
		return 0;
	}
}
