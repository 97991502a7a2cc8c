/*
 * Reads and edits the HTTP header maps held in a JAX-WS BindingProvider's request and response
 * contexts. Request-side methods go through requestHeaderMap, which creates and stores an empty
 * map when none is found, so callers can write into it at once. Response-side methods go through
 * responseHeaderMap, which returns whatever map is stored, possibly null. Header and context keys
 * come from a string table built once in the static initializer, before any method can run. Header
 * values are lists of strings, and several methods read or replace only the first element.
 */
package scanserver.functions;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.ws.BindingProvider;

import scanclient.util.ObjUtils;

public final class SoapHeaders2 {
  private static final String[] stringTable;
  public static final String contentTypeHeader;
  public static final String soapActionHeader;

  static {
    // Decodes the string table from two encoded blocks of length-prefixed segments
    String[] table = new String[10];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char segmentLength = '\u0011';
    int position = -1;
    int key = 26;
    boolean lastBlock = false;

    // Each pass steps past the length character, XORs every character of the segment with key XOR
    // a mask that cycles every seven positions, and stores the result. It then reads the next
    // segment length. When the first block runs out, the loop switches once to the second block
    // with a new key and length, and running out of the second block ends it.
    while ( true ) {
      position++;
      char[] chars = encoded.substring(position, position + segmentLength).toCharArray();

      for ( int index = 0; index < chars.length; ++index ) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 29;
            break;
          case 1:
            mask = 79;
            break;
          case 2:
            mask = 87;
            break;
          case 3:
            mask = 59;
            break;
          case 4:
            mask = 111;
            break;
          case 5:
            mask = 109;
            break;
          default:
            mask = 56;
            break;
        }

        chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
      }

      table[count++] = new String(chars).intern();
      position += segmentLength;
      if ( position < encodedLength ) {
        segmentLength = encoded.charAt(position);
        continue;
      }
      if ( lastBlock ) {
        break;
      }

      encoded = "";
      encodedLength = "".length();
      segmentLength = '"';
      position = -1;
      key = 23;
      lastBlock = true;
    }

    // The public header-name fields are assigned only after the whole table is decoded, so they
    // are never seen unset.
    stringTable = table;
    soapActionHeader = stringTable[0];
    contentTypeHeader = stringTable[7];
  }

  public static void addHeaderValues( BindingProvider provider, String... values ) {
    Map requestHeaders = requestHeaderMap(provider);
    // Any existing values for the serialization header are replaced, not extended; the stored list
    // from Arrays.asList is fixed-size, so callers must replace it rather than add to it.
    requestHeaders.put( ObjUtils.SERIALIZATION_HEADER, Arrays.asList(values) );
  }

  public static void resetHeaders( BindingProvider provider ) {
    // Removing first and then setting leaves exactly one value under the serialization header: the
    // simple JSON marker.
    removeRequestHeader( provider, ObjUtils.SERIALIZATION_HEADER );
    setHeaderValues(provider, ObjUtils.SERIALIZATION_HEADER,
            Collections.singletonList( ObjUtils.SERIALIZE_TO_JSON_SIMPLE)
    );
  }

  public static void addHeader( BindingProvider bindingProvider, String name, String value ) {
    Map requestHeaders = requestHeaderMap(bindingProvider);
    // Name and value are joined with nothing between them, so "A" and "b" give "Ab".
    String nameValuePair = name + "" + value;
    // computeIfAbsent supplies a mutable ArrayList the first time, so the add below can succeed.
    List authHeaders = (List) requestHeaders.computeIfAbsent( stringTable[2],
            new Function<String, List>() {
              public List<String> apply(String key) {
                return new ArrayList();
              }
            }
    );

    try {
      if (authHeaders.isEmpty()) {
        authHeaders.add(nameValuePair);
        return;
      }
    } catch (RuntimeException e) {
      throw unwrapException(e);
    }

    // When entries already exist, only the first is overwritten and any later entries are kept.
    authHeaders.set(0, nameValuePair);
  }

  /**
   * Removes every value under a table key that contains the fragment as a substring; if the key
   * has no list, nothing changes.
   */
  public static void removeResponseHeaderValues( BindingProvider provider, String fragment ) {
    List values = responseHeaderMap(provider).get( stringTable[5]);

    try {
      if (values != null) {
        values.removeIf( new Predicate<String>() {
          public boolean test(String entry) {
            return entry.contains(fragment);
          }
        }
        );
      }
    } catch (RuntimeException e) {
      throw unwrapException(e);
    }
  }

  public static void removeRequestHeaderValues( BindingProvider provider, String fragment ) {
    Map requestHeaders = requestHeaderMap(provider);
    List values = (List) requestHeaders.get( stringTable[2]);

    try {
      if (values != null) {
        values.removeIf( new Predicate<String>() {
          public boolean test(String entry) {
            return entry.contains(fragment);
          }
        }
        );
      }
    } catch (RuntimeException e) {
      throw unwrapException(e);
    }
  }

  public static Optional<String> getHeaderValue( BindingProvider provider, String name ) {
    Map<String, List<String>> responseHeaders = responseHeaderMap(provider);
    String value = "";
    // The response header is found by a case-insensitive key match; the fallback entry carries a
    // null list, so a missing header returns empty below.
    List<String> headerValues = responseHeaders.entrySet().stream().filter(new Predicate<Map.Entry<String, List<String>>>() {
                      public boolean test(Map.Entry<String, List<String>> entry) {
                        return stringTable[6].equalsIgnoreCase(entry.getKey());
                      }
                    }
            )
            .findFirst()
            .orElse(new AbstractMap.SimpleEntry<String, List<String>>( stringTable[1], null))
            .getValue();

    try {
      if (headerValues == null) {
        return Optional.empty();
      }
    } catch (RuntimeException e) {
      throw unwrapException(e);
    }

    // Each value is parsed as name=value. For example, "sid=42; Path=/" with name "sid" has '=' at
    // 3, a prefix matching "sid", and ';' at 6, which yields "42". The first match wins.
    for (String headerValue : headerValues) {
      int equalsIndex = headerValue.indexOf('=');
      if (name.equals(headerValue.substring(0, equalsIndex))) {
        int semicolonIndex = headerValue.indexOf(';');
        if (semicolonIndex == -1) {
          value = headerValue.substring(equalsIndex + 1);
        } else {
          value = headerValue.substring(equalsIndex + 1, semicolonIndex);
        }
        break;
      }
    }

    try {
      // A matching pair whose value is empty, such as "sid=", is treated the same as no match.
      if (value.isEmpty()) {
        return Optional.empty();
      }
    } catch (RuntimeException ex) {
      throw unwrapException(ex);
    }

    return Optional.of(value);
  }

  public static void setHeaderValues( BindingProvider provider, String header, List<String> values ) {
    requestHeaderMap(provider).put(header, values);
  }

  public static void removeRequestHeader( BindingProvider provider, String header ) {
    requestHeaderMap(provider).remove(header);
  }

  /**
   * Both maps are cleared in place rather than removed, so the same map objects stay in the
   * contexts.
   */
  public static void clearHeaders( BindingProvider provider ) {
    Map ctx = provider.getRequestContext();
    ( (Map) ctx.get( stringTable[3]) ).clear();
    ( (Map) provider.getResponseContext().get( stringTable[9]) ).clear();
  }

  private static Map<String, List<String>> requestHeaderMap( BindingProvider provider ) {
    Map requestContext = provider.getRequestContext();
    Map headers = (Map) requestContext.get( stringTable[4]);
    // A missing map is created and put into the request context before it is returned, so writes
    // through it reach the context.
    if (headers == null) {
      headers = new HashMap();
      requestContext.put( stringTable[3], headers );
    }

    return headers;
  }

  private static Map<String, List<String>> responseHeaderMap( BindingProvider provider ) {
    return (Map) provider.getResponseContext().get( stringTable[8]);
  }

  /**
   * Uses an exact-key lookup and returns only the first value; a missing key or an empty list
   * gives an empty Optional.
   */
  public static Optional<String> getResponseHeader( BindingProvider provider, String header ) {
    Map responseHeaders = responseHeaderMap(provider);
    List values = (List) responseHeaders.get(header);

    try {
      if (values != null && values.size() > 0) {
        return Optional.of( (String) values.get(0));
      }
    } catch (RuntimeException runtimeException) {
      throw unwrapException(runtimeException);
    }

    return Optional.empty();
  }

  // Hands the exception back unchanged
  private static RuntimeException unwrapException(RuntimeException e) {
    return e;
  }
}
