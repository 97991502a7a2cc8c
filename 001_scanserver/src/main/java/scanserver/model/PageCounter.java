package scanserver.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

import scanclient.model.VersionedEntity;

import daltetec.util.SafeMethods;

public class PageCounter extends EncryptedEntity implements VersionedEntity
{
	public final static String ID;
	private static final Logger LOG;
	private String id;
	private int pageCount;
	
	private int resetPageCount;
	
	private boolean resetMonthly = false;
	
	private long lastResetTime = -1L;
	
	private int version;

	public PageCounter()
	{
		super();
	}

	public PageCounter(final String id)
	{
		super();
		this.id = id;
		this.pageCount = 0;
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return this.id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	private void setId(final String id)
	{
		this.id = id;
	}

	/**
	 * @return the page count since the last monthly reset, or the total page count
	 */
	public int getPageCount()
	{
		if(resetMonthly)
		{
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(lastResetTime);
			cal.add(Calendar.MONTH, 1);

			long now = System.currentTimeMillis();
			boolean changed = false;
			while(cal.getTimeInMillis() < now)
			{
				cal.add(Calendar.MONTH, 1);
				changed = true;
			}

			if(changed)
			{
				cal.add(Calendar.MONTH, -1);
				lastResetTime = cal.getTimeInMillis();
				resetPageCount = pageCount;
				LOG.info(logMessages[3] + cal.getTime());
			}

			return pageCount - resetPageCount;
		}
		else
		{
			return this.pageCount;
		}
	}
	
	public int getTotalPageCount()
	{
		return this.pageCount;
	}

	public void setTotalPageCount(final int pageCount)
	{
		this.pageCount = pageCount;
	}

	public void add(final int pageCount)
	{
		this.pageCount += pageCount;
	}

	/**
	 * @return the resetMonthly
	 */
	public boolean isResetMonthly()
	{
		return resetMonthly;
	}

	/**
	 * @param resetMonthly the resetMonthly to set
	 */
	public void setResetMonthly(final boolean resetMonthly)
	{
		this.resetMonthly = resetMonthly;
		if(resetMonthly)
		{
			LOG.debug(logMessages[0]);
			this.lastResetTime = System.currentTimeMillis();
			this.resetPageCount = pageCount;
		}
		else
		{
			LOG.debug(logMessages[1]);
			this.lastResetTime = -1L;
			this.resetPageCount = 0;
		}
	}

	/**
	 * @return the resetPageCount
	 */
	public int getResetPageCount()
	{
		return resetPageCount;
	}

	/**
	 * @return the lastResetTime
	 */
	public long getLastResetTime()
	{
		return lastResetTime;
	}

	/**
	 * @param lastResetTime the lastResetTime to set
	 */
	public void setLastResetTime(final long lastResetTime)
	{
		this.lastResetTime = lastResetTime;
	}

	@Override
	protected byte[] getDataIntern()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		try {
			data.writeInt(pageCount);
			data.writeBoolean(resetMonthly);
			data.writeInt(resetPageCount);
			data.writeLong(lastResetTime);
			data.flush();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			SafeMethods.close(data);
		}
		return bytes.toByteArray();
	}

	@Override
	protected void setDataIntern(byte[] data)
	{
		ByteArrayInputStream bytes = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bytes);
		try {
			pageCount = in.readInt();
			resetMonthly = in.readBoolean();
			resetPageCount = in.readInt();
			lastResetTime = in.readLong();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			SafeMethods.close(in);
		}
	}

	@Override
	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	private static char[] toChars(final String s)
	{
		final char[] chars = s.toCharArray();
		if (chars.length < 2)
		{
			chars[0] ^= 4;
		}
		return chars;
	}

	private static String decode(final int key, final char[] chars)
	{
		for (int j = 0; j < chars.length; j++)
		{
			final int mask;
			switch (j % 7)
			{
			case 0:
				mask = 194;
				break;
			case 1:
				mask = 80;
				break;
			case 2:
				mask = 161;
				break;
			case 3:
				mask = 115;
				break;
			case 4:
				mask = 161;
				break;
			case 5:
				mask = 139;
				break;
			default:
				mask = 4;
				break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	private static final String[] logMessages;
	static
	{
		// decode the obfuscated strings, taken from two encoded blocks
		final String[] strings = new String[4];
		int index = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u001f';
		int start = -1;
		while (true)
		{
			start++;
			strings[index++] = decode(238, toChars(encoded.substring(start, start + chunkLength)));
			if ((start += chunkLength) >= length)
			{
				break;
			}
			chunkLength = encoded.charAt(start);
		}
		encoded = "";
		length = "".length();
		chunkLength = '\u0007';
		start = -1;
		while (true)
		{
			start++;
			strings[index++] = decode(143, toChars(encoded.substring(start, start + chunkLength)));
			if ((start += chunkLength) >= length)
			{
				break;
			}
			chunkLength = encoded.charAt(start);
		}
		logMessages = strings;
		ID = logMessages[2];
		LOG = Logger.getLogger(PageCounter.class);
	}
}
