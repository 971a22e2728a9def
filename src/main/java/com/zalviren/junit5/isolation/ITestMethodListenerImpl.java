package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ITestMethodListener;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;

/**
 * Turns JUnit start and finish events into beforeTest and afterTest calls on the delegate.
 */
public class ITestMethodListenerImpl extends ITestExecutionListenerImpl {

  private ITestMethodListener delegate;

  public ITestMethodListenerImpl(ITestMethodListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public TestExecutionListener getImpl() {
    // Each call returns a new adapter instance.
    return new TestExecutionListener() {
      @Override
      public void executionStarted(TestIdentifier testIdentifier) {
        // The identifier is not inspected, so every node the launcher starts, containers included,
        // reaches the delegate. Skipped nodes trigger neither callback.
        ITestMethodListenerImpl.this.delegate.beforeTest();
      }

      @Override
      public void executionFinished(TestIdentifier testIdentifier,
          TestExecutionResult testExecutionResult) {
        ITestMethodListenerImpl.this.delegate.afterTest();
      }
    };
  }
}
