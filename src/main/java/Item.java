import javax.microedition.lcdui.Graphics;

/**
 * A picture entry of a mixed page: the frames of a sheet, one after another, a step each frame.
 */
public final class Item
{
	private Sheet sheet = null;
	private int frame = 0;

	public Item(Sheet sheet)
	{
		this.sheet = sheet;
	}

	public final int measure()
	{
		return sheet.dims[2];
	}

	public final int getHeight()
	{
		return sheet.dims[3];
	}

	// steps to the next frame of the sheet, back to the first after the last
	public final void update()
	{
		frame = (frame + 1) % ((sheet.dims[0] / sheet.dims[2]) * (sheet.dims[1] / sheet.dims[3]));
	}

	public final void paint(Graphics g, int x, int y)
	{
		sheet.draw(g, x, y, frame, false);
	}
}
