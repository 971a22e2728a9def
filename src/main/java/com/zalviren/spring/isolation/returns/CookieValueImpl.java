package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.CookieValue;

/**
 * Thin forwarder for Spring's {@code @CookieValue} annotation.
 */
public class CookieValueImpl implements CookieValue {

  /**
   * Named in full because the implemented interface has the same simple name.
   */
  final org.springframework.web.bind.annotation.CookieValue cookieValue;

  public CookieValueImpl(org.springframework.web.bind.annotation.CookieValue cookieValue) {
    this.cookieValue = cookieValue;
  }

  @Override
  public String name() {
    return cookieValue.name().isEmpty() ? cookieValue.value() : cookieValue.name();
  }

  @Override
  public boolean required() {
    return cookieValue.required();
  }

  @Override
  public String defaultValue() {
    return cookieValue.defaultValue();
  }
}
