package scanclient.gui.tasks;

import java.awt.Component;
import java.util.List;

import scanclient.model.Page;

import daltetec.gui.GuiConfig;

/**
 * Task to deskew the given pages one after another
 * 
 */
public class DeskewPagesTask
		extends
			AbstractImageManipulationTask
{
	/** Encoded texts of this class, restored when the class is loaded */
	private static final String[] TEXTS;

	static
	{
		final String[] texts = new String[3];
		unpack("", '\u0015', 218, texts, 0);
		TEXTS = texts;
	}

	/**
	 * Restores the length-prefixed parts of a packed text into {@code target},
	 * starting at {@code index}, and returns the next free index.
	 */
	private static int unpack(	final String packed,
															final int firstLength,
															final int key,
															final String[] target,
															int index)
	{
		int start = 0;
		int length = firstLength;
		while (true)
		{
			final char[] chars = packed.substring(start, start + length).toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
			}
			target[index++] = new String(chars).intern();
			final int end = start + length;
			if (end >= packed.length())
			{
				return index;
			}
			length = packed.charAt(end);
			start = end + 1;
		}
	}

	private static int mask(final int pos)
	{
		switch (pos % 7)
		{
			case 0:
				return 239;
			case 1:
				return 95;
			case 2:
				return 26;
			case 3:
				return 162;
			case 4:
				return 244;
			case 5:
				return 54;
			default:
				return 17;
		}
	}

	public DeskewPagesTask(final List<Page> pages, final Component component)
	{
		super(pages, component);
	}

	@Override
	protected Object doInBackground()
			throws Exception
	{
		final long start = System.currentTimeMillis();
		int pageNum = 0;
		for (final Page page : pages)
		{
			setMessage(GuiConfig.getTransMsg(TEXTS[0], TEXTS[1], ++pageNum, pages.size()));
			page.deskew();
		}
		if (logger.isDebugEnabled())
		{
			final long end = System.currentTimeMillis();
			logger.debug(String.format(TEXTS[2], pages.size(), (end - start)));
		}
		return null;
	}

}
