import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the game's texts and options from resources, once at start.
 * labels.txt holds one text a line; options.txt one option a line:
 * name|hint|enabled (1 or 0)|value index|values...
 */
public final class Loader
{
	public static String[] labels = null;
	public static String[] names = null;
	public static String[] hints = null;
	public static boolean[] enabled = null;
	private static String[][] values = null;
	private static byte[] settings = null;

	public static final void load() throws IOException
	{
		labels = split(new String(read("/labels.txt"), "UTF-8"), '\n');
		String[] lines = split(new String(read("/options.txt"), "UTF-8"), '\n');
		names = new String[lines.length];
		hints = new String[lines.length];
		enabled = new boolean[lines.length];
		values = new String[lines.length][];
		settings = new byte[lines.length];

		for (int i = 0; i < lines.length; i++)
		{
			String[] fields = split(lines[i], '|');
			names[i] = fields[0];
			hints[i] = (fields[1].length() > 0) ? fields[1] : null;
			enabled[i] = fields[2].equals("1");
			settings[i] = Byte.parseByte(fields[3]);
			values[i] = new String[fields.length - 4];
			System.arraycopy(fields, 4, values[i], 0, values[i].length);
		}
	}

	// reads a whole resource
	public static final byte[] read(String name) throws IOException
	{
		InputStream in = Loader.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// cuts the text at each separator; a separator at the end closes the last piece
	public static final String[] split(String text, char separator)
	{
		int count = 0;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == separator && i < text.length() - 1)
			{
				count++;
			}
		}
		String[] pieces = new String[count + 1];
		int start = 0;
		for (int i = 0; i < pieces.length; i++)
		{
			int end = text.indexOf(separator, start);
			if (end < 0)
			{
				end = text.length();
			}
			pieces[i] = text.substring(start, end);
			start = end + 1;
		}
		return pieces;
	}

	public static final int valueIndex(int option)
	{
		return settings[option];
	}

	// the option's current value, or null for an action
	public static final String valueText(int option)
	{
		if (values[option].length == 0)
		{
			return null;
		}
		return values[option][settings[option]];
	}

	// returns true if value is one of the option's values
	public static final boolean canSet(int option, int value)
	{
		if (value >= 0 && value < values[option].length)
		{
			return true;
		}
		return false;
	}

	// sets the option where canSet allows it and says whether it did
	public static final boolean trySet(int option, byte value)
	{
		if (canSet(option, value))
		{
			settings[option] = value;
			return true;
		}
		return false;
	}
}
