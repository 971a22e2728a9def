/*
 * Adapts JUnit's LauncherDiscoveryRequestBuilder to the shared builder interface. Selectors are
 * unwrapped to JUnit DiscoverySelector objects and forwarded. build wraps the resulting request in
 * ILauncherDiscoveryRequestImpl, which ILauncherImpl.execute later unwraps.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.IDiscoverySelector;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherDiscoveryRequest;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherDiscoveryRequestBuilder;

import java.util.Arrays;

import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;

public class ILauncherDiscoveryRequestBuilderImpl implements ILauncherDiscoveryRequestBuilder {

  private final LauncherDiscoveryRequestBuilder impl;

  public ILauncherDiscoveryRequestBuilderImpl(LauncherDiscoveryRequestBuilder impl) {
    this.impl = impl;
  }

  public LauncherDiscoveryRequestBuilder getImpl() {
    return this.impl;
  }

  @Override
  public ILauncherDiscoveryRequestBuilder selectors(IDiscoverySelector... selectors) {
    // IDiscoverySelectorImpl::getImpl turns each shared selector back into its JUnit selector
    // before the whole array is passed in one call.
    LauncherDiscoveryRequestBuilder newImpl =
        this.impl.selectors(Arrays.stream(selectors).map(IDiscoverySelectorImpl::getImpl).toArray(DiscoverySelector[]::new));
    // The same-instance check keeps one wrapper per builder chain instead of allocating on every
    // call.
    return newImpl == this.impl ? this : new ILauncherDiscoveryRequestBuilderImpl(newImpl);
  }

  @Override
  public ILauncherDiscoveryRequest build() {
    return new ILauncherDiscoveryRequestImpl(this.impl.build());
  }
}
