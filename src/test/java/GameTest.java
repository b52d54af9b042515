/*
 * Tests each menu job in MicroEmulator's headless MIDP. The whole class shares one Game,
 * Game.sheet and the static Loader state. frames() calls update directly on the test thread and
 * feeds keys through game.keys. await() runs the real awaitResult while a second thread keeps
 * pressing a key. shot() paints a widget into an off-screen image so that tests can compare
 * pixels. Some tests set SelectMenu.arrowSprite to null, so @After restores it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the game's menus, run in MicroEmulator's headless MIDP: keys fed through Game.keys, frames run as Game.waitFor runs them.
 */
public class GameTest
{
	/**
	 * The soft-key bits match the ones Game.keyPressed sets for key codes -6 and -7. Each
	 * GameCanvas bit equals 1 << its game action, as keyPressed builds them.
	 */
	private static final int UP = GameCanvas.UP_PRESSED, LEFT = GameCanvas.LEFT_PRESSED, RIGHT = GameCanvas.RIGHT_PRESSED, DOWN = GameCanvas.DOWN_PRESSED, FIRE = GameCanvas.FIRE_PRESSED, LEFT_SOFT = 0x200, RIGHT_SOFT = 0x400;
	private static Game game;
	private static String[] labels;
	private static Sheet arrows;

	@BeforeClass
	public static void load() throws Exception
	{
		// The emulator is started before Game.get and before loading, because the canvas and the
		// images need a MIDP implementation.
		org.microemu.app.Headless.main(new String[0]);
		game = Game.get();
		GameMIDlet.load();
		labels = Loader.labels;
		arrows = SelectMenu.arrowSprite;
	}

	@After
	public void showArrows()
	{
		// Puts back the arrow sheet that a test may have set to null.
		SelectMenu.arrowSprite = arrows;
	}

	// runs n frames, the first with the keys pressed
	private static void frames(Widget w, int keys, int n)
	{
		for (int i = 0; i < n; i++)
		{
			// The key is held for the first frame only, so it counts as one press. Keys are
			// cleared at the end so that no later update sees them.
			game.keys = (i == 0) ? keys : 0;
			w.update();
		}
		game.keys = 0;
	}

	private static int[] shot(Widget w)
	{
		// Paints both layers, as Game.paint does, into an image of the canvas's size.
		Image image = Image.createImage(game.width, game.height);
		Graphics g = image.getGraphics();
		w.paint(g);
		w.paintOverlay(g);
		int[] rgb = new int[game.width * game.height];
		image.getRGB(rgb, 0, game.width, 0, 0, game.width, game.height);
		return rgb;
	}

	// shows the menu through awaitResult while another thread keeps pressing the key
	private static String await(final SelectMenu menu, final int key) throws Exception
	{
		Thread presser = new Thread()
		{
			public void run()
			{
				// Flag 2 is set by Game.waitFor only after its loop ends. Until then the key is
				// pressed again every 20 ms, because waitFor clears the keys after each update.
				while (!menu.hasFlags(2))
				{
					game.keys = key;
					try
					{
						Thread.sleep(20);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
		};
		presser.start();
		String result = menu.awaitResult();
		// The test waits for the presser before clearing keys, so the presser can't set them again
		// afterwards.
		presser.join();
		game.keys = 0;
		return result;
	}

	@Test
	public void startPlaysTheTuneShowsTheMenuAndEndsOnYes() throws Exception
	{
		GameMIDlet midlet = new GameMIDlet();
		midlet.startApp();
		// Leaves time for the thread to load and start tune 0.
		Thread.sleep(1500);
		assertTrue(Game.sheet.players[0].isCurrent());
		midlet.pauseApp();
		assertFalse(Game.sheet.players[0].isCurrent());
		// The thread already exists, so this call only replays tune 0.
		midlet.startApp();
		assertTrue(Game.sheet.players[0].isCurrent());

		// The right soft key on the main menu opens the exit question. keys returning to 0 shows
		// that a frame has consumed the press.
		game.keys = RIGHT_SOFT;
		Thread.sleep(1500);
		assertEquals(0, game.keys);
		// Yes on the exit question calls destroyApp, which stops the tune.
		game.keys = LEFT_SOFT;
		Thread.sleep(1500);
		assertFalse(Game.sheet.players[0].isCurrent());

		Game.sheet.play(0);
		midlet.pauseApp();
		assertFalse(Game.sheet.players[0].isCurrent());
	}

	@Test
	public void keysArriveAsGameCanvasBits()
	{
		// Key code '1' is expected to set no bit.
		int[][] pressed = { { -6, LEFT_SOFT }, { -7, RIGHT_SOFT }, { -5, FIRE }, { -1, UP }, { -2, DOWN }, { -3, LEFT }, { -4, RIGHT }, { '1', 0 } };
		for (int i = 0; i < pressed.length; i++)
		{
			game.keys = 0;
			game.keyPressed(pressed[i][0]);
			assertEquals(pressed[i][1], game.keys);
		}

		// a key pressed while a frame runs is kept for the next one
		final int[] seen = { 0, 0 };
		game.waitFor(new Widget()
		{
			public void update()
			{
				if (seen[0]++ == 0)
				{
					// waitFor has already saved pressed = 0 for this frame. keys &= ~0 therefore
					// keeps the FIRE bit, and the second frame sees it.
					game.keyPressed(-5);
				}
				else
				{
					seen[1] = game.keys;
					setFlag(1, false);
				}
			}
		}, 0);
		assertEquals(FIRE, seen[1]);
	}

	@Test
	public void mainMenuWrapsSlidesItsLongLineAndAnswersWithASoftKey() throws Exception
	{
		SelectMenu menu = new SelectMenu();
		String[] entries = { labels[1], labels[2], labels[3], labels[4], labels[5] };
		menu.setSelectList(labels[7], entries, labels[20], labels[19], true);
		// Going up from index 0 wraps to the last entry, 4. That entry's picture then changes from
		// frame to frame, while entry 0's stays still.
		frames(menu, UP, 30);
		assertEquals(4, menu.getSelectedIndex());
		int[] before = shot(menu);
		frames(menu, 0, 3);
		assertFalse(Arrays.equals(before, shot(menu)));

		frames(menu, DOWN, 30);
		assertEquals(0, menu.getSelectedIndex());
		before = shot(menu);
		frames(menu, 0, 3);
		assertArrayEquals(before, shot(menu));

		long start = System.currentTimeMillis();
		assertEquals(labels[20], await(menu, FIRE));
		// The menu must not answer FIRE in less than 400 ms, which is 8 × 50.
		assertTrue(System.currentTimeMillis() - start >= 8 * 50);
		menu.setSelectList(labels[7], entries, labels[20], labels[19], true);
		assertEquals(labels[20], await(menu, LEFT_SOFT));
		menu.setSelectList(labels[7], entries, labels[20], labels[19], true);
		assertEquals(labels[19], await(menu, RIGHT_SOFT));
	}

	@Test
	public void optionsSkipDisabledOnesKeepValuesInRangeAndPlayTheirSounds() throws Exception
	{
		SelectMenu options = new SelectMenu();
		options.setOptionPicker(labels[1], labels[18], true);
		assertEquals(0, options.getSelectedIndex());
		// Stops the tune so the test can see that FIRE starts sound 0.
		Game.sheet.stop();
		frames(options, FIRE, 1);
		assertTrue(Game.sheet.players[0].isCurrent());
		frames(options, UP, 1);
		assertEquals(1, options.getSelectedIndex());
		frames(options, DOWN, 1);
		assertEquals(0, options.getSelectedIndex());
		frames(options, DOWN, 1);

		for (int i = 0; i < 4; i++)
		{
			frames(options, RIGHT, 1);
		}
		// After four RIGHT presses option 1 is at index 5, and index 6 is rejected, so option 1
		// has six values. Seven LEFT presses stop at 0.
		assertEquals(5, Loader.valueIndex(1));
		assertEquals("5", Loader.valueText(1));
		assertTrue(Game.sheet.players[1].isCurrent());
		assertFalse(Game.sheet.players[0].isCurrent());
		for (int i = 0; i < 7; i++)
		{
			frames(options, LEFT, 1);
		}
		assertEquals(0, Loader.valueIndex(1));
		assertFalse(Loader.trySet(1, (byte) 6));
		// Option 0 has no values, so it can't be set and its valueText is null.
		assertFalse(Loader.canSet(0, 0));
		assertNull(Loader.valueText(0));
		// Loader is static, so option 1 stays at 3 for the tests that follow.
		assertTrue(Loader.trySet(1, (byte) 3));

		assertEquals(labels[18], await(options, RIGHT_SOFT));
	}

	@Test
	public void helpTurnsPagesWithinItsLinesWhileArrowsShowMore() throws Exception
	{
		SelectMenu help = new SelectMenu();
		help.setScrollableList(labels[2], Loader.split(labels[8], '|'), null, labels[18], true);
		frames(help, 0, 30);
		int[] top = shot(help);
		// Shots taken without arrows differ from shots with them, so arrows are drawn on the first
		// page.
		SelectMenu.arrowSprite = null;
		int[] lines = shot(help);
		assertFalse(Arrays.equals(top, lines));

		frames(help, DOWN, 30);
		assertFalse(Arrays.equals(lines, shot(help)));
		for (int i = 0; i < 10; i++)
		{
			frames(help, DOWN, 30);
		}
		int[] end = shot(help);
		frames(help, DOWN, 30);
		// An extra page down at the end changes nothing. With arrows back, only the upper half of
		// the screen changes.
		assertArrayEquals(end, shot(help));
		SelectMenu.arrowSprite = arrows;
		int[] more = shot(help);
		assertFalse(Arrays.equals(end, more));
		for (int i = end.length / 2; i < end.length; i++)
		{
			assertEquals(end[i], more[i]);
		}
		SelectMenu.arrowSprite = null;
		for (int i = 0; i < 11; i++)
		{
			frames(help, UP, 30);
		}
		// Eleven pages up return to the first page.
		assertArrayEquals(lines, shot(help));
		assertEquals(labels[18], await(help, RIGHT_SOFT));
	}

	@Test
	public void controlsScrollAsHelpDoes()
	{
		SelectMenu controls = new SelectMenu();
		controls.setTwoColumnList(labels[3], Loader.split(labels[9], '|'), Loader.split(labels[10], '|'), null, labels[18], true);
		// The arrows are turned off so that the shots compare only the lines.
		SelectMenu.arrowSprite = null;
		frames(controls, 0, 30);
		int[] top = shot(controls);
		frames(controls, DOWN, 30);
		assertFalse(Arrays.equals(top, shot(controls)));
		frames(controls, UP, 30);
		assertArrayEquals(top, shot(controls));
	}

	@Test
	public void aboutPictureStepsThroughItsFramesWithNoArrowsOnAPageThatFits() throws Exception
	{
		SelectMenu about = new SelectMenu();
		Object[] items = { Loader.split(labels[12], '|'), new Item(new Sheet("/coin.png", 16, 16)), Loader.split(labels[13], '|') };
		about.setMixedItems(labels[11], items, null, labels[18], true);
		frames(about, 0, 30);
		int[] first = shot(about);
		frames(about, 0, 1);
		assertFalse(Arrays.equals(first, shot(about)));
		frames(about, 0, 3);
		// The picture changes after one more frame and is the same again after four frames in
		// total. Removing the arrows leaves the shot unchanged, because this page fits on the
		// screen.
		assertArrayEquals(first, shot(about));
		SelectMenu.arrowSprite = null;
		assertArrayEquals(first, shot(about));
	}

	@Test
	public void nameEntryTypesWithinItsWidthDeletesAndEnds() throws Exception
	{
		SelectMenu entry = new SelectMenu();
		entry.setTextInput(labels[6], Loader.split(labels[14], '|'), "", true);
		frames(entry, LEFT, 1);
		frames(entry, FIRE, 1);
		// On empty text, LEFT then FIRE adds nothing.
		assertEquals("", entry.getText());

		frames(entry, RIGHT, 1);
		frames(entry, RIGHT, 1);
		frames(entry, DOWN, 1);
		frames(entry, FIRE, 1);
		frames(entry, UP, 1);
		frames(entry, FIRE, 1);
		// Expects the character at index columns = contentWidth / columnWidth of labels[0],
		// followed by the first character.
		assertEquals("" + labels[0].charAt(entry.getContentWidth() / entry.columnWidth) + labels[0].charAt(0), entry.getText());

		for (int i = 0; i < 40; i++)
		{
			frames(entry, FIRE, 1);
		}
		String text = entry.getText();
		// Typing stops once the text would be wider than the content width minus the width of "0.
		// 00000".
		int width = entry.getContentWidth() - Game.textWidth("0. 00000", 0);
		assertTrue(Game.textWidth(text, 0) <= width);
		assertTrue(Game.textWidth(text + "A", 0) > width);

		// Two LEFT presses and FIRE remove the last character. RIGHT and FIRE then end the entry
		// with a null result and keep the text.
		frames(entry, LEFT, 1);
		frames(entry, LEFT, 1);
		frames(entry, FIRE, 1);
		assertEquals(text.substring(0, text.length() - 1), entry.getText());
		frames(entry, RIGHT, 1);
		assertNull(await(entry, FIRE));
		assertEquals(text.substring(0, text.length() - 1), entry.getText());
	}

	@Test
	public void exitQuestionWaitsForASoftKey() throws Exception
	{
		SelectMenu question = new SelectMenu();
		question.setTextOnly(labels[15], labels[16], labels[17], true);
		int[] opening = shot(question);
		frames(question, 0, 30);
		int[] open = shot(question);
		// The first shot, taken before any frame, differs from the shot after 30 frames. FIRE then
		// changes nothing.
		assertFalse(Arrays.equals(opening, open));
		frames(question, FIRE, 30);
		assertArrayEquals(open, shot(question));
		assertEquals(labels[16], await(question, LEFT_SOFT));

		question.setTextOnly(labels[15], labels[16], labels[17], true);
		assertEquals(labels[17], await(question, RIGHT_SOFT));
	}

	@Test
	public void soundsPlayOneAtATimeAndAgainAfterTheirEnd() throws Exception
	{
		Game.sheet.play(1);
		assertTrue(Game.sheet.players[1].isCurrent());
		assertFalse(Game.sheet.players[0].isCurrent());
		Thread.sleep(1500);
		// Replaying sound 1 works after 1.5 s, even if it has ended by then.
		Game.sheet.play(1);
		assertTrue(Game.sheet.players[1].isCurrent());
		Thread.sleep(1500);
		Game.sheet.play(0);
		assertTrue(Game.sheet.players[0].isCurrent());
		Game.sheet.stop();
		assertFalse(Game.sheet.players[0].isCurrent());
	}
}
