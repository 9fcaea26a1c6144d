/*
 * Models one current-weather reply and parses it from JSON text. WeatherResponseParser.parse
 * passes the text to the shared mapper from JsonMapper with a WeatherResponseType token.
 * WeatherWidget.requestWeather calls it and hands the result to bindViews, which reads only main,
 * name and weather. Unknown keys are skipped both by the annotation and by the mapper's settings.
 * equals, hashCode and toString cover all thirteen fields.
 */
package com.torlavio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class WeatherResponse
{
  /**
   * This is the only parser instance, since the parser's constructor is private, and callers reach
   * it as WeatherResponse.Companion.
   */
  public static final WeatherResponseParser Companion = new WeatherResponseParser();
  private final String base;
  private final Clouds clouds;
  private final Coord coord;
  private final Long cod;
  private final Long dt;
  private final Long id;
  private final Main main;
  private final String name;
  private final Sys sys;
  private final Long timezone;
  private final List<Weather> weather;
  private final Wind wind;
  private final Long visibility;
  
  /**
   * Every getter returns null on an instance made this way, and bindViews checks each one for null
   * before use.
   */
  public WeatherResponse()
  {
    this(null, null, null, null, null, null, null, null, null, null, null, null, null);
  }
  
  /**
   * The parameter order differs from the field declaration order, and equals and hashCode follow
   * this parameter order.
   */
  public WeatherResponse(Coord coord, List<Weather> weather, String base, Main main, Long visibility, Wind wind, Clouds clouds, Long dt, Sys sys, Long timezone, Long id, String name, Long cod)
  {
    this.coord = coord;
    this.weather = weather;
    this.base = base;
    this.main = main;
    this.visibility = visibility;
    this.wind = wind;
    this.clouds = clouds;
    this.dt = dt;
    this.sys = sys;
    this.timezone = timezone;
    this.id = id;
    this.name = name;
    this.cod = cod;
  }
  
  public final Main getMain()
  {
    return main;
  }
  
  public final String getName()
  {
    return name;
  }
  
  /**
   * bindViews guards only against null here and then reads the first element.
   */
  public final List<Weather> getWeather()
  {
    return weather;
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (this != other) {
      if (other instanceof WeatherResponse)
      {
        WeatherResponse response = (WeatherResponse)other;
        // Each pair of fields matches when both are null or equals holds, and the first mismatch
        // ends the chain.
        if ((coord == null ? response.coord == null : coord.equals(response.coord))
            && (weather == null ? response.weather == null : weather.equals(response.weather))
            && (base == null ? response.base == null : base.equals(response.base))
            && (main == null ? response.main == null : main.equals(response.main))
            && (visibility == null ? response.visibility == null : visibility.equals(response.visibility))
            && (wind == null ? response.wind == null : wind.equals(response.wind))
            && (clouds == null ? response.clouds == null : clouds.equals(response.clouds))
            && (dt == null ? response.dt == null : dt.equals(response.dt))
            && (sys == null ? response.sys == null : sys.equals(response.sys))
            && (timezone == null ? response.timezone == null : timezone.equals(response.timezone))
            && (id == null ? response.id == null : id.equals(response.id))
            && (name == null ? response.name == null : name.equals(response.name))
            && (cod == null ? response.cod == null : cod.equals(response.cod))) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Folds the thirteen fields in constructor order with multiplier 31, so any change to the
    // field list must also be made in equals. With only cod set to 200 and everything else null,
    // every step stays 0 and the result is 200.
    int result = (coord != null ? coord.hashCode() : 0) * 31;
    result = (result + (weather != null ? weather.hashCode() : 0)) * 31;
    result = (result + (base != null ? base.hashCode() : 0)) * 31;
    result = (result + (main != null ? main.hashCode() : 0)) * 31;
    result = (result + (visibility != null ? visibility.hashCode() : 0)) * 31;
    result = (result + (wind != null ? wind.hashCode() : 0)) * 31;
    result = (result + (clouds != null ? clouds.hashCode() : 0)) * 31;
    result = (result + (dt != null ? dt.hashCode() : 0)) * 31;
    result = (result + (sys != null ? sys.hashCode() : 0)) * 31;
    result = (result + (timezone != null ? timezone.hashCode() : 0)) * 31;
    result = (result + (id != null ? id.hashCode() : 0)) * 31;
    result = (result + (name != null ? name.hashCode() : 0)) * 31;
    return result + (cod != null ? cod.hashCode() : 0);
  }
  
  @Override
  public String toString()
  {
    return "WeatherMapper(coord=" + coord + ", weather=" + weather + ", base=" + base + ", main=" + main + ", visibility=" + visibility + ", wind=" + wind + ", clouds=" + clouds + ", dt=" + dt + ", sys=" + sys + ", timezone=" + timezone + ", id=" + id + ", name=" + name + ", cod=" + cod + ")";
  }
  
  public static final class WeatherResponseParser
  {
    private WeatherResponseParser() {}
    
    public final WeatherResponse parse(String json) throws IOException
    {
      // A new WeatherResponseType token on each call carries the generic type to readValue.
      // Malformed JSON throws an IOException, which requestWeather catches.
      return JsonMapper.getMapper().readValue(json, new WeatherResponseType());
    }
  }
}
