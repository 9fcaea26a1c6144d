/*
 * Checks that WeatherResponse.Companion.parse fills only the fields present in the JSON, ignores
 * keys it has no field for, such as extra, and throws IOException on truncated input. The result
 * is compared with a hand-built value by equals, hashCode and toString.
 */
package com.torlavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class WeatherResponseTest
{
  @Test
  public void parseMapsKnownKeysIgnoresOthersAndRejectsMalformedJson() throws IOException
  {
    WeatherResponse parsed = WeatherResponse.Companion.parse("{\"name\":\"Oslo\",\"main\":{\"temp\":12.7,\"humidity\":80},"
        + "\"weather\":[{\"description\":\"clear sky\",\"icon\":\"01d\"}],\"extra\":{\"a\":1}}");
    // Main takes temp alone, so equality holds only if humidity 80 is dropped.
    WeatherResponse expected = new WeatherResponse(null, List.of(new Weather(null, null, "clear sky", "01d")), null, new Main(12.7),
        null, null, null, null, null, null, null, "Oslo", null);
    assertEquals(expected, parsed);
    assertEquals(expected.hashCode(), parsed.hashCode());
    assertTrue(parsed.toString(), parsed.toString().contains("main=Main(temp=12.7)") && parsed.toString().contains("description=clear sky"));
    assertThrows(IOException.class, () -> WeatherResponse.Companion.parse("{\"name\":"));
  }
}
