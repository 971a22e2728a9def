package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * A listener that sums up a run.
 */
public interface ISummaryGeneratingListener extends ITestExecutionListener {
  ITestExecutionSummary getSummary();
}
