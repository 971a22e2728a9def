package com.zalviren.fuzztest.shared.proxy.junit4;

/**
 * A JUnit 4 run listener.
 */
public interface IRunListener {
}
