package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * Builds a discovery request from selectors.
 */
public interface ILauncherDiscoveryRequestBuilder {
  ILauncherDiscoveryRequestBuilder selectors(IDiscoverySelector... selectors);

  ILauncherDiscoveryRequest build();
}
