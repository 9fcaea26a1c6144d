/*
 * Holds the temperature read from a response's main object. equals and hashCode compare only temp,
 * and two nulls count as equal.
 */
package com.torlavio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class Main
{
  private final Double temp;
  
  public Main()
  {
    this(null);
  }
  
  public Main(Double temp)
  {
    this.temp = temp;
  }
  
  public final Double getTemp()
  {
    return temp;
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (this != other) {
      if (other instanceof Main)
      {
        Main main = (Main)other;
        // Double.equals treats NaN as equal to NaN and tells 0.0 apart from -0.0, unlike ==.
        if (temp == null ? main.temp == null : temp.equals(main.temp)) {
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
    return temp != null ? temp.hashCode() : 0;
  }
  
  @Override
  public String toString()
  {
    return "Main(temp=" + temp + ")";
  }
}
