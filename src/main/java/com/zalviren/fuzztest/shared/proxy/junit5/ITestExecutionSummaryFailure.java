package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * One failure of a run.
 */
public interface ITestExecutionSummaryFailure {
  Throwable getException();
}
