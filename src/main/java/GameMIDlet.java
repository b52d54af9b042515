/*
 * Starts the game and runs its menus. The first startApp shows the Game canvas and starts a thread
 * on run(), which loads the resources and then loops the main menu until the exit question is
 * answered with labels[16]. Each menu entry opens one page in a second SelectMenu, and each page
 * is shown through awaitResult. Only the name entry page changes state: its text becomes the menu
 * title on the next round. pauseApp and destroyApp only stop the sound.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game, loads its texts, art and sounds, loops the tune and runs the main menu.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
	private Thread thread = null;

	protected final void startApp()
	{
		Display.getDisplay(this).setCurrent(Game.get());
		// The first call starts the thread. A later call, after pauseApp, only restarts tune 0.
		// Game.sheet stays null until load() has made it.
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
		else if (Game.sheet != null)
		{
			Game.sheet.play(0);
		}
	}

	protected final void pauseApp()
	{
		if (Game.sheet != null)
		{
			Game.sheet.stop();
		}
	}

	protected final void destroyApp(boolean unconditional)
	{
		// Ending the app only stops the current sound.
		pauseApp();
	}

	// loads the texts, the art and the sounds, and starts the tune
	public static final void load() throws IOException
	{
		Loader.load();
		SelectMenu.arrowSprite = new Sheet("/arrows.png", 9, 6);
		SelectMenu.scrollThumb = new Sheet("/thumb.png", 30, 5);
		Game.sheet = new SoundSheet(2);
		Game.sheet.players[0].setLoops(-1);
		Game.sheet.play(0);
	}

	public final void run()
	{
		Item picture = null;
		try
		{
			load();
			picture = new Item(new Sheet("/coin.png", 16, 16));
		}
		catch (IOException e)
		{
			// If loading fails, the thread ends and no widget is ever shown, so Game.paint draws
			// nothing.
			e.printStackTrace();
			return;
		}

		String[] labels = Loader.labels;
		String[] entries = { labels[1], labels[2], labels[3], labels[4], labels[5] };
		String name = labels[7];
		SelectMenu menu = new SelectMenu();
		SelectMenu dialog = new SelectMenu();

		while (true)
		{
			// The list is set again on every round so that a name entered on the last round
			// becomes the title.
			menu.setSelectList(name, entries, labels[20], labels[19], true);
			// The right soft key answers with labels[19], which opens the exit question.
			if (menu.awaitResult() == labels[19])
			{
				dialog.setTextOnly(labels[15], labels[16], labels[17], true);
				if (dialog.awaitResult() == labels[16])
				{
					destroyApp(true);
					notifyDestroyed();
					return;
				}
				// Any other answer to the exit question returns to the main menu.
				continue;
			}

			// Indexes 0 to 3 open the option, help, controls and about pages. Index 4 is handled
			// by the default case.
			switch (menu.getSelectedIndex())
			{
				case 0:
					dialog.setOptionPicker(labels[1], labels[18], true);
					break;
				case 1:
					dialog.setScrollableList(labels[2], Loader.split(labels[8], '|'), null, labels[18], true);
					break;
				case 2:
					dialog.setTwoColumnList(labels[3], Loader.split(labels[9], '|'), Loader.split(labels[10], '|'), null, labels[18], true);
					break;
				case 3:
					// The about page mixes text arrays with the coin Item. Game.totalHeight and
					// Game.drawClippedItems tell them apart by type.
					dialog.setMixedItems(labels[11], new Object[] { Loader.split(labels[12], '|'), picture, Loader.split(labels[13], '|') }, null, labels[18], true);
					break;
				default:
					dialog.setTextInput(labels[6], Loader.split(labels[14], '|'), name, true);
					break;
			}
			dialog.awaitResult();

			// Only the name entry page's text is kept.
			if (menu.getSelectedIndex() == 4)
			{
				name = dialog.getText();
			}
		}
	}
}
