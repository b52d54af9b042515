import java.io.IOException;

/**
 * The game's sounds: sound i is the MIDI resource /i.mid, played through its own SoundPlayer.
 */
public final class SoundSheet
{
	public SoundPlayer[] players = null;
	private byte[][] data = null;

	public SoundSheet(int count) throws IOException
	{
		players = new SoundPlayer[count];
		data = new byte[count][];
		for (int i = 0; i < count; i++)
		{
			data[i] = Loader.read("/" + i + ".mid");
			players[i] = new SoundPlayer(data[i], 1);
		}
	}

	// plays sound i at the current volume, in place of the one playing
	public final void play(int i)
	{
		stop();
		try
		{
			players[i].play(true);
		}
		catch (IllegalStateException closed)
		{
			// the emulator closes a sound at its end: a closed one is made again
			try
			{
				players[i].load(data[i], 1);
				players[i].play(true);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	// stops the sound that plays; one that the emulator has closed can't be stopped, only forgotten
	public final void stop()
	{
		try
		{
			SoundPlayer.stopCurrent();
		}
		catch (IllegalStateException e)
		{
			SoundPlayer.clearCurrent();
		}
	}
}
