package com.zalviren.fuzztest.shared.proxy;

/**
 * Marks the bean factory that registers mocks in the place of beans.
 */
public interface SpringBeanFactory {
}
