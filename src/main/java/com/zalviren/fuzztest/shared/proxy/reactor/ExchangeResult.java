/*
 * Read-only view of an HTTP response: its numeric status, optional content type, and headers
 * mapped one string value per name.
 */
package com.zalviren.fuzztest.shared.proxy.reactor;

import java.util.Map;

import javax.annotation.Nullable;

public interface ExchangeResult {
  int getRawStatusCode();
  @Nullable
  String getResponseHeadersContentType();
  Map<String, String> getResponseHeaders();
}
