/*
 * Exposes a JUnit Launcher through the shared ILauncher interface. Listeners and requests arrive
 * as shared types and are unwrapped to their JUnit counterparts before each call is forwarded, so
 * a listener must be registered before execute to observe that run.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ILauncher;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherDiscoveryRequest;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionListener;

import java.util.Arrays;

import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;

public class ILauncherImpl implements ILauncher {

  private final Launcher impl;

  public ILauncherImpl(Launcher impl) {
    this.impl = impl;
  }

  public Launcher getImpl() {
    return this.impl;
  }

  @Override
  public void registerTestExecutionListeners(ITestExecutionListener... listeners) {
    this.impl.registerTestExecutionListeners(
        Arrays.stream(listeners).map(ITestExecutionListenerImpl::getImpl).toArray(TestExecutionListener[]::new));
  }

  @Override
  public void execute(ILauncherDiscoveryRequest launchRequest) {
    // The assert runs only with assertions enabled; otherwise a request of another class fails on
    // the cast below with ClassCastException.
    assert (launchRequest instanceof ILauncherDiscoveryRequestImpl) :
        "Can't case ILauncherDiscoveryRequest";
    this.impl.execute(((ILauncherDiscoveryRequestImpl) launchRequest).getImpl());
  }
}
