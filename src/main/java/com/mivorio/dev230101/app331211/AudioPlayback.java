/*
 * Names the audio service actions; Paused is the only one defined.
 */
package com.mivorio.dev230101.app331211;

public final class AudioPlayback
{
	public enum AudioAction
	{
		Paused
	}
}
