package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * A JUnit Platform discovery request.
 */
public interface ILauncherDiscoveryRequest {
}
