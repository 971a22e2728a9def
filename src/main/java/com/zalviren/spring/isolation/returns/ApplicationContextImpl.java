package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.ApplicationContext;

import java.lang.reflect.Type;

import org.springframework.core.ResolvableType;

/**
 * Thin reflection forwarder for Spring ApplicationContext representation.
 *
 * <p>Wraps an instance of {@link org.springframework.context.ApplicationContext} and provides
 * access to its methods through the {@link ApplicationContext} interface, translating Spring
 * exceptions to the interface's own exception types.
 */
public class ApplicationContextImpl implements ApplicationContext {

  /**
   * The Spring context is named in full because the implemented interface is also called
   * ApplicationContext.
   */
  private org.springframework.context.ApplicationContext applicationContext;

  /**
   * Creates a new ApplicationContext wrapper from the underlying Spring instance.
   *
   * @param ctx the underlying Spring ApplicationContext instance
   */
  public ApplicationContextImpl(org.springframework.context.ApplicationContext ctx) {
    applicationContext = ctx;
  }

  /**
   * Retrieves bean names for a given type from the Spring ApplicationContext.
   *
   * <p>First attempts to use ResolvableType for exact type resolution. If that fails with a
   * linkage error, falls back to looking up by the resolved class, but only when the type has no
   * generics. Returns empty array if the class cannot be resolved or the type has generics.
   *
   * <p>Returned array is guaranteed to not be null.
   *
   * @param requiredType the type to search for
   * @return array of bean names matching the type, or empty array if no lookup was possible
   * @throws ApplicationContext.LinkageErrorException if bean type loading fails
   */
  @Override
  public String[] getBeanNamesForType(Type requiredType)
      throws ApplicationContext.LinkageErrorException {
    try {
      // The generic-aware lookup runs first, because a ResolvableType tells Repo<User> apart from
      // Repo<Order>.
      ResolvableType resolvableType = ResolvableType.forType(requiredType);
      return applicationContext.getBeanNamesForType(resolvableType);
    } catch (LinkageError e) {
      // Fallback: look up by the plain class if the type has no generics
      try {
        // After a LinkageError, the lookup is retried with the Class overload. The type is
        // resolved again because the first value is out of scope in this handler.
        ResolvableType resolvableType = ResolvableType.forType(requiredType);
        Class<?> resolved = resolvableType.resolve();
        // A raw-class lookup would also match beans with other type arguments, so a generic type
        // gives no names rather than wrong ones. An unresolvable type also gives an empty array,
        // never null.
        if (resolved == null || resolvableType.hasGenerics()) {
          return new String[] {};
        } else {
          return applicationContext.getBeanNamesForType(resolved);
        }
      } catch (LinkageError e2) {
        // Only a second LinkageError escapes, and it is wrapped in the interface's own exception
        // type.
        throw new ApplicationContext.LinkageErrorException(e2);
      }
    }
  }

  /**
   * Retrieves a bean instance of the specified type from the Spring ApplicationContext.
   *
   * <p>Translates Spring exceptions to common exceptions for consistent error handling.
   *
   * @param requiredType the class type of the bean to retrieve
   * @param <T> the expected type of the bean
   * @return the bean instance
   * @throws ApplicationContext.NoUniqueBeanDefinitionException if multiple beans match the type
   * @throws ApplicationContext.NoSuchBeanDefinitionException if no bean matches the type
   * @throws ApplicationContext.LinkageErrorException if bean loading fails
   * @throws ApplicationContext.IllegalSpringApplicationStateException if context state is invalid
   */
  @Override
  public <T> T getBean(Class<T> requiredType) throws ApplicationContextException {
    // The order of the catches matters. In Spring, NoUniqueBeanDefinitionException extends
    // NoSuchBeanDefinitionException, so it must be caught first or it would be reported as a
    // missing bean.
    try {
      return applicationContext.getBean(requiredType);
    } catch (org.springframework.beans.factory.NoUniqueBeanDefinitionException e) {
      throw new ApplicationContext.NoUniqueBeanDefinitionException(e);
    } catch (org.springframework.beans.factory.NoSuchBeanDefinitionException e) {
      throw new ApplicationContext.NoSuchBeanDefinitionException(e);
    } catch (LinkageError e) {
      // LinkageError is an Error, not an Exception, so it needs its own catch to be turned into
      // the interface's exception type.
      throw new ApplicationContext.LinkageErrorException(e);
    } catch (IllegalStateException e) {
      // Spring throws IllegalStateException from getBean when, for example, the context is not
      // refreshed yet or is already closed.
      throw new ApplicationContext.IllegalSpringApplicationStateException(e);
    }
  }

  /**
   * Retrieves a bean instance by name and type from the Spring ApplicationContext.
   *
   * <p>Translates Spring exceptions to common exceptions for consistent error handling.
   *
   * @param name the name of the bean to retrieve
   * @param requiredType the expected class type of the bean
   * @param <T> the expected type of the bean
   * @return the bean instance
   * @throws ApplicationContext.NoUniqueBeanDefinitionException if multiple beans match the type
   * @throws ApplicationContext.NoSuchBeanDefinitionException if no bean matches the type
   * @throws ApplicationContext.LinkageErrorException if bean loading fails
   * @throws ApplicationContext.IllegalSpringApplicationStateException if context state is invalid
   */
  @Override
  public <T> T getBean(String name, Class<T> requiredType) throws ApplicationContextException {
    // Uses the same translation and catch order as getBean(Class).
    try {
      return applicationContext.getBean(name, requiredType);
    } catch (org.springframework.beans.factory.NoUniqueBeanDefinitionException e) {
      throw new ApplicationContext.NoUniqueBeanDefinitionException(e);
    } catch (org.springframework.beans.factory.NoSuchBeanDefinitionException e) {
      throw new ApplicationContext.NoSuchBeanDefinitionException(e);
    } catch (LinkageError e) {
      throw new ApplicationContext.LinkageErrorException(e);
    } catch (IllegalStateException e) {
      throw new ApplicationContext.IllegalSpringApplicationStateException(e);
    }
  }

  /**
   * Retrieves a bean instance by name with optional constructor arguments.
   *
   * <p>Converts an empty arguments array to null. Translates Spring exceptions to common exceptions
   * for consistent error handling.
   *
   * @param name the name of the bean to retrieve
   * @param args optional constructor arguments (converted to null if empty)
   * @return the bean instance
   * @throws ApplicationContext.NoUniqueBeanDefinitionException if multiple beans match the criteria
   * @throws ApplicationContext.NoSuchBeanDefinitionException if no bean matches the criteria
   * @throws ApplicationContext.LinkageErrorException if bean loading fails
   * @throws ApplicationContext.IllegalSpringApplicationStateException if context state is invalid
   */
  @Override
  public Object getBean(String name, Object... args) throws ApplicationContextException {
    // Uses the same translation and catch order as getBean(Class).
    try {
      // Pass null instead of an empty argument array
      if (args != null && args.length == 0) {
        // A call with no varargs arrives here as an empty array. Spring reads null as "no explicit
        // constructor arguments".
        args = null;
      }
      return applicationContext.getBean(name, args);
    } catch (org.springframework.beans.factory.NoUniqueBeanDefinitionException e) {
      throw new ApplicationContext.NoUniqueBeanDefinitionException(e);
    } catch (org.springframework.beans.factory.NoSuchBeanDefinitionException e) {
      throw new ApplicationContext.NoSuchBeanDefinitionException(e);
    } catch (LinkageError e) {
      throw new ApplicationContext.LinkageErrorException(e);
    } catch (IllegalStateException e) {
      throw new ApplicationContext.IllegalSpringApplicationStateException(e);
    }
  }

  /**
   * Returns the underlying Spring ApplicationContext instance.
   *
   * @return the wrapped Spring ApplicationContext instance
   */
  @Override
  public Object getWrappedApplicationContext() {
    // Returned as Object, so the interface exposes no Spring type to its callers.
    return applicationContext;
  }
}
