/*
 * Bean factory that builds a mock-aware registry alongside Spring's normal one. Each
 * application-role definition registered here gets a MockBeanFactory stored in a shared
 * MockFactoryCore, keyed by bean name, and createBean then asks that core for the mock or the real
 * bean instead of letting Spring build it. To register that factory, the bean's produced type is
 * resolved from the definition's class, its class name, a configuration factory method's return
 * type, or a factory bean's first constructor argument. activateMock and deactivateMock switch a
 * factory's state and rebuild its cached singleton. Bean lookup and creation run with the thread
 * context class loader set to the bean class loader, and failed creations return a stub or null
 * bean instead of throwing.
 */
package com.zalviren.spring.isolation.framework;

import com.zalviren.fuzztest.shared.proxy.ExistingBeanCreator;
import com.zalviren.fuzztest.shared.proxy.LoggerProxy;
import com.zalviren.fuzztest.shared.proxy.MockBeanCreator;
import com.zalviren.fuzztest.shared.proxy.ReverseProxy;
import com.zalviren.fuzztest.shared.proxy.SpringBeanFactory;
import com.zalviren.spring.isolation.framework.mocks.ExistingBeanCreatorImpl;
import com.zalviren.spring.isolation.framework.mocks.MockBeanCreatorImpl;
import com.zalviren.spring.isolation.framework.mocks.MockBeanFactory;
import com.zalviren.spring.isolation.framework.mocks.MockFactoryCore;
import com.zalviren.spring.isolation.framework.mocks.MockUtils;
import com.zalviren.spring.isolation.log.LinkageErrorLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.config.PlaceholderConfigurerSupport;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.AutowireCandidateResolver;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.ResolvableType;
import org.springframework.core.type.MethodMetadata;
import org.springframework.lang.Nullable;

/** A specialisation of {@link DefaultListableBeanFactory} which registers mocks in the place of beans. */
public class LazyBeanFactory extends DefaultListableBeanFactory implements SpringBeanFactory {

  /**
   * Resolves bean classes through the loader that loaded this class, and turns off Spring's
   * caching of merged definitions and resolved classes so that definitions replaced later in
   * registerBeanDefinition are read afresh.
   */
  public LazyBeanFactory() {
    setBeanClassLoader(LazyBeanFactory.class.getClassLoader());
    setCacheBeanMetadata(false);
  }

  private static final String CONFIGURATION_CLASS_BEAN_DEFINITION =
      "org.springframework.context.annotation.ConfigurationClassBeanDefinitionReader"
          + "$ConfigurationClassBeanDefinition";

  private Class<?> getBeanDefinitionClass(BeanDefinition beanDefinition) {
    final ClassLoader beanClassLoader = getBeanClassLoader();
    final String beanClassName;
    if (beanDefinition instanceof AbstractBeanDefinition) {
      final AbstractBeanDefinition rootBean = (AbstractBeanDefinition) beanDefinition;
      if (rootBean.hasBeanClass()) {
        return rootBean.getBeanClass();
      }
    }
    // A missing class is ignored here, so the search continues with the factory method path.
    beanClassName = beanDefinition.getBeanClassName();
    if (beanClassName != null && beanClassLoader != null) {
      try {
        return beanClassLoader.loadClass(beanClassName);
      } catch (ClassNotFoundException ignore) {
      }
    }
    if (beanClassLoader != null) {
      try {
        final Class<?> configurationClassDefinition =
            beanClassLoader.loadClass(CONFIGURATION_CLASS_BEAN_DEFINITION);
        // The comparison is exact, so only that class itself, not a subclass, takes this path.
        if (configurationClassDefinition != null
            && configurationClassDefinition.equals(beanDefinition.getClass())) {
          // Use the factory method metadata to get the type of the bean.
          final Method method =
              configurationClassDefinition.getMethod("getFactoryMethodMetadata");
          // Makes the reflective call succeed even though the method is declared on a nested
          // Spring class rather than on a public type.
          method.setAccessible(true);
          final MethodMetadata methodMetadata =
              (MethodMetadata) method.invoke(beanDefinition);
          final String methodName = methodMetadata.getReturnTypeName();
          return beanClassLoader.loadClass(methodName);
        }
      } catch (ClassNotFoundException ignore) {
      } catch (NoSuchMethodException ex) {
        logger.trace(
            "Failed to retrieve getFactoryMethodMetadata of ConfigurationClassBeanDefinition, "
                + "check the dependency is correct",
            ex);
      } catch (IllegalAccessException | InvocationTargetException ex) {
        logger.trace("Failed to extract factory method metadata", ex);
      } catch (LinkageError x) {
        LinkageErrorLog.log("LazyBeanFactory", "getBeanDefinitionClass", x);
      }
    }
    return null;
  }

  /**
   * A Class value is returned as it is, and a String is treated as a class name and loaded through
   * the bean class loader. Null, any other value, or a name that cannot be loaded yields null.
   */
  private Class<?> getClassFromFactoryArg(@Nullable Object value) {
    final ClassLoader beanClassLoader = getBeanClassLoader();
    final Class<?> res;
    if (value instanceof Class) {
      res = (Class<?>) value;
    } else if (value instanceof String && beanClassLoader != null) {
      try {
        res = beanClassLoader.loadClass((String) value);
      } catch (ClassNotFoundException ignored) {
        return null;
      }
    } else {
      return null;
    }
    return res;
  }

  /**
   * For a FactoryBean class, returns the product type taken from constructor argument index 0, or
   * else from the first generic argument. For example, a factory bean definition whose argument 0
   * is a class name string yields that loaded class. The declared type is returned unchanged for
   * non-factory classes, when the FactoryBean check hits a LinkageError, or when arguments exist
   * but none can be read.
   */
  private Class<?> getFactoryResultClass(
      String beanName, Class<?> beanClassType, BeanDefinition beanDefinition) {
    // If the bean type is a factory bean, then try to determine the real
    // type it produces from the first constructor argument.
    if (beanClassType != null
        && defensiveCall(
            () -> FactoryBean.class.isAssignableFrom(beanClassType), false, "getFactoryResultClass")) {
      final ConstructorArgumentValues argVals =
          beanDefinition.getConstructorArgumentValues();
      if (!argVals.isEmpty()) {
        final ConstructorArgumentValues.ValueHolder indexedClass =
            argVals.getIndexedArgumentValues().getOrDefault(0, null);
        if (indexedClass != null) {
          return getClassFromFactoryArg(indexedClass.getValue());
        } else {
          // No argument at index 0, so fall back to the first generic argument value.
          Optional<ConstructorArgumentValues.ValueHolder> genericClass =
              argVals.getGenericArgumentValues().stream().findFirst();
          if (genericClass.isPresent()) {
            return getClassFromFactoryArg(genericClass.get().getValue());
          }
        }
      }
      // this is a special case for how feign clients are implemented
      else if (beanClassType.getName().equals("org.springframework.cloud.openfeign.FeignClientFactoryBean")) {
        // ask the factory for the type of the bean it produces
        return getType(beanName);
      }
    }
    return beanClassType;
  }

  /**
   * Swallows any failure so a broken eager singleton does not abort the context refresh.
   * Singletons after the failing one are left to be created lazily on first request.
   */
  @Override
  public void preInstantiateSingletons() throws BeansException {
    try {
      super.preInstantiateSingletons();
    } catch (Exception ex) {
      logger.trace("Attempt to pre-instantiate singletons failed.");
    }
  }

  /**
   * Logger obtained through the shared proxy layer; static, so every factory instance writes to
   * it.
   */
  private static final LoggerProxy logger = ReverseProxy.createLogger(LazyBeanFactory.class);

  /**
   * Catches only LinkageError, such as a class that fails to link at runtime, and returns the
   * given default. Any other exception still propagates to the caller.
   */
  private <T> T defensiveCall(Supplier<T> lambda, T defaultValue, String methodName) {
    try {
      return lambda.get();
    } catch (LinkageError e) {
      LinkageErrorLog.log("LazyBeanFactory", methodName, e);
      return defaultValue;
    }
  }

  // ---------------- Mocking Added ----------------- //

  private final MockFactoryCore factoryCore = new MockFactoryCore();

  public void replaceCreators(
      Class<?> clazz, Optional<MockBeanCreator> mockCreator, Optional<ExistingBeanCreator> beanCreator) {
    factoryCore.replaceCreators(clazz, mockCreator, beanCreator);
  }

  /**
   * Switches every registered factory back to its non-mock state, looking each one up again by its
   * bean type.
   */
  public void resetMocks() {
    factoryCore.getFactories().stream()
        .map(MockBeanFactory::getBeanType)
        .forEach(this::deactivateMock);
  }

  /**
   * For a mocked name, the list comes from the mock factory, which doCreateBean fills the first
   * time the real bean is built.
   */
  @Override
  public String[] getDependenciesForBean(String beanName) {
    if (factoryCore.hasBeanFactory(beanName)) {
      return factoryCore.getBeanFactory(beanName).getBeanDependencies();
    } else {
      return super.getDependenciesForBean(beanName);
    }
  }

  /**
   * Looks the factory up by name when one is given and by type otherwise. Unknown or already
   * active factories are left alone. A factory that was serving a singleton has its cached
   * instance destroyed and then requested again right away, so createBean rebuilds it through the
   * core in its new, active state.
   */
  public void activateMock(String beanName, Class<?> clazz) {
    final MockBeanFactory fact =
        beanName != null ? factoryCore.getBeanFactory(beanName) : factoryCore.getBeanFactory(clazz);
    if (fact != null && !fact.isActive()) {
      boolean wasSingleton = fact.isCurrentlySingleton();
      fact.activate();
      if (wasSingleton) {
        destroySingleton(fact.getBeanName());
        getBean(fact.getBeanName());
      }
    }
  }

  /**
   * Mirror of activateMock, looked up by type only: an active factory is switched off and its
   * singleton rebuilt at once.
   */
  public void deactivateMock(Class<?> clazz) {
    final MockBeanFactory fact = factoryCore.getBeanFactory(clazz);
    if (fact != null && fact.isActive()) {
      boolean wasSingleton = fact.isCurrentlySingleton();
      fact.deactivate();
      if (wasSingleton) {
        destroySingleton(fact.getBeanName());
        getBean(fact.getBeanName());
      }
    }
  }

  public MockBeanFactory getMockBeanFactory(Class<?> clazz) {
    return factoryCore.getBeanFactory(clazz);
  }

  public MockBeanFactory getMockBeanFactory(String beanName) {
    return factoryCore.getBeanFactory(beanName);
  }

  private boolean isConfigClass(BeanDefinition beanDefinition) {
    try {
      if (!(beanDefinition instanceof AnnotatedBeanDefinition)) {
        return false;
      }
      final AnnotatedBeanDefinition annotatedBeanDefinition = (AnnotatedBeanDefinition) beanDefinition;
      boolean beanClassIsConfiguration =
          annotatedBeanDefinition.getMetadata().hasAnnotation(Configuration.class.getName())
              || annotatedBeanDefinition.getMetadata().hasMetaAnnotation(Configuration.class.getName());
      boolean isFactoryMethod = annotatedBeanDefinition.getFactoryMethodMetadata() != null;
      if (!beanClassIsConfiguration || isFactoryMethod) {
        return false;
      }
      return true;
    } catch (LinkageError e) {
      LinkageErrorLog.log("LazyBeanFactory", "isConfigClass", e);
      return false; // We can't prove that this is a config class so assume it isn't!
    }
  }

  /**
   * Matched by simple class name; a resolver with one of these names is ignored, and the current
   * resolver stays in place.
   */
  private LinkedHashSet<String> dangerousResolvers = new LinkedHashSet<>(
      Collections.singletonList("LazyRepositoryInjectionPointResolver")
  );

  @Override
  public void setAutowireCandidateResolver(AutowireCandidateResolver autowireCandidateResolver) {
    if (!(dangerousResolvers.contains(autowireCandidateResolver.getClass().getSimpleName()))) {
      super.setAutowireCandidateResolver(autowireCandidateResolver);
    }
  }

  /**
   * Bean names that are dropped entirely; they are never registered.
   */
  private LinkedHashSet<String> dangerousBeans = new LinkedHashSet<>(
      Collections.singletonList("flywayInitializer")
  );

  /**
   * Registers the definition first, then attaches a mock factory for application beans that are
   * not configuration classes.
   */
  @Override
  public void registerBeanDefinition(String beanName, BeanDefinition beanDefinition)
      throws BeanDefinitionStoreException {
    if (dangerousBeans.contains(beanName)) {
      return;
    }
    super.registerBeanDefinition(beanName, beanDefinition);
    // Infrastructure and support beans, and configuration classes, stay registered as normal
    // Spring beans with no mock factory.
    if (beanDefinition.getRole() != BeanDefinition.ROLE_APPLICATION || isConfigClass(beanDefinition)) {
      return;
    }
    try {

      // May be null. A null type also makes getFactoryResultClass return null, so the next check
      // covers both.
      final Class<?> rawBeanType = getBeanDefinitionClass(beanDefinition);
      // Process any factory beans this definition may create.
      final Class<?> actualBeanType = getFactoryResultClass(beanName, rawBeanType, beanDefinition);
      if (actualBeanType != null && beanDefinition instanceof AbstractBeanDefinition) {
        MockBeanFactory mockFactory = new MockBeanFactory();
        mockFactory.setBeanName(beanName);
        mockFactory.setBeanType(actualBeanType);
        // Types that cannot be mocked still get a factory, but without a mock creator.
        if (MockUtils.isMockable(actualBeanType)) {
          mockFactory.setMockCreator(new MockBeanCreatorImpl(actualBeanType));
        }
        // When a factory bean or factory method produces a different type and that type is not a
        // Spring Data repository, the definition is replaced by a plain class definition of the
        // produced type and the mock is activated at once. This way the real factory is never run.
        // Otherwise the factory keeps a creator that can build the real bean from the original
        // definition.
        if (!isRepository(actualBeanType) && !rawBeanType.equals(actualBeanType)) {
          final AbstractBeanDefinition mockBeanDefinition =
              ((AbstractBeanDefinition)beanDefinition).cloneBeanDefinition();
          mockBeanDefinition.setFactoryMethodName(null);
          mockBeanDefinition.setFactoryBeanName(null);
          mockBeanDefinition.setBeanClass(actualBeanType);
          mockBeanDefinition.setBeanClassName(actualBeanType.getName());
          // A definition with this name was registered above, so overriding
          // must be enabled to replace it.
          setAllowBeanDefinitionOverriding(true);
          // Calls super directly, so the replacement skips the name filter and does not start this
          // mock setup again.
          super.registerBeanDefinition(beanName, mockBeanDefinition);
          mockFactory.activate();
        } else {
          mockFactory.setBeanCreator(new ExistingBeanCreatorImpl(beanName, beanDefinition, this));
        }
        factoryCore.addFactory(beanName, mockFactory);
      }
    } catch (LinkageError e) {
      LinkageErrorLog.log("LazyBeanFactory", "registerBeanDefinition", e);
    }
  }

  /**
   * Loads the Spring Data Repository interface through this class's loader. If that library is
   * absent, no type counts as a repository.
   */
  boolean isRepository(Class<?> actualBeanType) {
    try {
      return this.getClass().getClassLoader()
          .loadClass("org.springframework.data.repository.Repository")
          .isAssignableFrom(actualBeanType);
    } catch (ClassNotFoundException exception) {
      return false;
    }
  }

  /**
   * Public entry to Spring's merge with no containing definition, so bd is treated as a top-level
   * bean.
   */
  public RootBeanDefinition getMergedBeanDefinition(String beanName, BeanDefinition bd)
      throws BeanDefinitionStoreException {
    return super.getMergedBeanDefinition(beanName , bd, null);
  }
  /**
   * Names with a mock factory bypass Spring's creation completely, and the core's creators decide
   * between the mock and the real bean.
   */
  @Override
  public Object createBean(String beanName, RootBeanDefinition mbd, @Nullable Object[] args)
      throws BeanCreationException {
    if (factoryCore.hasBeanFactory(beanName)) {
      return factoryCore.getMockOrBean(beanName);
    } else {
      return createBeanLikeSpring(beanName, mbd, args);
    }
  }

  /**
   * This invokes super.createBean() as normal, logging details of any bean creation failure.
   */
  public Object createBeanLikeSpring(String beanName, RootBeanDefinition mbd, @Nullable Object[] args)
      throws BeanCreationException {
    try {
      return super.createBean(beanName, mbd, args);
    } catch (BeanCreationException ex) {
      logger.warn("Failed to create bean while loading Spring configuration. Bean name: " + ex.getBeanName());
      logger.warn("Bean creation error message: " + ex.getMessage());
      if (ex.getResourceDescription() != null) {
        logger.warn("Description of missing resource: " + ex.getResourceDescription());
      }
      // The JDK reports an annotation that references a class missing at runtime as an
      // ArrayStoreException holding a TypeNotPresentExceptionProxy. That case is turned into
      // MissingDependencyException, and every other failure is rethrown unchanged.
      if (ex.getCause() != null
          && ex.getCause().toString().contains("ArrayStoreException")
          && ex.getCause().toString().contains("TypeNotPresentExceptionProxy")) {
        throw new MissingDependencyException("A (possibly transitive) dependency is not available on the classpath. "
            + "If all direct dependencies are present, transitive dependencies may be needed. "
            + "A typical example would be javax packages such as javax.cache. "
            + "Please see https://docs.testgen.example for a list of possible candidates. "
            + "Check the TestGen log for further details.");
      }
      throw ex;
    }
  }

  /**
   * Try-with-resources helper that sets the thread context class loader and restores the previous
   * one on close. When the requested loader is already current, nothing is changed or restored, so
   * nested uses leave the outer setting intact.
   */
  private static class ThreadClassLoaderReplacer implements AutoCloseable {
    private ClassLoader originalLoader;
    private boolean replaced;

    public ThreadClassLoaderReplacer(@Nullable ClassLoader replacingLoader) {
      final ClassLoader potentialLoader = Thread.currentThread().getContextClassLoader();
      if (potentialLoader != replacingLoader) {
        originalLoader = potentialLoader;
        replaced = true;
        Thread.currentThread().setContextClassLoader(replacingLoader);
      }
    }

    @Override
    public void close() {
      // A null original loader is restored as well.
      if (replaced) {
        Thread.currentThread().setContextClassLoader(originalLoader);
      }
    }
  }

  @Override
  protected <T> T doGetBean(
      String name, @Nullable Class<T> requiredType, @Nullable Object[] args, boolean typeCheckOnly)
      throws BeansException {
    // Bean lookups, including nested dependency lookups, resolve classes through the bean class
    // loader while they run.
    try (ThreadClassLoaderReplacer ignored = new ThreadClassLoaderReplacer(getBeanClassLoader())) {
      return super.doGetBean(name, requiredType, args, typeCheckOnly);
    }
  }

  /**
   * Gets Null bean for the config classloader.
   */
  public static Object getNullBean() {
    try {
      final Class<?> nullBeanClass =
          LazyBeanFactory.class.getClassLoader().loadClass("org.springframework.beans.factory.support.NullBean");
      final Constructor<?> defaultConstructor = nullBeanClass.getDeclaredConstructor();
      defaultConstructor.setAccessible(true);
      return defaultConstructor.newInstance();
    } catch (
        ClassNotFoundException
            | NoSuchMethodException
            | IllegalAccessException
            | InvocationTargetException
            | InstantiationException e) {
      return null;
    }
  }

  /**
   * Runs Spring's creation under the bean class loader, then sets placeholder configurers to
   * ignore unresolvable placeholders, so that missing properties do not break later beans. Records
   * the dependency list for mocked names. If creation throws, the bean's type is taken from the
   * mock factory, then the resolvable type, then the target type, and a stub of that type is
   * returned. When no type is found or the stub fails, the result is a NullBean or null.
   */
  @Override
  protected Object doCreateBean(String beanName, RootBeanDefinition mbd, Object[] args) throws BeanCreationException {
    try {
      try (ThreadClassLoaderReplacer ignored = new ThreadClassLoaderReplacer(getBeanClassLoader())) {
        Object bean = super.doCreateBean(beanName, mbd, args);
        try {
          if (bean instanceof PlaceholderConfigurerSupport) {
            ((PlaceholderConfigurerSupport) bean).setIgnoreUnresolvablePlaceholders(true);
          }
        } catch (LinkageError x) {
          LinkageErrorLog.log("LazyBeanFactory", "doCreateBean", x);
        }

        if (factoryCore.hasBeanFactory(beanName)) {
          // The supplier is run only when no dependencies are stored yet, so the list from the
          // first successful creation is kept.
          factoryCore.getBeanFactory(beanName)
              .setDependenciesIfAbsent(() -> super.getDependenciesForBean(beanName));
        }
        return bean;
      }
    } catch (Exception ex) {
      Class<?> beanType = null;
      if (factoryCore.hasBeanFactory(beanName)) {
        beanType = factoryCore.getBeanFactory(beanName).getBeanType();
      }
      try {
        if (beanType == null) {
          final ResolvableType resolvedType = mbd.getResolvableType();
          // NONE marks a definition with no resolvable type, so getRawClass is skipped for it.
          if (!resolvedType.equals(ResolvableType.NONE)) {
            beanType = resolvedType.getRawClass();
          }
        }
      } catch (Exception | LinkageError e) {
        // Ignore
      }
      try {
        if (beanType == null) {
          beanType = mbd.getTargetType();
        }
      } catch (Exception | LinkageError e) {
        // Ignore
      }
      if (beanType != null) {
        try {
          return MockUtils.createStub(beanType);
        } catch (Exception mockBuildException) {
          logger.trace("Attempt to build mock for failed bean has also failed.", mockBuildException);
        }
      } else {
        logger.trace("Unable to work out type of bean ["
            + beanName
            + "] to build a mock from after it threw an exception during creation.");
      }
      return getNullBean();
    }
  }
}
