/*
 * Holds, for one bean name and type, a mock creator, a creator of the real bean and a flag
 * choosing between them. create and isCurrentlySingleton both go through getCurrentCreator, which
 * prefers the mock only while the flag is set. The flag turns on only when a mock creator exists
 * and turns off only when a real-bean creator exists to fall back to.
 */
package com.zalviren.spring.isolation.framework.mocks;

import com.zalviren.fuzztest.shared.proxy.ExistingBeanCreator;
import com.zalviren.fuzztest.shared.proxy.MockBeanCreator;
import com.zalviren.fuzztest.shared.proxy.MockFactoryCreator;

import java.util.function.Supplier;

public final class MockBeanFactory {
    private boolean active = false;
    private MockBeanCreator mockCreator = null;
    private ExistingBeanCreator beanCreator = null;

    private String[] beanDependencies = null;
    private String beanName;
    private Class<?> beanType;

    public boolean isActive() {
        return active;
    }

    public String getBeanName() {
        return beanName;
    }

    /**
     * The supplier runs only while nothing is stored, so later suppliers are ignored; a supplier
     * returning null leaves the field unset for the next call.
     */
    public void setDependenciesIfAbsent(Supplier<String[]> supplier) {
        if (beanDependencies == null)
            beanDependencies = supplier.get();
    }

    public String[] getBeanDependencies() {
        return beanDependencies;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public void setBeanType(Class<?> beanType) {
        this.beanType = beanType;
    }

    public Class<?> getBeanType() {
        return beanType;
    }

    public void setMockCreator(MockBeanCreator mockCreator) {
        this.mockCreator = mockCreator;
    }

    public void setBeanCreator(ExistingBeanCreator beanCreator) {
        this.beanCreator = beanCreator;
    }

    public MockBeanCreator getMockCreator() {
        return mockCreator;
    }

    public ExistingBeanCreator getBeanCreator() {
        return beanCreator;
    }

    /**
     * Can be used to make a MockBeanFactory inactive if a beanCreator is registered.
     */
    public void deactivate() {
        if (beanCreator != null)
            active = false;
    }

    /**
     * Can be used to make a MockBeanFactory active if a mockCreator is registered.
     */
    public void activate() {
        if (mockCreator != null)
            active = true;
    }

    /**
     * With no creator registered this reports false rather than failing.
     */
    public boolean isCurrentlySingleton() {
        MockFactoryCreator creator = getCurrentCreator();
        if (creator != null)
            return creator.isSingleton();
        return false;
    }

    public Object create() {
        MockFactoryCreator creator = getCurrentCreator();
        if (creator != null)
            return creator.create();
        return null;
    }

    private MockFactoryCreator getCurrentCreator() {
        // Example: active with both creators gives the mock; inactive with both gives the real
        // bean; active with only a bean creator also gives the real bean; neither gives null,
        // which create returns.
        if (active && mockCreator != null)
            return mockCreator;
        if (beanCreator != null)
            return beanCreator;
        return null;
    }
}
