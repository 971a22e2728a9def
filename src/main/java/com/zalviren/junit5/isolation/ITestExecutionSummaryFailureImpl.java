/*
 * Presents one JUnit summary failure through the shared interface and exposes only the exception
 * recorded for it.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionSummaryFailure;

import org.junit.platform.launcher.listeners.TestExecutionSummary;

public class ITestExecutionSummaryFailureImpl implements ITestExecutionSummaryFailure {

  private TestExecutionSummary.Failure impl;

  public ITestExecutionSummaryFailureImpl(TestExecutionSummary.Failure impl) {
    this.impl = impl;
  }

  public TestExecutionSummary.Failure getImpl() {
    return this.impl;
  }

  @Override
  public Throwable getException() {
    return this.impl.getException();
  }
}
