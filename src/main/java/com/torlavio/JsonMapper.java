/*
 * Builds one shared Jackson ObjectMapper when the class loads and hands it out through getMapper.
 * WeatherResponseParser.parse reads every response through it.
 */
package com.torlavio;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.ExtensionsKt;

public final class JsonMapper
{
  private static final ObjectMapper mapper;
  
  static
  {
    ObjectMapper objectMapper = ExtensionsKt.jacksonObjectMapper();
    // Unknown JSON keys are skipped rather than failing, and null values are left out when
    // writing.
    objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    mapper = objectMapper;
  }
  
  public static final ObjectMapper getMapper()
  {
    return mapper;
  }
}
