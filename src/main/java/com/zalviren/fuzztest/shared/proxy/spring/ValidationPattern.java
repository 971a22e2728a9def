package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * A validation {@code @Pattern}: its regular expression.
 */
public class ValidationPattern {
  private final String regexp;

  public ValidationPattern(String regexp) {
    this.regexp = regexp;
  }

  public String getRegexp() {
    return regexp;
  }
}
