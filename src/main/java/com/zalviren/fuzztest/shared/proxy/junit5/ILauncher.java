/*
 * Launcher the host drives: register listeners, then execute one discovery request.
 */
package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * A JUnit Platform launcher.
 */
public interface ILauncher {
  void registerTestExecutionListeners(ITestExecutionListener... listeners);

  void execute(ILauncherDiscoveryRequest launchRequest);
}
