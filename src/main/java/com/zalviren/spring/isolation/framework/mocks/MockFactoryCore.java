/*
 * Registers MockBeanFactory instances under both bean name and bean type, looks them up by either
 * key, and creates a mock or real bean by name. Both maps keep insertion order and the first
 * factory seen for a key, so getFactories lists factories in type-registration order and omits
 * those registered without a type.
 */
package com.zalviren.spring.isolation.framework.mocks;

import com.zalviren.fuzztest.shared.proxy.ExistingBeanCreator;
import com.zalviren.fuzztest.shared.proxy.MockBeanCreator;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class MockFactoryCore {
    private final Map<Class<?>, MockBeanFactory> factoriesByType = new LinkedHashMap<>();
    private final Map<String, MockBeanFactory> factoriesByBeanName = new LinkedHashMap<>();

    public Collection<MockBeanFactory> getFactories() {
        return factoriesByType.values();
    }

    public void replaceCreators(Class<?> clazz, Optional<MockBeanCreator> mockCreator,
            Optional<ExistingBeanCreator> beanCreator) {
        // Creators are swapped only on a factory already registered by type; an unknown class is
        // ignored, and an empty Optional leaves that creator unchanged.
        MockBeanFactory fact = factoriesByType.getOrDefault(clazz, null);
        if (fact != null) {
            mockCreator.ifPresent(fact::setMockCreator);
            beanCreator.ifPresent(fact::setBeanCreator);
        }
    }

    public void addFactory(String beanName, MockBeanFactory factory) {
        factoriesByBeanName.putIfAbsent(beanName, factory);
        Class<?> beanType = factory.getBeanType();
        if (beanType != null)
            factoriesByType.putIfAbsent(beanType, factory);
    }

    public MockBeanFactory getBeanFactory(Class<?> beanType) {
        return factoriesByType.getOrDefault(beanType, null);
    }

    public MockBeanFactory getBeanFactory(String beanName) {
        return factoriesByBeanName.getOrDefault(beanName, null);
    }

    public boolean hasBeanFactory(String beanName) {
        return factoriesByBeanName.containsKey(beanName);
    }

    /**
     * Returns null both for an unknown name and when the factory has no creator.
     */
    public Object getMockOrBean(String beanName) {
        MockBeanFactory fact = factoriesByBeanName.getOrDefault(beanName, null);
        if (fact != null)
            return fact.create();
        return null;
    }
}
