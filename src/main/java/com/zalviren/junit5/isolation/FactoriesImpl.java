/*
 * Creates JUnit Platform launcher configs, launchers, listeners, selectors, request builders and
 * test engines, wrapping each in its proxy implementation so callers run a launch entirely through
 * the shared interfaces. A launcher config passed back in must be a wrapper made here, because it
 * is unwrapped by a cast. makeCoroutineTestEngine hands the caller's specification and task queue
 * to a CoroutineTestEngine.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.CoroutineSpecification;
import com.zalviren.fuzztest.shared.proxy.junit5.IDiscoverySelector;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncher;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherConfig;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherConfigBuilder;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherDiscoveryRequestBuilder;
import com.zalviren.fuzztest.shared.proxy.junit5.ISummaryGeneratingListener;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestEngine;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionListener;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestMethodListener;
import com.zalviren.fuzztest.shared.proxy.junit5.JUnit5Factories;

import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.vintage.engine.VintageTestEngine;

public class FactoriesImpl implements JUnit5Factories {
  @Override
  public ILauncherConfigBuilder launcherConfigBuilder() {
    return new ILauncherConfigBuilderImpl(LauncherConfig.builder());
  }

  @Override
  public ILauncher launcherFactoryCreate(ILauncherConfig config) {
    // The assert only runs with -ea; otherwise a foreign ILauncherConfig fails at the cast with
    // ClassCastException.
    assert (config instanceof ILauncherConfigImpl) : "Can't case ILauncherConfig";
    return new ILauncherImpl(LauncherFactory.create(((ILauncherConfigImpl) config).getImpl()));
  }

  @Override
  public ILauncher launcherFactoryCreate() {
    // Uses LauncherFactory's default configuration, so engines are found on the classpath rather
    // than supplied by a config.
    return new ILauncherImpl(LauncherFactory.create());
  }

  @Override
  public ISummaryGeneratingListener makeSummaryGeneratingListener() {
    return new ISummaryGeneratingListenerImpl(new SummaryGeneratingListener());
  }

  @Override
  public ITestExecutionListener makeTestExecutionListener(ITestMethodListener testMethodListener) {
    // Unlike the other factories, this wraps a caller-supplied listener rather than a newly
    // created JUnit object.
    return new ITestMethodListenerImpl(testMethodListener);
  }

  @Override
  public IDiscoverySelector selectClass(Class<?> clazz) {
    return new IDiscoverySelectorImpl(DiscoverySelectors.selectClass(clazz));
  }

  @Override
  public IDiscoverySelector selectMethod(Class<?> clazz, String methodName) {
    return new IDiscoverySelectorImpl(DiscoverySelectors.selectMethod(clazz, methodName));
  }

  @Override
  public ITestEngine makeJupiterTestEngine() {
    return new ITestEngineImpl(new JupiterTestEngine());
  }

  @Override
  public ITestEngine makeVintageTestEngine() {
    return new ITestEngineImpl(new VintageTestEngine());
  }

  @Override
  public <T> ITestEngine makeCoroutineTestEngine(
      CoroutineSpecification<T> specification, BlockingQueue<T> tasks) {
    // The queue is shared, not copied: tasks the caller puts into it later are the ones the
    // engine's coroutine method consumes.
    return new ITestEngineImpl(new CoroutineTestEngine<>(specification, tasks));
  }

  @Override
  public ILauncherDiscoveryRequestBuilder launcherDiscoveryRequestBuilderRequest() {
    return new ILauncherDiscoveryRequestBuilderImpl(LauncherDiscoveryRequestBuilder.request());
  }
}
