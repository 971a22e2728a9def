package com.zalviren.fuzztest.shared.proxy;

/**
 * Creates the real bean, as Spring would.
 */
public interface ExistingBeanCreator extends MockFactoryCreator {
}
