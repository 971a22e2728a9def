package com.zalviren.fuzztest.shared.proxy.junit4;

/**
 * One failed JUnit 4 test.
 */
public interface IFailure {
  Throwable getException();
}
