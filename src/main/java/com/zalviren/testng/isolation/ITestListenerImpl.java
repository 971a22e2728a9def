/*
 * Adapts a TestListenerAdapter to the shared listener interface, turning its recorded failed
 * results into the throwables that caused them.
 */
package com.zalviren.testng.isolation;

import com.zalviren.fuzztest.shared.proxy.testng.ITestListener;

import java.util.List;
import java.util.stream.Collectors;

import org.testng.TestListenerAdapter;

/**
 * A wrapper to TestNG's TestListenerAdapter.
 */
public class ITestListenerImpl implements ITestListener {
  private final TestListenerAdapter adapter;

  public ITestListenerImpl(TestListenerAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public List<Throwable> getFailedTests() {
    return adapter.getFailedTests().stream()
      .map(t -> t.getThrowable())
      .collect(Collectors.toList());
  }

  /**
   * Exposes the wrapped adapter so ITestNGImpl.addListener can register it with the runner.
   */
  public TestListenerAdapter getImpl() {
    return adapter;
  }
}
