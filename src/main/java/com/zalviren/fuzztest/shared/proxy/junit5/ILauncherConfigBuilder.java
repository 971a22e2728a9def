/*
 * Each setter returns the builder so calls chain; build then produces the launcher configuration.
 */
package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * Builds a launcher configuration.
 */
public interface ILauncherConfigBuilder {
  ILauncherConfigBuilder enableTestEngineAutoRegistration(boolean on);

  ILauncherConfigBuilder addTestEngines(ITestEngine... engines);

  ILauncherConfig build();
}
