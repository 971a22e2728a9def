/*
 * Produces one Mockito stub of a fixed type and returns that same instance on later calls; if
 * stubbing throws, it logs at trace level and returns the factory's null bean instead.
 */
package com.zalviren.spring.isolation.framework.mocks;

import com.zalviren.fuzztest.shared.proxy.LoggerProxy;
import com.zalviren.fuzztest.shared.proxy.MockBeanCreator;
import com.zalviren.fuzztest.shared.proxy.ReverseProxy;
import com.zalviren.spring.isolation.framework.LazyBeanFactory;

public class MockBeanCreatorImpl implements MockBeanCreator {
    private static final LoggerProxy logger = ReverseProxy.createLogger(MockBeanCreatorImpl.class);

    private final Class<?> mockType;
    private Object mockObject;

    public MockBeanCreatorImpl(Class<?> mockType) {
        this.mockType = mockType;
    }

    @Override
    public Object create() {
        try {
            // Only a successful stub is cached, so after a failure each later call tries creation
            // again.
            if (mockObject == null)
                return mockObject = MockUtils.createStub(mockType);
            return mockObject;
        } catch (Exception ex) {
            logger.trace("Failed to create mock for class " + mockType.getName(), ex);
            return LazyBeanFactory.getNullBean();
        }
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
