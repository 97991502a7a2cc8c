/*
 * Exposes a TCFieldRT object to scripts and renames two property names on read, and one of them on
 * write, to other properties of the object. A write of null, undefined or NaN is stored as an
 * empty string. While EnhancedWrapFactory.JS_USE_NATIVE_DATES is set, a Date read through the
 * first renamed property comes back as a new script object built from its millisecond time.
 */
package scanclient.script.run;

import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import daltetec.scripting.EnhancedWrapFactory;

/**
 * Wrapper for TCFieldRT that will convert JS token that has been used as default 
 * for field to JS empty string
 */
public class ScriptableTCFieldRT extends NativeJavaObject 
{
	/**
	 * Encoded string constants, decoded once at class load
	 */
	private static final String[] TEXTS;

	/**
	 * Two decode runs fill the five slots in order, the second one starting where the first
	 * stopped.
	 */
	static
	{
		TEXTS = new String[5];
		int count = decode("", 7, 161, TEXTS, 0);
		decode("", 8, 37, TEXTS, count);
	}

	/**
	 * Decodes length-prefixed segments of the packed string into target, starting at index.
	 * Returns the next free index.
	 */
	private static int decode(String packed, int firstLength, int key, String[] target, int index)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				// The seven masks are picked by position within the segment and XORed with key,
				// and the cycle restarts with each segment.
				switch (k % 7)
				{
					case 0:
						mask = 50;
						break;
					case 1:
						mask = 168;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 235;
						break;
					case 4:
						mask = 146;
						break;
					case 5:
						mask = 51;
						break;
					default:
						mask = 202;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return index;
			length = packed.charAt(pos);
			pos++;
		}
	}

	public ScriptableTCFieldRT(Scriptable scriptable, TCFieldRT obj) 
	{
		super(scriptable, obj, null);
	}
	
	@Override
	public Object get(String name, Scriptable start) 
	{
		if (name.equals(TEXTS[2]))
		{
			name = TEXTS[3];
			// Only this renamed property gets the Date conversion; other values read through it
			// fall through to the plain lookup at the end.
			Object val =  super.get(name, start);
			if (EnhancedWrapFactory.JS_USE_NATIVE_DATES)
			{
				if (val instanceof Wrapper && ((Wrapper)val).unwrap() instanceof Date)
				{
					// A Date at t milliseconds becomes an object made by the scope's constructor
					// named in TEXTS[4], with t as a Double as its single argument.
					long t = ((Date)((Wrapper)val).unwrap()).getTime();
					return Context.getCurrentContext().
						newObject(this.getParentScope(), TEXTS[4], new Object[]{new Double(t)});
				}
			}
		}
		else if (name.equals(TEXTS[0]))
			name = TEXTS[1];
		return super.get(name, start);
	}
	
	@Override
	public void put(String name, Scriptable start, Object value) 
	{
		if (name.equals(TEXTS[2]))
			name = TEXTS[3];
		// Double.equals treats NaN as equal to itself, so this matches a boxed NaN that a script
		// assigns.
		if (value == null || value == Undefined.instance|| value.equals(ScriptRuntime.NaN)) 
			value = "";

		super.put(name, start, value);
	}
}
