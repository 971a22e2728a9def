package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * A JUnit Platform test engine.
 */
public interface ITestEngine {
}
