package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * A JUnit Platform launcher configuration.
 */
public interface ILauncherConfig {
}
