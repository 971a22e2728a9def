/*
 * Checks the TestNG runner and text listener made by FactoriesImpl: each test registers the
 * listener, selects a class or method, runs it, then checks hasFailure and the listener's recorded
 * failures. The listener is added before run so it sees the results.
 */
package com.zalviren.testng.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.fuzztest.shared.proxy.testng.ITestListener;
import com.zalviren.fuzztest.shared.proxy.testng.ITestNG;
import com.zalviren.fuzztest.shared.proxy.testng.TestNGFactories;

import org.junit.jupiter.api.Test;

class FactoriesImplTest {
  /** Sample user test class: one passing and one failing TestNG test. */
  public static class Sample {
    @org.testng.annotations.Test
    public void passes() {
    }

    @org.testng.annotations.Test
    public void fails() {
      // The first test expects the recorded failure to carry this message.
      throw new IllegalStateException("boom");
    }
  }

  private final TestNGFactories factories = new FactoriesImpl();

  @Test
  void runsClassAndReportsFailure() {
    ITestNG testNG = factories.makeTestNG();
    ITestListener listener = factories.makeTextListener();
    testNG.addListener(listener);
    testNG.setClass(Sample.class);
    testNG.run();
    assertTrue(testNG.hasFailure());
    // Only fails throws, so running both Sample tests records exactly one failure.
    assertEquals(1, listener.getFailedTests().size());
    assertEquals("boom", listener.getFailedTests().get(0).getMessage());
  }

  @Test
  void hasFailureIsFalseWhenAllPassAndWhenNoTestRan() {
    ITestNG testNG = factories.makeTestNG();
    ITestListener listener = factories.makeTextListener();
    testNG.addListener(listener);
    testNG.setMethod(Sample.class, "passes");
    testNG.run();
    assertFalse(testNG.hasFailure());
    assertTrue(listener.getFailedTests().isEmpty());

    ITestNG none = factories.makeTestNG();
    // Sample has no method named absent, so nothing runs, and an empty run must not count as a
    // failure.
    none.setMethod(Sample.class, "absent");
    none.run();
    assertFalse(none.hasFailure());
  }
}
