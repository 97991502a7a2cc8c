package scanserver.functions;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.ws.BindingProvider;

import scanclient.util.ObjUtils;

public final class SoapHeaders
{
	private static final String[] keys;

	// Decodes the encoded string table.
	static
	{
		final String[] table = new String[10];
		int count = 0;
		String text = "";
		int textLength = text.length();
		char chunkLength = '!';
		int pos = -1;
		int seed = 116;
		boolean secondText = false;
		while (true)
		{
			pos++;
			final char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				final int mask;
				switch (j % 7)
				{
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 25;
						break;
					case 2:
						mask = 91;
						break;
					case 3:
						mask = 98;
						break;
					case 4:
						mask = 98;
						break;
					case 5:
						mask = 14;
						break;
					default:
						mask = 93;
						break;
				}
				chars[j] ^= seed ^ mask;
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < textLength)
			{
				chunkLength = text.charAt(pos);
				continue;
			}
			if (secondText)
				break;
			secondText = true;
			text = "";
			textLength = text.length();
			chunkLength = '\u0006';
			pos = -1;
			seed = 126;
		}
		keys = table;
	}

	public final static String HEADERS_PROPERTY = keys[5];
	public final static String RESPONSE_HEADERS_PROPERTY = keys[9];

	public static void setHeaderValues(final BindingProvider p, final String... values)
	{
		final Map<String, List<String>> headers = getRequestHeaders(p);
		headers.put(ObjUtils.SERIALIZATION_HEADER, Arrays.asList(values));
	}

	public static void initSerialization(final BindingProvider p)
	{
		removeHeader(p, ObjUtils.SERIALIZATION_HEADER);
		setHeaderList(p, ObjUtils.SERIALIZATION_HEADER, Collections.singletonList(ObjUtils.SERIALIZE_TO_JSON_SIMPLE));
	}

	public static void setHeader(final BindingProvider p, final String key, final String value)
	{
		final Map<String, List<String>> headers = getRequestHeaders(p);
		final String sHeaderValue = key + "" + value;
		final List<String> list = headers.computeIfAbsent(keys[6], (k) -> new ArrayList<>());
		if (list.isEmpty())
			list.add(sHeaderValue);
		else
			list.set(0, sHeaderValue);
	}

	public static void removeResponseHeaderMatching(final BindingProvider p, final String sHeaderSubstring)
	{
		final Map<String, List<String>> headers = getResponseHeaders(p);
		final List<String> values = headers.get(keys[8]);
		if (values != null)
			values.removeIf((v) -> v.contains(sHeaderSubstring));
	}

	public static void removeRequestHeaderMatching(final BindingProvider p, final String sHeaderSubstring)
	{
		final Map<String, List<String>> headers = getRequestHeaders(p);
		final List<String> values = headers.get(keys[6]);
		if (values != null)
			values.removeIf((v) -> v.contains(sHeaderSubstring));
	}

	public static Optional<String> getCookie(final BindingProvider p, final String name)
	{
		String sValue = "";
		final Map<String, List<String>> headers = getResponseHeaders(p);
		final List<String> cookieList =
				headers.entrySet().stream()
				.filter((entry) -> keys[1].equalsIgnoreCase(entry.getKey()))
				.findFirst()
				.orElse(new AbstractMap.SimpleEntry<>(keys[7], null))
				.getValue();
		if (cookieList == null)
			return Optional.empty();

		for (final String s: cookieList)
		{
			final int equalsPos = s.indexOf('=');
			if (!name.equals(s.substring(0, equalsPos))) // ex. name
				continue;

			final int semicolonPos = s.indexOf(';');
			if (semicolonPos == -1) // no semicolon
				sValue = s.substring(equalsPos + 1); // ex. name=value
			else
				sValue = s.substring(equalsPos + 1, semicolonPos); // ex. name=value; Max-Age=123; ...
			break;
		}

		if (sValue.isEmpty())
			return Optional.empty();

		return Optional.of(sValue); // ex. "value"
	}

	public static void setHeaderList(final BindingProvider p, final String key, final List<String> list)
	{
		final Map<String, List<String>> headers = getRequestHeaders(p);
		headers.put(key, list);
	}

	public static void removeHeader(final BindingProvider p, final String key)
	{
		getRequestHeaders(p).remove(key);
	}

	@SuppressWarnings("unchecked")
	public static void clearHeaders(final BindingProvider p)
	{
		final Map<String, Object> requestContext = p.getRequestContext();
		{ final Map<String, List<String>> headers = (Map<String, List<String>>) requestContext.get(keys[2]); headers.clear(); }

		final Map<String, Object> responseContext = p.getResponseContext();
		{ final Map<String, List<String>> headers = (Map<String, List<String>>) responseContext.get(keys[3]); headers.clear(); }
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<String>> getRequestHeaders(final BindingProvider p)
	{
		final Map<String, Object> requestContext = p.getRequestContext();
		Map<String, List<String>> headers = (Map<String, List<String>>) requestContext.get(keys[0]);
		if (headers == null)
		{
			headers = new HashMap<>();
			requestContext.put(keys[2], headers);
		}
		return headers;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<String>> getResponseHeaders(final BindingProvider p)
	{
		final Map<String, Object> responseContext = p.getResponseContext();
		return (Map<String, List<String>>) responseContext.get(keys[4]);
	}

	public static Optional<String> getFirstResponseHeader(final BindingProvider p, final String key)
	{
		final Map<String, List<String>> headers = getResponseHeaders(p);
		final List<String> list = headers.get(key);
		if (list != null && list.size() > 0)
			return Optional.of(list.get(0));
		return Optional.empty();
	}
}
