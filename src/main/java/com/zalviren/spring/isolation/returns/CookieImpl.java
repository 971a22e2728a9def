/*
 * Immutable value holding a cookie's name, value, secure and httpOnly flags and max age, exposed
 * through the shared Cookie interface. equals and hashCode both use all five fields, so two copies
 * of the same cookie are equal and hash alike, which lets them be used as set members or map keys.
 */
package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.Cookie;

import java.util.Objects;

/**
 * A copy of a response cookie's name, value, secure flag, httpOnly flag and max age.
 */
public class CookieImpl implements Cookie {
  private final String name;
  private final String value;
  private final boolean secure;
  private final boolean httpOnly;
  private final int maxAge;

  public CookieImpl(String name, String value, boolean secure, boolean httpOnly, int maxAge) {
    this.name = name;
    this.value = value;
    this.secure = secure;
    this.httpOnly = httpOnly;
    this.maxAge = maxAge;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public boolean isSecure() {
    return secure;
  }

  @Override
  public boolean isHttpOnly() {
    return httpOnly;
  }

  @Override
  public int getMaxAge() {
    return maxAge;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes rather than using instanceof means a subclass instance never equals
    // a CookieImpl, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    CookieImpl cookie = (CookieImpl) o;
    // The primitive fields are compared first; Objects.equals lets name or value be null on either
    // side.
    return secure == cookie.secure
        && httpOnly == cookie.httpOnly
        && maxAge == cookie.maxAge
        && Objects.equals(name, cookie.name)
        && Objects.equals(value, cookie.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value, secure, httpOnly, maxAge);
  }
}
