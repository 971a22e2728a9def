package com.zalviren.fuzztest.shared.proxy;

/**
 * Creates the mock that stands in for a bean.
 */
public interface MockBeanCreator extends MockFactoryCreator {
}
