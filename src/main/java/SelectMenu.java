/*
 * A pop-up menu or dialog in several modes: option picker, select list, scrollable text, text
 * entry with an on-screen character grid, two columns, text only, and mixed items. Each setter
 * stores the content, sets the mode, and calls layout and then clearFlags. layout computes
 * off-screen start positions and on-screen target positions. clearFlags copies the start positions
 * into the drawn bounds. Every update eases bounds toward the target and handles keys. A soft key
 * stores resultText and calls close, which swaps the two position sets so the box animates back
 * out before update clears flag 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Menu/dialog widget with animated layout.
 * Supports modes: option picker, select list, scrollable list, text input, two-column, text-only, mixed items.
 */
public final class SelectMenu extends Widget
{
	// display modes
	private static final int MODE_OPTION_PICKER = 1;
	private static final int MODE_SELECT_LIST = 2;
	private static final int MODE_SCROLL_LIST = 3;
	private static final int MODE_TEXT_INPUT = 4;
	private static final int MODE_TWO_COLUMN = 5;
	private static final int MODE_TEXT_ONLY = 6;
	private static final int MODE_MIXED_ITEMS = 7;

	// animation types
	private static final int ANIM_INSTANT = 1;
	private static final int ANIM_ZOOM = 2;
	private static final int ANIM_SMOOTH = 3;

	/**
	 * 0 matches no mode constant. Every setter assigns the real mode before calling layout,
	 * because measureContent, measureHeight and clearFlags all switch on it.
	 */
	private int mode = 0;
	/**
	 * Chooses how update moves each bounds entry toward targetBounds.
	 */
	private int animState = ANIM_INSTANT;

	// bounds arrays: [x, y, w, h, leftLabelX, rightLabelX, thumbX, thumbY, scrollY]
	private int[] layoutBuf = new int[9];
	/**
	 * The positions actually drawn, indexed as listed above; update moves them toward targetBounds
	 * a little each tick.
	 */
	private int[] bounds = new int[9];
	/**
	 * Destination positions; layoutBuf holds the matching start positions, for example
	 * layoutBuf[1] is game.baseY, so a new box slides in from there.
	 */
	private int[] targetBounds = new int[9];

	/**
	 * Pixels by which the content overflows the box; the scroll offset in index 8 is kept between
	 * 0 and -scrollRange.
	 */
	private int scrollRange = 0;
	/**
	 * For the select list, how much wider the highlighted item is than the box; a positive value
	 * turns on the side-to-side marquee.
	 */
	private int scrollLimit = 0;
	/**
	 * Current horizontal marquee offset of the highlighted item, moved by scrollStep (+1 or -1)
	 * each tick.
	 */
	private int scrollPos = 0;
	private int scrollStep = 0;
	/**
	 * Updates since clearFlags or close; drives zoom step sizes, the close delay and the bobbing
	 * arrows.
	 */
	private int tick = 0;
	/**
	 * Option or list index, or the text-entry cursor: 0..n-1 are the characters, n and n+1 are
	 * Del, n+2 and n+3 are End, where n is the character count.
	 */
	private int selected = 0;
	/**
	 * -1 while the menu is open; once close sets it, key input is ignored.
	 */
	private int closeTimer = -1;

	private String title = null;
	/**
	 * Its type depends on mode: String[] for lists, String[][] for two columns, a StringBuffer
	 * value label for the option picker, {lines, buffer, chars, Del, End} for text input, and Item
	 * or String[] entries for mixed items.
	 */
	private Object data = null;
	private String leftText = null;
	private String rightText = null;
	/**
	 * The soft-key label that closed the menu, or null until one is pressed.
	 */
	private String resultText = null;

	/**
	 * When set, paint draws only the child, and update also updates the child.
	 */
	public Widget child = null;
	/**
	 * Drawn above the box; layout reserves its height plus 3 pixels.
	 */
	public static Sheet scrollThumb = null;

	public static Sheet arrowSprite = null;

	// layout and colour settings
	public int padding = 6;
	/**
	 * Pixel width of one cell in the text-entry character grid.
	 */
	public int columnWidth = 15;
	public int lineHeight = Game.metric(0);
	public int titleHeight = Game.metric(2);
	public int frameColor = 0xF4EDE8;
	public int labelColor = 0xF4EDE8;
	public int fillColor = 0x87563A;
	public int shadowColor = 0x000000;
	public int defaultAnim = ANIM_SMOOTH;
	public int closeAnim = ANIM_ZOOM;
	public boolean drawBox = true;
	/**
	 * Cursor drift per update while a child is shown with flag 4 set; each sign flips when that
	 * axis stops moving.
	 */
	public int stepX = 500;
	public int stepY = 200;

	/**
	 * Items may be Item objects or String[] blocks. Like every setter, it runs layout before
	 * clearFlags, because clearFlags copies the start positions that layout has just filled.
	 */
	public final void setMixedItems(String title, Object[] items, String left, String right, boolean fitContent)
	{
		mode = 0;
		this.title = title;
		this.data = items;
		this.leftText = left;
		this.rightText = right;
		mode = MODE_MIXED_ITEMS;
		layout(fitContent);
		clearFlags();
	}

	public final void setScrollableList(String title, String[] items, String left, String right, boolean fitContent)
	{
		mode = 0;
		this.title = title;
		this.data = items;
		this.leftText = left;
		this.rightText = right;
		mode = MODE_SCROLL_LIST;
		layout(fitContent);
		clearFlags();
	}

	public final void setTextOnly(String title, String left, String right, boolean fitContent)
	{
		mode = 0;
		this.title = title;
		this.leftText = left;
		this.rightText = right;
		mode = MODE_TEXT_ONLY;
		layout(fitContent);
		clearFlags();
	}

	public final void setTwoColumnList(String title, String[] keys, String[] values, String left, String right, boolean fitContent)
	{
		mode = 0;
		this.title = title;
		// Values are indexed by key position when painted, so values needs at least as many
		// entries as keys.
		this.data = new String[][] { keys, values };
		this.leftText = left;
		this.rightText = right;
		mode = MODE_TWO_COLUMN;
		layout(fitContent);
		clearFlags();
	}

	public final void setSelectList(String title, String[] items, String left, String right, boolean fitContent)
	{
		mode = 0;
		this.title = title;
		this.data = items;
		this.leftText = left;
		this.rightText = right;
		mode = MODE_SELECT_LIST;
		layout(fitContent);
		clearFlags();
	}

	public final void setOptionPicker(String title, String right, boolean fitContent)
	{
		mode = 0;
		this.title = title;
		this.data = new StringBuffer();
		// data holds the selected option's value text; clearFlags, through setSelected, fills it.
		this.leftText = Loader.labels[20];
		this.rightText = right;
		mode = MODE_OPTION_PICKER;
		layout(fitContent);
		clearFlags();
		updateOptionLabel();
	}

	public final void setTextInput(String title, String[] lines, String initialText, boolean fitContent)
	{
		mode = 0;
		StringBuffer input = new StringBuffer();
		// The characters offered in the grid come from Loader.labels[0]; the grid's extra four
		// cursor slots are Del and End.
		String chars = Loader.labels[0];
		String deleteLabel = "Del";
		String endLabel = "End";
		this.title = title;
		this.data = new Object[] { lines, input, chars, deleteLabel, endLabel };
		this.leftText = Loader.labels[20];
		this.rightText = null;
		mode = MODE_TEXT_INPUT;
		layout(fitContent);
		clearFlags();

		if (initialText != null)
		{
			input.append(initialText);
			// With starting text, the cursor begins on End (n+2) instead of the 0 set by
			// clearFlags, so one confirm accepts the text.
			selected = chars.length() + 2;
		}
	}

	public final int getContentWidth()
	{
		// Screen width minus a 3-pixel margin and the padding on each side; for example, width 176
		// with padding 6 gives 158.
		return Game.get().width - (3 + padding) * 2;
	}

	private void layout(boolean fitContent)
	{
		Game game = Game.get();
		// Leaves a 3-pixel margin on each side and at the top and bottom.
		int maxW = game.width - 6;
		int availH = game.height - 6;
		int fullH = availH;
		int thumbOffset = 0;
		short thumbW = 0;

		// Soft-key labels take one line plus 3 pixels at the bottom; fullH keeps this height,
		// before the thumb is subtracted, for centring.
		if (leftText != null || rightText != null)
		{
			availH -= (lineHeight + 3);
			fullH = availH;
		}

		if (scrollThumb != null)
		{
			thumbW = scrollThumb.dims[2];
			thumbOffset = scrollThumb.dims[3] + 3;
			availH -= thumbOffset;
		}

		int contentW = measureContent();
		int contentH = measureHeight();

		int w;
		// Shrinks the box to content plus padding, but never grows it past the screen limits.
		if (fitContent)
		{
			w = contentW + padding * 2;
			if (w < maxW) maxW = w;

			int h = contentH + padding * 2;
			if (h < availH) availH = h;
		}

		// Overflow example: contentH 200, padding 6 and availH 150 give a range of 62.
		scrollRange = contentH + padding * 2 - availH;
		if (scrollRange <= 0)
		{
			scrollRange = 0;
		}
		else if (scrollRange < padding * 2)
		{
			if (availH > lineHeight + padding * 2)
			{
				scrollRange += lineHeight;
				availH -= lineHeight;
			}
		}

		targetBounds[2] = maxW;
		targetBounds[3] = availH;
		targetBounds[0] = game.centerX - maxW / 2;
		// Centres the box in the space left below the thumb; for example, fullH 200, availH 100
		// and thumbOffset 20 put it at topY+3+40+20.
		targetBounds[1] = (game.topY + 3) + (fullH - availH - thumbOffset) / 2 + thumbOffset;
		// Label x positions sit at the screen edges, or 0 when the label is absent.
		targetBounds[4] = (leftText != null) ? (game.leftEdge + 3) : 0;
		targetBounds[5] = (rightText != null) ? (game.rightEdge - 3) : 0;
		targetBounds[6] = game.centerX - thumbW / 2;
		// The thumb sits directly above the box.
		targetBounds[7] = targetBounds[1] - thumbOffset;
		targetBounds[8] = 0;

		// Start positions use the same x and size, but y is game.baseY, each label is pushed off
		// its screen edge by its own width, and the thumb starts above the top.
		layoutBuf[0] = targetBounds[0];
		layoutBuf[1] = game.baseY;
		layoutBuf[2] = targetBounds[2];
		layoutBuf[3] = targetBounds[3];
		layoutBuf[4] = (leftText != null) ? -Game.textWidth(leftText, 3) : 0;
		layoutBuf[5] = (rightText != null) ? game.rightEdge + Game.textWidth(rightText, 3) : 0;
		layoutBuf[6] = targetBounds[6];
		layoutBuf[7] = -thumbOffset;
		layoutBuf[8] = 0;
	}

	// swap target and animation layout buffers
	private void swapLayout()
	{
		// Exchanging the arrays makes the start positions the new target, so update animates
		// bounds back out. The next layout overwrites both arrays.
		int[] tmp = layoutBuf;
		layoutBuf = targetBounds;
		targetBounds = tmp;
	}

	// returns the frame colour
	public final int getFrameColor()
	{
		return frameColor;
	}

	// resets all transient animation state and determines default menu cursor position
	public final void clearFlags()
	{
		// Flag 2 is what waitIdle spins on.
		setFlag(2, false);
		// bounds starts at the off-screen positions, so the first updates animate the box in.
		System.arraycopy(layoutBuf, 0, bounds, 0, layoutBuf.length);
		resultText = null;
		tick = 0;
		animState = defaultAnim;
		int defaultSelection = 0;

		// The option picker starts on the first enabled option.
		if (mode == MODE_OPTION_PICKER)
		{
			while (!Loader.enabled[defaultSelection] && defaultSelection < Loader.enabled.length)
			{
				defaultSelection++;
			}
		}
		// Also sets the scroll target, the marquee and the option label for the starting index.
		setSelected(defaultSelection);
		closeTimer = -1;
	}

	// clears flag 1 and blocks until flag 2 is set
	public final void waitIdle()
	{
		// Acts only if flag 1 is set; it then yields until another thread sets flag 2.
		if (hasFlags(1))
		{
			setFlag(1, false);
			while (!hasFlags(2))
			{
				Thread.yield();
			}
		}
	}

	// hands this menu to the game and returns the chosen soft-key label
	public final String awaitResult()
	{
		// Once waitFor returns, flag 1 is cleared and the label chosen in update is returned; it
		// is null if the menu closed another way, such as End in text input.
		Game.get().waitFor(this, 50L);
		setFlag(1, false);
		return resultText;
	}

	private void close()
	{
		// close is called from update's key handling, so the following updates animate bounds
		// toward the start positions.
		swapLayout();

		animState = closeAnim;
		tick = 0;
		// tick is 0 here, so flag 1 is cleared on the first update whose tick exceeds 8, leaving
		// the exit animation that long.
		closeTimer = tick + 8;
	}

	public final String getText()
	{
		if (mode != MODE_TEXT_INPUT)
		{
			throw new IllegalStateException();
		}
		// Slot 1 holds the buffer that handleTextCursor edits.
		return ((StringBuffer) ((Object[]) data)[1]).toString();
	}

	public final int getSelectedIndex()
	{
		if (mode != MODE_SELECT_LIST && mode != MODE_OPTION_PICKER)
		{
			throw new IllegalStateException();
		}
		return selected;
	}

	// highlight an item index and kick off auto-scrolling the list
	public final void setSelected(int index)
	{
		selected = index;

		if (mode != MODE_SELECT_LIST && mode != MODE_OPTION_PICKER)
		{
			return;
		}

		// The selected row's top within the box at the current scroll offset, including the title
		// height.
		int y = bounds[8] + (selected * lineHeight);
		if (title != null)
		{
			y += titleHeight;
		}

		if (y < 0)
		{
			// A row above the view is scrolled to the top.
			targetBounds[8] = -(lineHeight * selected);

			if (targetBounds[8] > 0)
			{
				targetBounds[8] = 0;
			}
		}
		else if (y > bounds[3] - lineHeight - padding)
		{
			// A row below the view is scrolled so its bottom sits a padding above the box bottom;
			// for example, height 100, lineHeight 12, padding 6 and row 10 with no title give
			// 100-12-12-120 = -44.
			targetBounds[8] = bounds[3] - lineHeight - padding * 2 - (lineHeight * selected);

			if (title != null)
			{
				targetBounds[8] -= titleHeight;
			}

			if (targetBounds[8] < -scrollRange)
			{
				targetBounds[8] = -scrollRange;
			}
		}

		animState = ANIM_SMOOTH;

		if (mode == MODE_SELECT_LIST)
		{
			// Measured with text style 1, the style used for the highlighted row; marquee motion
			// restarts leftward from 0.
			scrollLimit = Game.textWidth(((String[]) data)[selected], 1) - targetBounds[2];
			scrollPos = 0;
			scrollStep = -1;
		}
		else
		{
			updateOptionLabel();
		}
	}

	// advance selected index wrapping around array limits
	private void moveSelection(boolean forward, String[] items)
	{
		// Wraps at both ends; in the option picker, disabled entries are skipped.
		int nIndex = selected;

		do
		{
			if (forward)
			{
				nIndex++;
				nIndex %= items.length;
			}
			else
			{
				nIndex--;

				if (nIndex < 0)
				{
					nIndex = items.length - 1;
				}
			}
		}
		while (mode == MODE_OPTION_PICKER && !Loader.enabled[nIndex]);

		setSelected(nIndex);
	}

	/**
	 * Shows "< " or " >" only where Loader.canSet allows the value index to go down or up.
	 */
	private void updateOptionLabel()
	{
		if (mode != MODE_OPTION_PICKER)
		{
			return;
		}
		StringBuffer strB = (StringBuffer) data;
		strB.setLength(0);

		if (Loader.canSet(selected, Loader.valueIndex(selected) - 1))
		{
			strB.append("< ");
		}
		strB.append(Loader.valueText(selected));

		if (Loader.canSet(selected, Loader.valueIndex(selected) + 1))
		{
			strB.append(" >");
		}
	}

	// get predicted width string metric from raw text strings or items
	private int measureContent()
	{
		// Modes with fixed layouts use the full content width; lists use their widest string.
		int maxW = 0;
		int w = 0;
		switch (mode)
		{
			case MODE_OPTION_PICKER:
			case MODE_TEXT_INPUT:
			case MODE_TWO_COLUMN:
				maxW = getContentWidth();
				break;
			case MODE_SCROLL_LIST:
				maxW = Game.maxWidth((String[]) data, 0);
				break;
			case MODE_SELECT_LIST:
				maxW = Game.maxWidth((String[]) data, 1);
				break;
			case MODE_MIXED_ITEMS:
			{
				Object[] items = (Object[]) data;

				for (int i = 0; i < items.length; i++)
				{
					if (items[i] instanceof Item)
					{
						w = ((Item) items[i]).measure();
					}
					else
					{
						w = Game.maxWidth((String[]) items[i], 0);
					}

					if (w > maxW)
					{
						maxW = w;
					}
				}
				break;
			}
			default:
				break;
		}
		return maxW;
	}

	// measure array-based lists or option ranges to build center height alignment
	private int measureHeight()
	{
		int h = 0;

		switch (mode)
		{
			case MODE_OPTION_PICKER:
				// Only enabled options take a row, matching what paint draws.
				for (int i = 0; i < Loader.enabled.length; i++)
				{
					if (Loader.enabled[i])
					{
						h += lineHeight;
					}
				}
				break;
			case MODE_SCROLL_LIST:
				h += (lineHeight * ((String[]) data).length);
				break;
			case MODE_SELECT_LIST:
				h += (lineHeight * ((String[]) data).length);
				break;
			case MODE_TEXT_INPUT:
			{
				String[] infoLines;
				if ((infoLines = ((String[]) ((Object[]) data)[0])) != null)
				{
					h += (lineHeight * infoLines.length);
					h += 3;
				}
				int perLine = getCharsPerLine();
				String chars = (String) ((Object[]) data)[2];
				// Rows for the characters plus the four extra cursor slots; for example, 40
				// characters at 10 per line gives (43+10)/10 = 5 rows. The two further terms add a
				// 3-pixel gap and the quoted input line.
				h += (chars.length() + 3 + perLine) / perLine * lineHeight;
				h += 3;
				h += lineHeight;
				break;
			}
			case MODE_TWO_COLUMN:
				h += (lineHeight * ((String[][]) data)[0].length);
				break;
			case MODE_MIXED_ITEMS:
				h += Game.totalHeight((Object[]) data, lineHeight);
				break;
		}

		if (title != null)
		{
			h += titleHeight;
		}
		return h;
	}

	// applies the key under the cursor: types a character, deletes one, or confirms
	private void handleTextCursor()
	{
		// Slot 2 holds the grid characters and slot 1 holds the text typed so far.
		String chars = ((String) ((Object[]) data)[2]);
		StringBuffer buf = ((StringBuffer) ((Object[]) data)[1]);
		int nChars = chars.length();

		if (selected < nChars)
		{
			buf.append(chars.charAt(selected));
			// Space is kept beside the text, measured by a fixed sample string; a character that
			// would overflow is removed again.
			int w = getContentWidth() - Game.textWidth("0. 00000", 0);

			if (Game.textWidth(buf.toString(), 0) > w)
			{
				buf.deleteCharAt(buf.length() - 1);
			}
		}
		else if (selected < nChars + 2)
		{
			if (buf.length() > 0)
			{
				buf.deleteCharAt(buf.length() - 1);
			}
		}
		else if (selected < nChars + 4)
		{
			close();
		}
	}

	/**
	 * Per tick, in order: child and item updates, marquee, bounds animation, one key action, the
	 * close check, then tick++.
	 */
	public final void update()
	{
		Game game = Game.get();

		if (child != null)
		{
			child.update();

			// Flag 4 here makes the cursor drift; an axis whose offset did not change has its step
			// reversed.
			if (hasFlags(4))
			{
				int oldOffX = game.offX;
				int oldOffY = game.offY;
				game.moveCursor(stepX, stepY, true);

				if (oldOffX == game.offX)
				{
					stepX *= -1;
				}

				if (oldOffY == game.offY)
				{
					stepY *= -1;
				}
			}
		}

		if (mode == MODE_MIXED_ITEMS)
		{
			Object[] items = (Object[]) data;

			for (int i = 0; i < items.length; i++)
			{
				if (items[i] instanceof Item)
				{
					((Item) items[i]).update();
				}
			}
		}

		if (mode == MODE_SELECT_LIST && scrollLimit > 0)
		{
			// The marquee bounces between -(scrollLimit/2+padding) and +(scrollLimit/2+padding);
			// for example, a limit of 40 with padding 6 gives -26 to 26.
			scrollPos += scrollStep;

			if (scrollStep < 0)
			{
				int scrollMin = scrollLimit / -2 - padding;

				if (scrollPos < scrollMin)
				{
					scrollPos = scrollMin;
					scrollStep = -scrollStep;
				}
			}
			else
			{
				int scrollMax = scrollLimit / 2 + padding;

				if (scrollPos > scrollMax)
				{
					scrollPos = scrollMax;
					scrollStep = -scrollStep;
				}
			}
		}

		if (tick >= 0)
		{
			for (int i = 0; i < bounds.length; i++)
			{
				// Each of the nine entries is animated independently and stops once it equals its
				// target.
				if (bounds[i] == targetBounds[i])
				{
					continue;
				}

				switch (animState)
				{
					case ANIM_INSTANT:
						bounds[i] = targetBounds[i];
						break;
					// On tick t the step is 2^(t-1) pixels toward the target, so 1, 2, 4, 8 and so
					// on, snapping to the target once a step would pass it.
					case ANIM_ZOOM:
					{
						if (targetBounds[i] - bounds[i] < 0)
						{
							int delta = -1 << tick - 1;

							if (delta < targetBounds[i] - bounds[i])
							{
								bounds[i] = targetBounds[i];
							}
							else
							{
								bounds[i] += delta;
							}
						}
						else
						{
							int delta = 1 << tick - 1;

							if (delta > targetBounds[i] - bounds[i])
							{
								bounds[i] = targetBounds[i];
							}
							else
							{
								bounds[i] += delta;
							}
						}
						break;
					}
					// Moves a quarter of the remaining gap while more than 3 pixels away, then
					// half, then the last pixel; for example, a gap of 100 closes by 25, then 18,
					// then 14.
					case ANIM_SMOOTH:
					{
						int delta = targetBounds[i] - bounds[i];

						if (delta > 3 || delta < -3)
						{
							bounds[i] += delta / 4;
						}
						else if (delta > 1 || delta < -1)
						{
							bounds[i] += delta / 2;
						}
						else
						{
							bounds[i] += delta;
						}
						break;
					}
					default:
						break;
				}
			}
		}

		int keys;
		// The else-if chain handles one key group per tick, in order: 0x300, 0x400, down, up,
		// left, right.
		if ((keys = game.keys) != 0 && closeTimer < 0)
		{
			if ((keys & 0x300) != 0)
			{
				switch (mode)
				{
					case MODE_OPTION_PICKER:
						// Game.sheet.play is called with the option index only for options that
						// have no value text.
						if (Loader.valueText(selected) == null)
						{
							Game.sheet.play(selected);
						}
						break;
					case MODE_TEXT_INPUT:
						handleTextCursor();
						break;
					default:
						// In text-only mode, only the 0x200 bit triggers the left label.
						if (leftText != null && (mode != MODE_TEXT_ONLY || (keys & 0x200) != 0))
						{
							resultText = leftText;
							close();
						}
						break;
				}
			}
			else if ((keys & 0x400) != 0)
			{
				// The 0x400 bit chooses the right label when one exists.
				if (rightText != null)
				{
					resultText = rightText;
					close();
				}
			}
			else if ((keys & GameCanvas.DOWN_PRESSED) != 0)
			{
				switch (mode)
				{
					case MODE_OPTION_PICKER:
						moveSelection(true, Loader.names);
						break;
					case MODE_SELECT_LIST:
						moveSelection(true, ((String[]) data));
						break;
					case MODE_SCROLL_LIST:
					case MODE_TWO_COLUMN:
					case MODE_MIXED_ITEMS:
						if (scrollRange > 0)
						{
							targetBounds[8] -= bounds[3] - padding * 2 - lineHeight;

							if (targetBounds[8] < -scrollRange)
							{
								targetBounds[8] = -scrollRange;
							}
							animState = ANIM_SMOOTH;
						}
						break;
					case MODE_TEXT_INPUT:
						String chars = ((String) ((Object[]) data)[2]);
						// Moves down one grid row using the current box width, clamped to the last
						// End slot.
						int cols = (bounds[2] - padding * 2) / columnWidth;
						selected += cols;

						if (selected > chars.length() + 3)
						{
							selected = chars.length() + 3;
						}
						break;
				}
			}
			else if ((keys & GameCanvas.UP_PRESSED) != 0)
			{
				switch (mode)
				{
					case MODE_OPTION_PICKER:
						moveSelection(false, Loader.names);
						break;
					case MODE_SELECT_LIST:
						moveSelection(false, ((String[]) data));
						break;
					case MODE_SCROLL_LIST:
					case MODE_TWO_COLUMN:
					case MODE_MIXED_ITEMS:
						// Pages up by the same amount, clamped to the top.
						targetBounds[8] += bounds[3] - padding * 2 - lineHeight;

						if (targetBounds[8] > 0)
						{
							targetBounds[8] = 0;
						}
						animState = ANIM_SMOOTH;
						break;
					case MODE_TEXT_INPUT:
						int cols = (bounds[2] - padding * 2) / columnWidth;
						selected -= cols;

						if (selected < 0)
						{
							selected = 0;
						}
						break;
				}
			}
			else if ((keys & GameCanvas.LEFT_PRESSED) != 0)
			{
				switch (mode)
				{
					case MODE_OPTION_PICKER:
						if (Loader.trySet(selected, (byte) (Loader.valueIndex(selected) - 1)))
						{
							updateOptionLabel();
							Game.sheet.play(selected);
						}
						break;
					case MODE_TEXT_INPUT:
						int nChars = ((String) ((Object[]) data)[2]).length();

						// Moving left from the first character wraps to End, Del goes to the last
						// character, and End goes to Del.
						if (selected == 0)
						{
							selected = nChars + 2;
						}
						else if (selected < nChars && selected > 0)
						{
							selected--;
						}
						else if (selected < nChars + 2)
						{
							selected = nChars - 1;
						}
						else
						{
							selected = nChars;
						}
						break;
				}
			}
			else if ((keys & GameCanvas.RIGHT_PRESSED) != 0)
			{
				switch (mode)
				{
					case MODE_OPTION_PICKER:
						if (Loader.trySet(selected, (byte) (Loader.valueIndex(selected) + 1)))
						{
							updateOptionLabel();
							Game.sheet.play(selected);
						}
						break;
					case MODE_TEXT_INPUT:
						int nChars = ((String) ((Object[]) data)[2]).length();

						// Moving right from the last character reaches Del, Del jumps to End, and
						// End wraps to the first character.
						if (selected < nChars)
						{
							selected++;
						}
						else if (selected < nChars + 2)
						{
							selected = nChars + 2;
						}
						else if (selected >= nChars + 2)
						{
							selected = 0;
						}
						break;
				}
			}
		}

		// This is checked after tick has been compared with closeTimer; clearing flag 1 ends the
		// wait in awaitResult and waitIdle.
		if (closeTimer > 0 && tick > closeTimer)
		{
			setFlag(1, false);
		}
		tick++;
	}

	// get number of text characters per row on screen
	private int getCharsPerLine()
	{
		// At least 1, since measureHeight divides by this value.
		int maxLen = getContentWidth() / columnWidth;
		if (maxLen <= 0)
		{
			maxLen = 1;
		}
		return maxLen;
	}

	// draws the character grid and its two action labels with a shadow pass; returns the y below them
	public final int paintCharGrid(Graphics g, int x, int y)
	{
		Game game = Game.get();
		String chars = ((String) ((Object[]) data)[2]);
		String deleteLabel = ((String) ((Object[]) data)[3]);
		String endLabel = ((String) ((Object[]) data)[4]);
		int nChars = chars.length();
		int oldColor = g.getColor();
		game.beginPanel(g, 0);
		int maxLen = getCharsPerLine();
		// The grid is centred on x.
		int startX = x - maxLen * columnWidth / 2;
		startX += 4;
		int xPos = startX + 1;
		int yPos = y + 1;

		// Pass 0 draws a shadow offset one pixel right and down; pass 1 draws in the caller's
		// colour.
		for (int iPass = 0; iPass < 2; iPass++)
		{
			if (iPass == 0)
			{
				g.setColor(shadowColor);
			}
			else
			{
				g.setColor(oldColor);
				xPos = startX;
				yPos = y;
			}
			int xCount = maxLen;

			for (int i = 0; i < nChars; i++)
			{
				game.drawChar(g, (i == selected) ? 1 : 0, chars.charAt(i), xPos, yPos, 0);

				// Starts a new row after each full row; the shadow pass keeps its one-pixel
				// offset.
				if (--xCount == 0)
				{
					xPos = startX;
					xCount = maxLen;

					if (iPass == 0)
					{
						xPos++;
					}
					yPos += lineHeight;
				}
				else
				{
					xPos += columnWidth;
				}
			}

			// When fewer than three cells remain in the row, the Del and End labels move to a new
			// row.
			if (xCount < 3)
			{
				xPos = startX;
				yPos += lineHeight;
			}
			game.drawText(g, (selected == nChars || selected == nChars + 1) ? 1 : 0, deleteLabel, xPos, yPos, 0);
			// End is drawn 22 pixels right of Del's start.
			xPos += 22;
			game.drawText(g, (selected == nChars + 2 || selected == nChars + 3) ? 1 : 0, endLabel, xPos, yPos, 0);
		}

		// yPos comes from the second pass, so the result is the y below the label row.
		yPos += lineHeight;
		return yPos;
	}

	public final void paint(Graphics g)
	{
		Game game = Game.get();
		// A child replaces the background entirely.
		if (child != null)
		{
			child.paint(g);
			return;
		}
		game.paintBackground(g, 0);
	}

	public final void paintOverlay(Graphics g)
	{
		Game game = Game.get();
		if (child != null)
		{
			child.paintOverlay(g);
		}

		if (scrollThumb != null)
		{
			scrollThumb.draw(g, bounds[6], bounds[7], 1, false);
		}
		g.setColor(labelColor);

		if (leftText != null && leftText.length() > 0)
		{
			// In the option picker, the left label is hidden when the selected option has a hint.
			if (mode != MODE_OPTION_PICKER || Loader.hints[selected] == null)
			{
				game.drawText(g, 3, leftText, bounds[4], game.baseY - 3, 36, shadowColor);
			}
		}

		if (rightText != null && rightText.length() > 0)
		{
			game.drawText(g, 3, rightText, bounds[5], game.baseY - 3, 40, shadowColor);
		}

		g.setColor(frameColor);
		int centerX = bounds[0] + bounds[2] / 2;
		int yPos = bounds[1];

		// Text-only mode draws just the title at the box top, with no box and no scrolling.
		if (mode == MODE_TEXT_ONLY)
		{
			if (title != null)
			{
				game.drawText(g, 3, title, centerX, yPos, 17, shadowColor);
			}
			return;
		}

		if (drawBox)
		{
			g.setColor(fillColor);
			g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
			g.setColor(frameColor);
			g.drawRect(bounds[0], bounds[1], bounds[2] - 1, bounds[3] - 1);
		}

		// The clip is saved here and restored after the content, so clipping to the box interior
		// does not affect later drawing.
		int nCurClipX = g.getClipX();
		int nCurClipY = g.getClipY();
		int nCurClipWidth = g.getClipWidth();
		int nCurClipHeight = g.getClipHeight();
		g.clipRect(bounds[0] + 1, bounds[1] + 1, bounds[2] - 2, bounds[3] - 2);
		// Content is shifted by the scroll offset in bounds[8].
		yPos += padding + bounds[8];

		if (title != null)
		{
			if (mode == MODE_SCROLL_LIST || mode == MODE_TWO_COLUMN || mode == MODE_MIXED_ITEMS)
			{
				game.drawClippedText(g, 2, title, centerX, yPos, 17, titleHeight, shadowColor, bounds[1], bounds[1] + bounds[3], 30, fillColor);
			}
			else
			{
				game.drawText(g, 2, title, centerX, yPos, 17, shadowColor);
			}
			yPos += titleHeight;
		}

		switch (mode)
		{
			case MODE_OPTION_PICKER:
			{
				for (int i = 0; i < Loader.names.length; i++)
				{
					if (Loader.enabled[i])
					{
						game.drawText(g, (i == selected) ? 1 : 0, Loader.names[i], bounds[0] + padding, yPos, 20, shadowColor);
						String optText;
						if ((optText = Loader.valueText(i)) != null)
						{
							if (i == selected)
							{
								// The selected option shows the buffer with its arrows instead of
								// the plain value text.
								game.drawText(g, 0, ((StringBuffer) data).toString(), bounds[0] + bounds[2] - padding, yPos, 24, shadowColor);
							}
							else
							{
								game.drawText(g, 0, optText, bounds[0] + bounds[2] - padding, yPos, 24, shadowColor);
							}
						}
						yPos += lineHeight;
					}
				}
				break;
			}

			case MODE_SELECT_LIST:
			{
				for (int i = 0; i < ((String[]) data).length; i++)
				{
					if (i == selected)
					{
						// Only the highlighted item moves with the marquee offset.
						game.drawText(g, 1, ((String[]) data)[i], centerX + scrollPos, yPos, 17, shadowColor);
					}
					else
					{
						game.drawText(g, 0, ((String[]) data)[i], centerX, yPos, 17, shadowColor);
					}
					yPos += lineHeight;
				}
				break;
			}

			case MODE_SCROLL_LIST:
			{
				if (data != null)
				{
					game.drawClippedLines(g, 0, (String[]) data, bounds[0] + padding, yPos, 20, lineHeight, shadowColor, bounds[1], bounds[1] + bounds[3], 30, fillColor);
				}
				break;
			}

			case MODE_TEXT_INPUT:
			{
				String[] infoLines;
				if ((infoLines = ((String[]) ((Object[]) data)[0])) != null)
				{
					yPos = game.drawLines(g, 0, infoLines, bounds[0] + padding, yPos, 20, lineHeight, shadowColor);
					yPos += 3;
				}
				yPos = paintCharGrid(g, centerX, yPos);
				yPos += 3;
				StringBuffer resText = (StringBuffer) ((Object[]) data)[1];
				// Shows the typed text in quotes below the grid.
				game.drawText(g, 0, new StringBuffer("\"").append((Object) resText).append("\"").toString(), centerX, yPos, 17, shadowColor);
				break;
			}

			case MODE_TWO_COLUMN:
			{
				String[] names = ((String[][]) data)[0];
				String[] values = ((String[][]) data)[1];

				for (int i = 0; i < names.length; i++)
				{
					game.drawClippedText(g, 0, names[i], bounds[0] + padding, yPos, 20, lineHeight, shadowColor, bounds[1], bounds[1] + bounds[3], 30, fillColor);
					game.drawClippedText(g, 0, values[i], bounds[0] + bounds[2] - padding, yPos, 24, lineHeight, shadowColor, bounds[1], bounds[1] + bounds[3], 30, fillColor);
					yPos += lineHeight;
				}
				break;
			}

			case MODE_MIXED_ITEMS:
			{
				if (data != null)
				{
					game.drawClippedItems(g, 0, (Object[]) data, bounds[0] + padding, yPos, 20, lineHeight, shadowColor, bounds[1], bounds[1] + bounds[3], 30, fillColor);
				}
				break;
			}
		}

		g.setClip(nCurClipX, nCurClipY, nCurClipWidth, nCurClipHeight);
		if (arrowSprite != null)
		{
			// The up arrow shows while scrolled down and the down arrow while more lies below;
			// (tick/5)%2 bobs each arrow by one pixel every 5 ticks.
			if (bounds[8] < 0)
			{
				arrowSprite.draw(g, bounds[0] + bounds[2] - arrowSprite.dims[2] / 2, bounds[1] - arrowSprite.dims[3] / 2 + (-(tick / 5) % 2), 2, false);
			}

			if (bounds[8] > -scrollRange)
			{
				arrowSprite.draw(g, bounds[0] + bounds[2] - arrowSprite.dims[2] / 2, bounds[1] + bounds[3] - arrowSprite.dims[3] / 2 + (tick / 5) % 2, 1, false);
			}
		}
	}

	// check if the page needs arrow control scroll buttons
	public final boolean isScrollable()
	{
		// True when the content overflows the box, that is, when layout left a positive
		// scrollRange.
		if (scrollRange != 0)
		{
			return true;
		}
		return false;
	}
}
