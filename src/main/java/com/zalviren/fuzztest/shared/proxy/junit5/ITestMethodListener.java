/*
 * Adds beforeTest and afterTest hooks to ITestExecutionListener; makeTestExecutionListener accepts
 * such a listener.
 */
package com.zalviren.fuzztest.shared.proxy.junit5;

public interface ITestMethodListener extends ITestExecutionListener {
  void beforeTest();
  void afterTest();
}
