package com.zalviren.fuzztest.shared.proxy.junit5;

import java.util.List;

/**
 * The counts and failures of a run.
 */
public interface ITestExecutionSummary {
  long getTestsFoundCount();

  long getTotalFailureCount();

  long getTestsFailedCount();

  List<ITestExecutionSummaryFailure> getFailures();
}
