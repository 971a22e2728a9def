package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * Spring's {@code @CookieValue}: the cookie bound to a controller parameter.
 */
public interface CookieValue {
  String name();

  boolean required();

  String defaultValue();
}
