/*
 * Carries a built JUnit LauncherDiscoveryRequest across the shared interface;
 * ILauncherImpl.execute casts back to this class and reads getImpl to run it.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherDiscoveryRequest;

import org.junit.platform.launcher.LauncherDiscoveryRequest;

public class ILauncherDiscoveryRequestImpl implements ILauncherDiscoveryRequest {

  private final LauncherDiscoveryRequest impl;

  public ILauncherDiscoveryRequestImpl(LauncherDiscoveryRequest impl) {
    this.impl = impl;
  }

  public LauncherDiscoveryRequest getImpl() {
    return this.impl;
  }
}
