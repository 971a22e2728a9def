package com.zalviren.fuzztest.shared.proxy;

import javax.annotation.Nullable;

/**
 * Thrown when a bean of a test context cannot be created. Either the bean class or the bean name
 * (with the resource that defines it, when known) is set.
 */
public class BeanInstantiationException extends Exception {
  @Nullable private final Class<?> beanClass;
  @Nullable private final String beanName;
  @Nullable private final String resource;

  public BeanInstantiationException(Class<?> beanClass, Throwable cause) {
    super(cause);
    this.beanClass = beanClass;
    this.beanName = null;
    this.resource = null;
  }

  public BeanInstantiationException(String beanName, @Nullable String resource, Throwable cause) {
    super(cause);
    this.beanClass = null;
    this.beanName = beanName;
    this.resource = resource;
  }

  @Nullable
  public Class<?> getBeanClass() {
    return beanClass;
  }

  @Nullable
  public String getBeanName() {
    return beanName;
  }

  @Nullable
  public String getResource() {
    return resource;
  }
}
