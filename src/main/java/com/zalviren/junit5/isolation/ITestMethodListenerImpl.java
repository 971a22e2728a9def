/*
 * Turns a shared ITestMethodListener into a JUnit TestExecutionListener that calls beforeTest and
 * afterTest around each test and ignores container nodes.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ITestMethodListener;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;

public class ITestMethodListenerImpl extends ITestExecutionListenerImpl {

  private ITestMethodListener delegate;

  public ITestMethodListenerImpl(ITestMethodListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public TestExecutionListener getImpl() {
    // Each call builds a new anonymous listener reading the same delegate, so registering the
    // results of two calls reports every test twice.
    return new TestExecutionListener() {
      @Override
      public void executionStarted(TestIdentifier testIdentifier) {
        // Only test nodes reach the delegate, so engines and classes add no nested calls. Skipped
        // nodes trigger neither callback.
        if (testIdentifier.isTest()) {
          ITestMethodListenerImpl.this.delegate.beforeTest();
        }
      }

      @Override
      public void executionFinished(TestIdentifier testIdentifier,
          TestExecutionResult testExecutionResult) {
        // afterTest fires for any result, whether passed, failed or aborted; the result argument
        // is never inspected.
        if (testIdentifier.isTest()) {
          ITestMethodListenerImpl.this.delegate.afterTest();
        }
      }
    };
  }
}
