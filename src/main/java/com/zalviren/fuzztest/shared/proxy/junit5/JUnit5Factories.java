/*
 * Creates the JUnit Platform objects needed to run tests: launchers, listeners, discovery
 * selectors, test engines and discovery request builders. Selectors target either a whole class or
 * a single named method in it. The coroutine engine is tied to a CoroutineSpecification and a
 * BlockingQueue that share the element type T.
 */
package com.zalviren.fuzztest.shared.proxy.junit5;

import com.zalviren.fuzztest.shared.proxy.CoroutineSpecification;

import java.util.concurrent.BlockingQueue;

public interface JUnit5Factories {
  /**
   * Deprecated together with the config-taking launcherFactoryCreate; the no-argument overload
   * needs neither a builder nor a config.
   */
  @Deprecated
  ILauncherConfigBuilder launcherConfigBuilder();

  @Deprecated
  ILauncher launcherFactoryCreate(ILauncherConfig launcherConfig);

  ILauncher launcherFactoryCreate();

  ISummaryGeneratingListener makeSummaryGeneratingListener();
  ITestExecutionListener makeTestExecutionListener(ITestMethodListener testListener);

  IDiscoverySelector selectClass(final Class<?> testClass);

  /**
   * Only a method name is given, not parameter types, so an overloaded name does not pin down one
   * overload.
   */
  IDiscoverySelector selectMethod(final Class<?> testClass, String methodName);

  ITestEngine makeJupiterTestEngine();

  ITestEngine makeVintageTestEngine();

  <T> ITestEngine makeCoroutineTestEngine(
      CoroutineSpecification<T> coSpec, BlockingQueue<T> blockingQueue);
  /**
   * Returns a builder for a discovery request, which can hold the selectors created above.
   */
  ILauncherDiscoveryRequestBuilder launcherDiscoveryRequestBuilderRequest();
}
