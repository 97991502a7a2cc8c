/*
 * Serialises Locale.CANADA_FRENCH with a Genson built around GensonLocaleConverter, expects the
 * JSON string fr_CA, and deserialises that text back into an equal Locale.
 */
package scanserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** A locale written and read back through Genson with the locale converter. */
class GensonLocaleConverterTest {

  @Test
  void writesTheLocaleAsTextAndReadsItBack() {
    Genson genson = new GensonBuilder().withConverters(new GensonLocaleConverter()).create();

    String json = genson.serialize(Locale.CANADA_FRENCH);

    assertEquals("\"fr_CA\"", json);
    assertEquals(Locale.CANADA_FRENCH, genson.deserialize(json, Locale.class));
  }
}
