/*
 * Wraps JUnit's SummaryGeneratingListener, so it can be registered like any other listener and its
 * counts read back after the run.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ISummaryGeneratingListener;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionSummary;

import org.junit.platform.launcher.listeners.SummaryGeneratingListener;

public class ISummaryGeneratingListenerImpl extends ITestExecutionListenerImpl
    implements ISummaryGeneratingListener {

  private final SummaryGeneratingListener impl;

  public ISummaryGeneratingListenerImpl(SummaryGeneratingListener impl) {
    this.impl = impl;
  }

  /**
   * Narrows the return type, so ITestExecutionListenerImpl.getImpl hands the launcher this exact
   * listener and getSummary reads what it collected.
   */
  @Override
  public SummaryGeneratingListener getImpl() {
    return this.impl;
  }

  @Override
  public ITestExecutionSummary getSummary() {
    return new ITestExecutionSummaryImpl(this.impl.getSummary());
  }
}
