package scanclient.gui.tasks;

import java.awt.Component;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdesktop.application.Task;

import scanclient.AppConfig;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.Page;
import scanclient.util.translate.Translator;

import daltetec.gui.GuiConfig;

/**
 * A base class for Tasks which manipulate the images of a list of pages.
 * 
 */
public abstract class AbstractImageManipulationTask
		extends
			Task<Object, Void>
{
	/** The parent component to block etc */
	protected Component parent = null;

	/** The pages to use */
	protected final List<Page> pages;

	/** The section used for Translation */
	protected String sectionName;

	protected final static Logger logger;

	/** Encoded texts of this class, restored when the class is loaded */
	private static final String[] TEXTS;

	static
	{
		final String[] texts = new String[4];
		final int next = unpack("", '\u0015', 67, texts, 0);
		unpack("", '\u0014', 26, texts, next);
		TEXTS = texts;
		logger = Logger.getLogger(TEXTS[0]);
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
				return 5;
			case 1:
				return 230;
			case 2:
				return 98;
			case 3:
				return 5;
			case 4:
				return 143;
			case 5:
				return 165;
			default:
				return 216;
		}
	}

	public AbstractImageManipulationTask(final List<Page> pages, final Component parent)
	{
		super(AppConfig.getApplication());
		this.parent = parent;
		this.pages = pages;
		setInputBlocker(new DefaultInputBlocker(	this,
																				Task.BlockingScope.WINDOW,
																				this.parent != null ? this.parent : AppConfig.getMainFrame(),
																				null));
		setUserCanCancel(false);
	}

	public String getTransSectionName()
	{
		if (sectionName == null)
		{
			final Class<?> task = getClass();
			String transSectionName = task.getName();

			if (transSectionName.contains(""))
			{
				if (task.getGenericSuperclass() instanceof Class<?>)
				{
					@SuppressWarnings("unchecked")
					final Class<Task<Object, Void>> taskSuper = (Class<Task<Object, Void>>) task.getGenericSuperclass();
					transSectionName = taskSuper.getName();
				}
			}
			this.sectionName = transSectionName;
			final int pos = this.sectionName.lastIndexOf('.');
			if (pos > 0)
			{
				this.sectionName = this.sectionName.substring(pos + 1);
			}
		}
		return sectionName;
	}

	/**
	 * Display the exception
	 * 
	 * @param cause
	 *          the cause of the failure
	 */
	@Override
	protected void failed(final Throwable cause)
	{
		super.failed(cause);
		String msg = GuiConfig.getTransMsg(TEXTS[2], getTransSectionName());
		if (Translator.NOT_FOUND.equals(msg))
		{
			msg = GuiConfig.getTransMsg(TEXTS[3], TEXTS[1]);
		}
		ErrorHandler.handleError(AppConfig.getMainFrame(), msg, cause);
	}

}
