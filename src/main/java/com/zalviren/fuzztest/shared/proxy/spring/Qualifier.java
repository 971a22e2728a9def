package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * A qualifier annotation's value.
 */
public interface Qualifier {
  String value();
}
