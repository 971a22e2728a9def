/*
 * Runner contract that takes a class or one method plus listeners, runs them and reports any
 * failure.
 */
package com.zalviren.fuzztest.shared.proxy.testng;

/**
 * A TestNG runner.
 */
@SuppressWarnings("rawtypes")
public interface ITestNG {
  void setClass(Class clazz);

  void setMethod(Class clazz, String methodName);

  void addListener(ITestListener listener);

  boolean hasFailure();

  void run();
}
