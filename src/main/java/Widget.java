import javax.microedition.lcdui.Graphics;

/**
 * Base class for the UI widgets in the game.
 * Handles event flags and the update/paint lifecycle.
 */
public abstract class Widget
{
	/**
	 * Bit field; SelectMenu uses bits 1, 2 and 4.
	 */
	public int flags = 0;
	public Widget()
	{

	}

	public void update()
	{

	}

	public void paint(Graphics g)
	{

	}

	public void paintOverlay(Graphics g)
	{

	}

	public void waitIdle()
	{

	}

	public int getFrameColor()
	{
		// Default grey frame colour; SelectMenu overrides it.
		return 0x808080;
	}

	public final int getMinHeight()
	{
		return 0;
	}

	// returns true if all given flag bits are set
	public final boolean hasFlags(int mask)
	{
		// Every bit in mask must be set; a mask of 0 always returns true.
		if ((flags & mask) == mask)
		{
			return true;
		}
		return false;
	}

	// returns true only if bits in 'set' are on and bits in 'clear' are off
	public final boolean hasFlagsExcept(int set, int clear)
	{
		if ((flags & set) == set && (flags & clear) == 0)
		{
			return true;
		}
		return false;
	}

	// returns true if any of the given flag bits are set
	public final boolean anyFlag(int mask)
	{
		if ((flags & mask) != 0)
		{
			return true;
		}
		return false;
	}

	// sets or clears the given flag bits
	public final void setFlag(int mask, boolean set)
	{
		if (set)
		{
			flags |= mask;
		}
		else
		{
			flags &= ~mask;
		}
	}

	// sets and clears bits in one call (clear is applied last)
	public final void updateFlags(int set, int clear)
	{
		// Clear is applied last, so a bit in both masks ends up cleared.
		flags |= set;
		flags &= ~clear;
	}

	// resets all flag bits to zero
	public void clearFlags()
	{
		// Resets every bit; the SelectMenu override clears only bit 2.
		flags = 0;
	}
}
