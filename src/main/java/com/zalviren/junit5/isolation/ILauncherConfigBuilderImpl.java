/*
 * Adapts a JUnit Platform LauncherConfig.Builder to the shared ILauncherConfigBuilder interface,
 * so callers can configure a launcher without touching JUnit types. Each fluent call forwards to
 * the wrapped builder and returns a wrapper for whatever builder came back. build ends the chain
 * by wrapping the finished config in ILauncherConfigImpl.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherConfig;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherConfigBuilder;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestEngine;

import java.util.Arrays;

import org.junit.platform.engine.TestEngine;
import org.junit.platform.launcher.core.LauncherConfig;

public class ILauncherConfigBuilderImpl implements ILauncherConfigBuilder {

  private final LauncherConfig.Builder impl;

  public ILauncherConfigBuilderImpl(LauncherConfig.Builder impl) {
    this.impl = impl;
  }

  @Override
  public ILauncherConfigBuilder enableTestEngineAutoRegistration(boolean on) {
    LauncherConfig.Builder newImpl = this.impl.enableTestEngineAutoRegistration(on);
    // Reuses this wrapper when the JUnit builder returned itself, so a chain of calls keeps one
    // wrapper; a different builder gets a fresh one.
    return newImpl == this.impl ? this : new ILauncherConfigBuilderImpl(newImpl);
  }

  @Override
  public ILauncherConfigBuilder addTestEngines(ITestEngine... engines) {
    // Each engine must be an ITestEngineImpl, which ITestEngineImpl.getImpl unwraps to the JUnit
    // engine before the array is forwarded.
    LauncherConfig.Builder newImpl =
        this.impl.addTestEngines(Arrays.stream(engines).map(ITestEngineImpl::getImpl).toArray(TestEngine[]::new));
    return newImpl == this.impl ? this : new ILauncherConfigBuilderImpl(newImpl);
  }

  @Override
  public ILauncherConfig build() {
    return new ILauncherConfigImpl(this.impl.build());
  }
}
