import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps the J2ME Media API for playing MIDI, AMR, and tone sequence sounds.
 * Only one sound plays at a time via a static "current" slot.
 */
public final class SoundPlayer
{
	// per-type volume scaling factor
	private static final int[] volumeScales = { 20, 20, 20 };

	/**
	 * Indexed by the type passed to load: 0 AMR, 1 MIDI, 2 tone sequence. volumeScales uses the
	 * same index.
	 */
	private static final String[] mimeTypes = { "audio/amr", "audio/midi", "audio/x-tone-seq" };

	private Player player = null;
	private static SoundPlayer current = null;
	private static VolumeControl volumeControl = null;
	private int mimeIndex = 0;

	public SoundPlayer()
	{

	}

	public SoundPlayer(byte[] data, int type) throws IOException
	{
		load(data, type);
	}

	// releases the static volume control and current player reference
	public static final void clearCurrent()
	{
		current = null;
		volumeControl = null;
	}

	public final void load(byte[] data, int type) throws IOException
	{
		try
		{
			mimeIndex = type;
			// On MediaException the trace is printed and player keeps its previous value, so a
			// fresh instance stays silent. IOException propagates.
			player = Manager.createPlayer(new ByteArrayInputStream(data), mimeTypes[type]);
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}

	public final void setLoops(int n)
	{
		if (player != null)
		{
			player.setLoopCount(n);
		}
	}

	public final void play(boolean forceRestart)
	{
		if (player == null)
		{
			return;
		}

		try
		{
			// The current sound without forceRestart only resumes, skipping stop and prefetch.
			if (this != current || forceRestart)
			{
				stopCurrent();
				current = this;
				player.realize();
				player.prefetch();

				// Busy-waits until prefetched before starting.
				while (player.getState() != Player.PREFETCHED)
				{
					Thread.yield();
				}

				player.start();
				// Fetched after realize, when controls are available, and kept only for the
				// current sound.
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				applyVolume();
			}
			else
			{
				player.start();
			}
		}
		catch (MediaException e)
		{

		}
	}

	public final boolean isCurrent()
	{
		if (current == this)
		{
			return true;
		}
		return false;
	}

	// stops and deallocates whatever player is currently active
	public static final void stopCurrent()
	{
		if (current != null)
		{
			if (current.player != null)
			{
				try
				{
					current.player.stop();
					current.player.deallocate();

					while (current.player.getState() == Player.STARTED)
					{
						Thread.yield();
					}
				}
				catch (MediaException e)
				{

				}
			}
			current = null;
			volumeControl = null;
		}
	}

	// sets the volume from the volume setting scaled for the current sound type
	public static final void applyVolume()
	{
		if (volumeControl != null && current != null)
		{
			// Level = value index of setting 1 times the type scale; e.g. index 5 × 20 = 100, the
			// VolumeControl maximum.
			volumeControl.setLevel(Loader.valueIndex(1) * volumeScales[current.mimeIndex]);
		}
	}

	// sets the raw volume control level directly
	public static final void setVolume(int level)
	{
		if (volumeControl != null)
		{
			volumeControl.setLevel(level);
		}
	}

	// gets raw volume control level
	public static final int getVolume()
	{
		if (volumeControl != null)
		{
			return volumeControl.getLevel();
		}
		return 0;
	}
}
