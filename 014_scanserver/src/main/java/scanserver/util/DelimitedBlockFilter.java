package scanserver.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.tools.ant.filters.BaseFilterReader;
import org.apache.tools.ant.filters.ChainableReader;

/**
 * Ant filter that drops every block of lines from a line containing the start marker to the next
 * line containing the end marker, both marker lines included.
 */
public class DelimitedBlockFilter extends BaseFilterReader implements ChainableReader
{
	private String start;
	private String end;
	private BufferedReader lines;
	private String pending;
	private int pos;

	public DelimitedBlockFilter()
	{
		super();
	}

	public DelimitedBlockFilter(Reader in)
	{
		super(in);
	}

	public void setStart(String start)
	{
		this.start = start;
	}

	public void setEnd(String end)
	{
		this.end = end;
	}

	@Override
	public Reader chain(Reader rdr)
	{
		DelimitedBlockFilter f = new DelimitedBlockFilter(rdr);
		f.setStart(start);
		f.setEnd(end);
		f.setProject(getProject());
		return f;
	}

	@Override
	public int read() throws IOException
	{
		if (lines == null)
			lines = new BufferedReader(in);
		while (pending == null || pos >= pending.length())
		{
			String line = lines.readLine();
			if (line == null)
				return -1;
			if (line.contains(start))
			{
				line = lines.readLine();
				while (line != null && !line.contains(end))
					line = lines.readLine();
				continue;
			}
			pending = line + "\n";
			pos = 0;
		}
		return pending.charAt(pos++);
	}
}
