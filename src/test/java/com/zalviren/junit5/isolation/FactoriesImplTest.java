/*
 * Checks the JUnit 5 factories. The default launcher runs a Jupiter class and summarises its
 * failure. A launcher configured with explicit Jupiter and Vintage engines runs a single method
 * and a JUnit 4 class. A test execution listener is called around each test method.
 */
package com.zalviren.junit5.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.fuzztest.shared.proxy.junit5.IDiscoverySelector;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncher;
import com.zalviren.fuzztest.shared.proxy.junit5.ISummaryGeneratingListener;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionSummary;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestMethodListener;
import com.zalviren.fuzztest.shared.proxy.junit5.JUnit5Factories;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FactoriesImplTest {
  /** Sample user test class: one passing and one failing test. */
  static class Sample {
    @Test
    void passes() {
    }

    @Test
    void fails() {
      throw new IllegalStateException("boom");
    }
  }

  /** Sample JUnit 4 class, run through the Vintage engine. */
  public static class Junit4Sample {
    @org.junit.Test
    public void fails() {
      throw new UnsupportedOperationException("vintage");
    }
  }

  private final JUnit5Factories factories = new FactoriesImpl();

  /**
   * Each call registers a new summary listener, so counts from earlier runs on the same launcher
   * don't mix into the returned summary.
   */
  private ITestExecutionSummary run(ILauncher launcher, IDiscoverySelector selector) {
    ISummaryGeneratingListener listener = factories.makeSummaryGeneratingListener();
    launcher.registerTestExecutionListeners(listener);
    launcher.execute(
        factories.launcherDiscoveryRequestBuilderRequest().selectors(selector).build());
    return listener.getSummary();
  }

  @Test
  void defaultLauncherRunsClassAndReportsFailure() {
    ITestExecutionSummary summary =
        run(factories.launcherFactoryCreate(), factories.selectClass(Sample.class));
    // Both methods are found, and fails contributes the one failure with its exception kept.
    assertEquals(2, summary.getTestsFoundCount());
    assertEquals(1, summary.getTestsFailedCount());
    assertEquals(1, summary.getTotalFailureCount());
    assertEquals("boom", summary.getFailures().get(0).getException().getMessage());
  }

  @Test
  void configuredLauncherRunsMethodAndVintageClass() {
    // Auto-registration is off, so only the two engines passed here take part.
    ILauncher launcher = factories.launcherFactoryCreate(factories.launcherConfigBuilder()
        .enableTestEngineAutoRegistration(false)
        .addTestEngines(factories.makeJupiterTestEngine(), factories.makeVintageTestEngine())
        .build());
    // Selecting one method finds only that test.
    ITestExecutionSummary summary = run(launcher, factories.selectMethod(Sample.class, "passes"));
    assertEquals(1, summary.getTestsFoundCount());
    assertEquals(0, summary.getTestsFailedCount());

    // The JUnit 4 class is run through the Vintage engine, and the failure keeps its original
    // exception type.
    summary = run(launcher, factories.selectClass(Junit4Sample.class));
    assertEquals(1, summary.getTestsFailedCount());
    assertTrue(summary.getFailures().get(0).getException()
        instanceof UnsupportedOperationException);
  }

  @Test
  void testExecutionListenerWrapsEachTestMethod() {
    List<String> calls = new ArrayList<>();
    ITestMethodListener methodListener = new ITestMethodListener() {
      @Override
      public void beforeTest() {
        calls.add("before");
      }

      @Override
      public void afterTest() {
        calls.add("after");
      }
    };
    ILauncher launcher = factories.launcherFactoryCreate();
    // The adapter is registered before the run so it sees the method start and finish.
    launcher.registerTestExecutionListeners(factories.makeTestExecutionListener(methodListener));
    run(launcher, factories.selectMethod(Sample.class, "passes"));
    // Engines and the class are containers: only the method is wrapped
    assertEquals(List.of("before", "after"), calls);
  }
}
