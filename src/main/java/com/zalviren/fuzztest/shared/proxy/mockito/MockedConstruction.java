package com.zalviren.fuzztest.shared.proxy.mockito;

/**
 * Construction mocking of a class, active until closed.
 */
public interface MockedConstruction {
  void close();
}
