/*
 * Tests LazyBeanFactory, a bean factory that can swap a bean for a Mockito mock on demand, gives
 * the same MockBeanFactory for a bean whether asked by type or by name, and serves a mock for a
 * bean that fails to build. Each test gets a fresh context registered from Config plus a product
 * factory bean, refreshed before the test and closed after it. Mocks are switched on with
 * activateMock by name or type and off with deactivateMock or resetMocks, and creators can be
 * replaced before activation.
 */
package com.zalviren.spring.isolation.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.fuzztest.shared.proxy.MockBeanCreator;
import com.zalviren.spring.isolation.framework.mocks.MockBeanFactory;

import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.AnnotatedBeanDefinitionReader;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericApplicationContext;

class LazyBeanFactoryTest {
  /** Sample service of a user's project. */
  public static class Service {
    public String name() {
      return "real";
    }
  }

  /** Depends on the service. */
  public static class Client {
    final Service service;

    public Client(Service service) {
      this.service = service;
    }
  }

  /** A bean whose creation fails. */
  public static class Failing {
  }

  /** The product of {@link ProductFactory}. */
  public static class Product {
  }

  /** A factory bean whose product type is given as its constructor argument. */
  public static class ProductFactory implements FactoryBean<Object> {
    /**
     * getObjectType gives no type, so the product type can only come from the constructor argument
     * registered in refresh.
     */
    public ProductFactory(Class<?> productType) {
    }

    @Override
    public Object getObject() {
      return new Product();
    }

    @Override
    public Class<?> getObjectType() {
      return null;
    }
  }

  /** Sample configuration of a user's project. */
  @Configuration
  static class Config {
    @Bean
    Service service() {
      return new Service();
    }

    @Bean
    Client client(Service service) {
      return new Client(service);
    }

    @Bean
    Failing failing() {
      // Throws on creation; the factory is expected to hand out a mock of Failing instead.
      throw new IllegalStateException("cannot build");
    }

    /**
     * The factory is expected to skip a bean with this name, so the context does not contain it.
     */
    @Bean
    Service flywayInitializer() {
      return new Service();
    }
  }

  private LazyBeanFactory factory;
  private GenericApplicationContext context;

  @BeforeEach
  void refresh() {
    // A new factory and context for each test keep activated mocks from carrying over between
    // tests.
    factory = new LazyBeanFactory();
    context = new GenericApplicationContext(factory);
    new AnnotatedBeanDefinitionReader(context).register(Config.class);
    RootBeanDefinition productFactory = new RootBeanDefinition(ProductFactory.class);
    // The product type is given as constructor argument 0, which is where the factory is expected
    // to read it from.
    productFactory.getConstructorArgumentValues().addIndexedArgumentValue(0, Product.class);
    context.registerBeanDefinition("product", productFactory);
    context.refresh();
  }

  @AfterEach
  void close() {
    context.close();
  }

  @Test
  void mocksReplaceBeansWhenActivated() {
    MockBeanFactory serviceFactory = factory.getMockBeanFactory(Service.class);
    assertSame(serviceFactory, factory.getMockBeanFactory("service"));
    assertEquals("real", context.getBean("service", Service.class).name());
    // A null name with a type activates the mock by type, so the next getBean returns a Mockito
    // mock whose name() gives null.
    factory.activateMock(null, Service.class);
    Service mocked = context.getBean("service", Service.class);
    assertTrue(Mockito.mockingDetails(mocked).isMock());
    assertNull(mocked.name());
    factory.deactivateMock(Service.class);
    assertEquals("real", context.getBean("service", Service.class).name());
    // Activation by name alone; resetMocks then turns it off again, as the inactive flag and the
    // real name() show.
    factory.activateMock("service", null);
    factory.resetMocks();
    assertFalse(serviceFactory.isActive());
    assertEquals("real", context.getBean("service", Service.class).name());
  }

  @Test
  void replacedCreatorsAreUsed() {
    Service custom = new Service();
    // The replaced singleton creator is used once the mock is active, so getBean returns the very
    // instance it creates.
    factory.replaceCreators(Service.class, Optional.of(new MockBeanCreator() {
      @Override
      public Object create() {
        return custom;
      }

      @Override
      public boolean isSingleton() {
        return true;
      }
    }), Optional.empty());
    factory.activateMock(null, Service.class);
    assertSame(custom, context.getBean("service"));
  }

  @Test
  void failingBeansBecomeStubsAndDangerousBeansAreSkipped() {
    Object failing = context.getBean("failing");
    assertTrue(failing instanceof Failing);
    assertTrue(Mockito.mockingDetails(failing).isMock());
    assertFalse(context.containsBean("flywayInitializer"));
  }

  @Test
  void factoryBeanProductTypeComesFromConstructorArgument() {
    MockBeanFactory productFactory = factory.getMockBeanFactory("product");
    assertEquals(Product.class, productFactory.getBeanType());
    // The product bean is expected to be active without any activateMock call, so getBean already
    // returns a mock.
    assertTrue(productFactory.isActive());
    assertTrue(Mockito.mockingDetails(context.getBean("product")).isMock());
  }

  @Test
  void mockedBeansReportRecordedDependencies() {
    // Building Client with the real Service records that dependency before the client is mocked.
    assertSame(context.getBean(Service.class), context.getBean(Client.class).service);
    factory.activateMock("client", null);
    assertTrue(Mockito.mockingDetails(context.getBean("client")).isMock());
    // The mocked client still reports service among its recorded dependencies.
    assertTrue(Arrays.asList(factory.getDependenciesForBean("client")).contains("service"));
  }
}
