package com.torlavio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Nested JSON object; keys without a matching property are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public final class Clouds
{
  @Override
  public int hashCode()
  {
    // No state, so every instance hashes alike.
    return 0;
  }
}
