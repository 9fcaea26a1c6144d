/*
 * Holds one entry of a response's weather list, and WeatherWidget.bindViews reads only the first
 * entry's description and icon. equals and hashCode both use all four fields in the same order,
 * and each null matches only null, so equal objects always hash alike.
 */
package com.torlavio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class Weather
{
  private final String description;
  private final String icon;
  private final Long id;
  private final String main;
  
  public Weather()
  {
    this(null, null, null, null);
  }
  
  public Weather(Long id, String main, String description, String icon)
  {
    this.id = id;
    this.main = main;
    this.description = description;
    this.icon = icon;
  }
  
  public final String getDescription()
  {
    return description;
  }
  
  public final String getIcon()
  {
    return icon;
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (this != other) {
      if (other instanceof Weather)
      {
        Weather weather = (Weather)other;
        if ((id == null ? weather.id == null : id.equals(weather.id))
            && (main == null ? weather.main == null : main.equals(weather.main))
            && (description == null ? weather.description == null : description.equals(weather.description))
            && (icon == null ? weather.icon == null : icon.equals(weather.icon))) {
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
    // Folds the fields in constructor order with multiplier 31. With id 1 and everything else
    // null, the result goes 31, then 961, then 29791, plus 0 for icon.
    int result = (id != null ? id.hashCode() : 0) * 31;
    result = (result + (main != null ? main.hashCode() : 0)) * 31;
    result = (result + (description != null ? description.hashCode() : 0)) * 31;
    return result + (icon != null ? icon.hashCode() : 0);
  }
  
  @Override
  public String toString()
  {
    return "Weather(id=" + id + ", main=" + main + ", description=" + description + ", icon=" + icon + ")";
  }
}
