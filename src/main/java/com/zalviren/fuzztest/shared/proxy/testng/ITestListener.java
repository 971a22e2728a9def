package com.zalviren.fuzztest.shared.proxy.testng;

import java.util.List;

/**
 * A TestNG listener that keeps the throwables of failed tests.
 */
public interface ITestListener {
  List<Throwable> getFailedTests();
}
