/*
 * Builds the real bean for one bean name by having the given LazyBeanFactory merge the stored
 * definition and create the instance, and reports singleton scope straight from that stored
 * definition.
 */
package com.zalviren.spring.isolation.framework.mocks;

import com.zalviren.fuzztest.shared.proxy.ExistingBeanCreator;
import com.zalviren.spring.isolation.framework.LazyBeanFactory;

import org.springframework.beans.factory.config.BeanDefinition;

public class ExistingBeanCreatorImpl implements ExistingBeanCreator {
    private final String beanName;
    private final BeanDefinition beanDefinition;
    private final LazyBeanFactory factory;

    public ExistingBeanCreatorImpl(String beanName, BeanDefinition beanDefinition, LazyBeanFactory factory) {
        this.beanName = beanName;
        this.beanDefinition = beanDefinition;
        this.factory = factory;
    }

    @Override
    public Object create() {
        // The definition is merged through the factory before creation, and null is passed as the
        // third argument.
        return factory.createBeanLikeSpring(beanName, factory.getMergedBeanDefinition(beanName,
                beanDefinition), null);
    }

    @Override
    public boolean isSingleton() {
        return beanDefinition.isSingleton();
    }
}
