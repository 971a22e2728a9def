package com.zalviren.fuzztest.shared.proxy.testng;

/**
 * Makes the TestNG objects a host needs to run tests.
 */
public interface TestNGFactories {
  ITestNG makeTestNG();

  ITestListener makeTextListener();
}
