import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite sheet: an image resource cut into frames of one size, left to right, then top to bottom.
 */
public final class Sheet
{
	// the image's width and height, then one frame's width and height
	public short[] dims = new short[4];
	private Image image = null;

	public Sheet(String name, int frameWidth, int frameHeight) throws IOException
	{
		image = Image.createImage(name);
		dims[0] = (short) image.getWidth();
		dims[1] = (short) image.getHeight();
		dims[2] = (short) frameWidth;
		dims[3] = (short) frameHeight;
	}

	// draws the frame with its top-left at x, y, mirrored when flip is set
	public final void draw(Graphics g, int x, int y, int frame, boolean flip)
	{
		int columns = dims[0] / dims[2];
		g.drawRegion(image, frame % columns * dims[2], frame / columns * dims[3], dims[2], dims[3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
