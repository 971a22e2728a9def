package com.zalviren.fuzztest.shared.proxy.junit4;

/**
 * A JUnit 4 request: a test class or a single test method.
 */
public interface IRequest {
}
