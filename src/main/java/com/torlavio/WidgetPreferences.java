/*
 * Reads widget settings from the SharedPreferences file FlutterSharedPreferences, under keys with
 * a flutter. prefix. Each getter reads the stored value when it is called.
 */
package com.torlavio;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.text.StringsKt;

public final class WidgetPreferences
{
  private final SharedPreferences prefs;
  private final String prefsName = "FlutterSharedPreferences";
  private final String sharedCityKey = "flutter.city";
  private final String sharedLatKey = "flutter.lat";
  private final String sharedLonKey = "flutter.lon";
  private final String sharedUnitKey = "flutter.unit";
  
  public WidgetPreferences(Context context)
  {
    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }
  
  public final String getCity()
  {
    return prefs.getString(sharedCityKey, "");
  }
  
  public final double getLat()
  {
    String value = prefs.getString(sharedLatKey, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu0.0");
    if (value == null) {
      throw new NullPointerException();
    }
    // Skips the first 40 characters before parsing, so the stored text must carry that prefix. The
    // default value leaves 0.0, and text that fails to parse throws NumberFormatException.
    return Double.parseDouble(StringsKt.drop(value, 40));
  }
  
  public final double getLon()
  {
    String value = prefs.getString(sharedLonKey, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu0.0");
    if (value == null) {
      throw new NullPointerException();
    }
    return Double.parseDouble(StringsKt.drop(value, 40));
  }
  
  public final long getUnit()
  {
    // A missing unit reads as 0, which WeatherWidget maps to metric and °C.
    return prefs.getLong(sharedUnitKey, 0L);
  }
}
