/*
 * Read-only view of a JUnit TestExecutionSummary: the three counts pass straight through, and
 * failures are rewrapped one by one.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionSummary;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionSummaryFailure;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.platform.launcher.listeners.TestExecutionSummary;

public class ITestExecutionSummaryImpl implements ITestExecutionSummary {

  private final TestExecutionSummary impl;

  public ITestExecutionSummaryImpl(TestExecutionSummary impl) {
    this.impl = impl;
  }

  public TestExecutionSummary getImpl() {
    return this.impl;
  }

  @Override
  public long getTestsFoundCount() {
    return impl.getTestsFoundCount();
  }

  @Override
  public long getTotalFailureCount() {
    return impl.getTotalFailureCount();
  }

  @Override
  public long getTestsFailedCount() {
    return impl.getTestsFailedCount();
  }

  @Override
  public List<ITestExecutionSummaryFailure> getFailures() {
    // Builds a new list on each call and wraps every JUnit failure in a fresh
    // ITestExecutionSummaryFailureImpl; a summary with no failures yields an empty list.
    return this.impl.getFailures().stream().map(
        ITestExecutionSummaryFailureImpl::new).collect(Collectors.toList());
  }
}
