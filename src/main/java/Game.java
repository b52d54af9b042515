import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: screen metrics, fonts, pressed keys, the frame loop and text drawing.
 */
public final class Game extends Canvas
{
	// fonts: plain line, highlighted line, title, soft keys
	private static final Font[] fonts = {
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL) };

	/**
	 * Only one colour, so paintBackground accepts n = 0 alone.
	 */
	private static final int[] backgrounds = { 0x3B2517 };

	private static Game instance = null;
	public static SoundSheet sheet = null;

	public int width = 0;
	public int height = 0;
	public int centerX = 0;
	public int topY = 0;
	public int baseY = 0;
	public int leftEdge = 0;
	public int rightEdge = 0;

	// keys pressed since the last frame, as GameCanvas bits
	public int keys = 0;
	public int offX = 0;
	public int offY = 0;
	private Widget shown = null;

	private Game()
	{
		// Full-screen mode is set before the size is read, so width and height cover the whole
		// display.
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		// For example, a 240 pixel wide screen gives centerX 120.
		centerX = width / 2;
		baseY = height;
		rightEdge = width;
	}

	public static final Game get()
	{
		if (instance == null)
		{
			instance = new Game();
		}
		return instance;
	}

	public static final int metric(int font)
	{
		return fonts[font].getHeight();
	}

	public static final int textWidth(String s, int font)
	{
		return fonts[font].stringWidth(s);
	}

	// width of the widest line
	public static final int maxWidth(String[] lines, int font)
	{
		int maxW = 0;
		for (int i = 0; i < lines.length; i++)
		{
			int w = textWidth(lines[i], font);
			if (w > maxW)
			{
				maxW = w;
			}
		}
		return maxW;
	}

	// height of a mixed page: text entries by their lines, items by their own height
	public static final int totalHeight(Object[] items, int lineHeight)
	{
		int h = 0;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] instanceof Item)
			{
				h += ((Item) items[i]).getHeight();
			}
			else
			{
				// Any entry that is not an Item must be a String[]. For example, 3 lines at
				// lineHeight 14 add 42.
				h += ((String[]) items[i]).length * lineHeight;
			}
		}
		return h;
	}

	// the soft keys set bits 0x200 and 0x400, the arrows and fire their game action's bit
	protected final void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		// The soft keys are tested first, so they never also set a game-action bit.
		if (keyCode == -6)
		{
			keys |= 0x200;
		}
		else if (keyCode == -7)
		{
			keys |= 0x400;
		}
		else if (action > 0 && action <= FIRE)
		{
			// Bits are ORed, so presses add up until a frame clears them.
			keys |= 1 << action;
		}
	}

	// shows the widget and runs its frames on this thread while it keeps flag 1, then sets its flag 2
	public final void waitFor(Widget w, long frameMillis)
	{
		// Set before the loop so paint draws this widget from the first repaint.
		shown = w;
		w.setFlag(1, true);
		while (w.hasFlags(1))
		{
			// Snapshot taken before update, so clearing only these bits keeps any key pressed
			// during the update for the next frame.
			int pressed = keys;
			w.update();
			keys &= ~pressed;
			repaint();
			// Blocks until paint has drawn this frame, so drawing never overlaps the next update.
			serviceRepaints();
			try
			{
				Thread.sleep(frameMillis);
			}
			catch (InterruptedException e)
			{

			}
		}
		// Set only after the loop ends, so other threads can wait on flag 2 for the widget to
		// close.
		w.setFlag(2, true);
	}

	protected final void paint(Graphics g)
	{
		if (shown != null)
		{
			shown.paint(g);
			shown.paintOverlay(g);
		}
	}

	// moves the view by the step; with clamp it is held within one screen
	public final void moveCursor(int dx, int dy, boolean clamp)
	{
		offX += dx;
		offY += dy;
		if (clamp)
		{
			// For example, width 240 and offX 250 give 240; offX -5 gives 0.
			offX = Math.max(0, Math.min(offX, width));
			offY = Math.max(0, Math.min(offY, height));
		}
	}

	public final void paintBackground(Graphics g, int n)
	{
		g.setColor(backgrounds[n]);
		g.fillRect(0, 0, width, height);
	}

	public final void beginPanel(Graphics g, int n)
	{
		g.setFont(fonts[n]);
	}

	public final void drawChar(Graphics g, int font, char c, int x, int y, int anchor)
	{
		g.setFont(fonts[font]);
		g.drawChar(c, x, y, anchor);
	}

	public final void drawText(Graphics g, int font, String s, int x, int y, int anchor)
	{
		g.setFont(fonts[font]);
		g.drawString(s, x, y, anchor);
	}

	// draws the text in the shadow colour one pixel down and right, then in the current colour
	public final void drawText(Graphics g, int font, String s, int x, int y, int anchor, int shadowColor)
	{
		// The caller's colour is kept so the shadow does not leak into later drawing.
		int color = g.getColor();
		g.setColor(shadowColor);
		drawText(g, font, s, x + 1, y + 1, anchor);
		g.setColor(color);
		drawText(g, font, s, x, y, anchor);
	}

	// returns the y below the last line
	public final int drawLines(Graphics g, int font, String[] lines, int x, int y, int anchor, int lineHeight, int shadowColor)
	{
		for (int i = 0; i < lines.length; i++)
		{
			drawText(g, font, lines[i], x, y, anchor, shadowColor);
			y += lineHeight;
		}
		return y;
	}

	// leaves the line out when it lies outside top..bottom, and fades it toward fillColor as its far side comes within fade pixels of an edge
	public final void drawClippedText(Graphics g, int font, String s, int x, int y, int anchor, int lineHeight, int shadowColor, int top, int bottom, int fade, int fillColor)
	{
		// Edge is the smaller of how far the line's bottom lies below top and how far y lies above
		// bottom. For example, top 20, y 10 and lineHeight 14 give 4.
		int edge = Math.min(y + lineHeight - top, bottom - y);
		if (edge <= 0)
		{
			return;
		}
		int color = g.getColor();
		if (edge < fade)
		{
			// The shadow fades as well, or it would show through where the text has faded.
			g.setColor(blend(color, fillColor, edge, fade));
			shadowColor = blend(shadowColor, fillColor, edge, fade);
		}
		drawText(g, font, s, x, y, anchor, shadowColor);
		// Restored because the fade changed the colour.
		g.setColor(color);
	}

	// mixes edge / fade of the colour with the rest of fillColor
	private static int blend(int color, int fillColor, int edge, int fade)
	{
		int mixed = 0;
		// Only the blue, green and red bytes are mixed; anything above bit 24 is dropped.
		for (int shift = 0; shift < 24; shift += 8)
		{
			int a = color >> shift & 0xFF;
			int b = fillColor >> shift & 0xFF;
			// Edge 0 gives fillColor and edge = fade gives the colour. For example, 0xFF over 0x00
			// with edge 4 and fade 8 gives 0x7F. Callers pass 0 < edge < fade, so fade is never 0
			// here.
			mixed |= (b + (a - b) * edge / fade) << shift;
		}
		return mixed;
	}

	// returns the y below the last line
	public final int drawClippedLines(Graphics g, int font, String[] lines, int x, int y, int anchor, int lineHeight, int shadowColor, int top, int bottom, int fade, int fillColor)
	{
		for (int i = 0; i < lines.length; i++)
		{
			drawClippedText(g, font, lines[i], x, y, anchor, lineHeight, shadowColor, top, bottom, fade, fillColor);
			y += lineHeight;
		}
		return y;
	}

	// text entries as drawClippedLines, items drawn by themselves at x, y
	public final void drawClippedItems(Graphics g, int font, Object[] items, int x, int y, int anchor, int lineHeight, int shadowColor, int top, int bottom, int fade, int fillColor)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] instanceof Item)
			{
				((Item) items[i]).paint(g, x, y);
				// Advances by the same height totalHeight counts, so the two agree.
				y += ((Item) items[i]).getHeight();
			}
			else
			{
				y = drawClippedLines(g, font, (String[]) items[i], x, y, anchor, lineHeight, shadowColor, top, bottom, fade, fillColor);
			}
		}
	}
}
