package com.zalviren.fuzztest.shared.proxy.mockito;

/**
 * Thrown when the static methods of a class cannot be mocked or stubbed.
 */
public class MockStaticException extends Exception {
  private final String className;

  public MockStaticException(String className, Throwable cause) {
    super("Unable to mock static methods of " + className, cause);
    this.className = className;
  }

  public String getClassName() {
    return className;
  }
}
