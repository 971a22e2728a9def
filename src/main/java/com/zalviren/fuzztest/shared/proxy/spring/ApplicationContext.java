package com.zalviren.fuzztest.shared.proxy.spring;

import java.lang.reflect.Type;

/**
 * A Spring application context, with Spring's exceptions translated to the nested types below.
 */
public interface ApplicationContext {
  String[] getBeanNamesForType(Type requiredType) throws LinkageErrorException;

  <T> T getBean(Class<T> requiredType) throws ApplicationContextException;

  <T> T getBean(String name, Class<T> requiredType) throws ApplicationContextException;

  Object getBean(String name, Object... args) throws ApplicationContextException;

  /**
   * The Spring context itself, typed as Object.
   */
  Object getWrappedApplicationContext();

  /**
   * Any failure of the wrapped context; the cause is the original error.
   */
  class ApplicationContextException extends Exception {
    public ApplicationContextException(Throwable cause) {
      super(cause);
    }
  }

  /**
   * A library needed for the lookup is missing or incompatible.
   */
  class LinkageErrorException extends ApplicationContextException {
    public LinkageErrorException(LinkageError cause) {
      super(cause);
    }
  }

  /**
   * More than one bean matches.
   */
  class NoUniqueBeanDefinitionException extends ApplicationContextException {
    public NoUniqueBeanDefinitionException(RuntimeException cause) {
      super(cause);
    }
  }

  /**
   * No bean matches.
   */
  class NoSuchBeanDefinitionException extends ApplicationContextException {
    public NoSuchBeanDefinitionException(RuntimeException cause) {
      super(cause);
    }
  }

  /**
   * The context cannot hand out beans in its current state, e.g. once closed.
   */
  class IllegalSpringApplicationStateException extends ApplicationContextException {
    public IllegalSpringApplicationStateException(IllegalStateException cause) {
      super(cause);
    }
  }
}
