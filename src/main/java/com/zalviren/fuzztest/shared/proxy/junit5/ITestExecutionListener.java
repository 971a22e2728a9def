package com.zalviren.fuzztest.shared.proxy.junit5;

/**
 * A JUnit Platform test execution listener.
 */
public interface ITestExecutionListener {
}
