/*
 * Wraps a JUnit Platform DiscoverySelector behind IDiscoverySelector; the static getImpl recovers
 * it from a selector received through the interface.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.IDiscoverySelector;

import org.junit.platform.engine.DiscoverySelector;

public class IDiscoverySelectorImpl implements IDiscoverySelector {
  private final DiscoverySelector impl;

  public IDiscoverySelectorImpl(DiscoverySelector impl) {
    this.impl = impl;
  }

  public DiscoverySelector getImpl() {
    return impl;
  }

  // Unwraps a selector that is expected to be an IDiscoverySelectorImpl.
  public static DiscoverySelector getImpl(IDiscoverySelector wrapper) {
    // Only selectors made by FactoriesImpl pass this check; with assertions off, another
    // implementation fails at the cast.
    assert (wrapper instanceof IDiscoverySelectorImpl) : "Can't cast IDiscoverySelector";
    return ((IDiscoverySelectorImpl) wrapper).getImpl();
  }
}
