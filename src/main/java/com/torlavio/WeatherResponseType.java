/*
 * Type token that tells Jackson's readValue to build a WeatherResponse.
 */
package com.torlavio;

import com.fasterxml.jackson.core.type.TypeReference;

public final class WeatherResponseType
  extends TypeReference<WeatherResponse> {}
