/*
 * Tests how SpringFactoriesImpl builds Spring test application contexts from @ContextConfiguration
 * classes and how their failures come back as the project's own exceptions. GoodTest points at a
 * working configuration; MissingTest, ExplodingTest and PropertyTest each point at one failure: an
 * unmet dependency, a throwing constructor and an unresolved property. makeTestContext is expected
 * to reuse the context for the same test class, while makeCleanTestContext builds a new one.
 */
package com.zalviren.spring.isolation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.fuzztest.shared.proxy.BeanInstantiationException;
import com.zalviren.fuzztest.shared.proxy.MissingBeanException;
import com.zalviren.fuzztest.shared.proxy.PropertyResolveException;
import com.zalviren.fuzztest.shared.proxy.spring.ApplicationContext;
import com.zalviren.fuzztest.shared.proxy.spring.SpringFactories;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.ResolvableType;
import org.springframework.test.context.ContextConfiguration;

class SpringFactoriesImplContextTest {
  /** A bean made with a constructor argument. */
  public static class Greeting {
    final String text;

    public Greeting(String text) {
      this.text = text;
    }
  }

  /** Sample configuration of a user's project. */
  @Configuration
  static class Config {
    /**
     * Two Supplier beans make a lookup by the raw Supplier type ambiguous, while the full generic
     * type picks out one.
     */
    @Bean
    Supplier<String> stringSupplier() {
      return () -> "s";
    }

    @Bean
    Supplier<Integer> intSupplier() {
      return () -> 1;
    }

    /**
     * Prototype scope lets getBean pass explicit arguments that replace the String bean this
     * method would otherwise receive.
     */
    @Bean
    @Scope("prototype")
    Greeting greeting(String text) {
      return new Greeting(text);
    }

    /**
     * The only String bean, injected into greeting when getBean is called without arguments.
     */
    @Bean
    String text() {
      return "plain";
    }
  }

  /** A type no bean provides. */
  public static class Absent {
  }

  /** Sample configuration with a missing dependency. */
  @Configuration
  static class MissingConfig {
    /**
     * Absent is never registered, so this bean cannot be built and the context fails for a missing
     * dependency.
     */
    @Bean
    Greeting needsAbsent(Absent absent) {
      return new Greeting("never");
    }
  }

  /** A bean whose constructor throws. */
  public static class Exploding {
    public Exploding() {
      throw new IllegalStateException("boom");
    }
  }

  /** A bean that needs a property nobody sets: the placeholder stays and is no int. */
  public static class NeedsProperty {
    public NeedsProperty(@Value("${absent.port}") int port) {
    }
  }

  @ContextConfiguration(classes = Config.class)
  static class GoodTest {
  }

  @ContextConfiguration(classes = MissingConfig.class)
  static class MissingTest {
  }

  @ContextConfiguration(classes = Exploding.class)
  static class ExplodingTest {
  }

  @ContextConfiguration(classes = NeedsProperty.class)
  static class PropertyTest {
  }

  private final SpringFactories factories = new SpringFactoriesImpl();

  @Test
  void contextHandsOutBeansAndNames() throws Exception {
    ApplicationContext context = factories.makeTestContext(GoodTest.class);
    assertEquals("plain", context.getBean(String.class));
    assertEquals("s", context.getBean("stringSupplier", Supplier.class).get());
    // The argument "arg" goes to the factory method in place of the text bean.
    assertEquals("arg", ((Greeting) context.getBean("greeting", "arg")).text);
    assertEquals("plain", ((Greeting) context.getBean("greeting")).text);
    // Only intSupplier matches Supplier<Integer>, so the generic type narrows the names to one.
    assertArrayEquals(new String[] {"intSupplier"}, context.getBeanNamesForType(
        ResolvableType.forClassWithGenerics(Supplier.class, Integer.class).getType()));
    assertThrows(ApplicationContext.NoSuchBeanDefinitionException.class,
        () -> context.getBean(Absent.class));
    assertThrows(ApplicationContext.NoUniqueBeanDefinitionException.class,
        () -> context.getBean(Supplier.class));
  }

  @Test
  void cleanContextIsFresh() throws Exception {
    Object cached = factories.makeTestContext(GoodTest.class).getWrappedApplicationContext();
    // The same test class yields the same wrapped context, so the first context is reused.
    assertSame(cached, factories.makeTestContext(GoodTest.class).getWrappedApplicationContext());
    assertNotSame(cached,
        factories.makeCleanTestContext(GoodTest.class).getWrappedApplicationContext());
  }

  @Test
  void contextFailuresAreTranslated() {
    MissingBeanException missing =
        assertThrows(MissingBeanException.class, () -> factories.makeTestContext(MissingTest.class));
    // The reported missing beans are expected to name the Absent type.
    assertTrue(missing.getMissingBeans().toString().contains(Absent.class.getName()));

    BeanInstantiationException exploding = assertThrows(BeanInstantiationException.class,
        () -> factories.makeTestContext(ExplodingTest.class));
    assertEquals(Exploding.class, exploding.getBeanClass());

    PropertyResolveException property = assertThrows(PropertyResolveException.class,
        () -> factories.makeTestContext(PropertyTest.class));
    // The failing parameter is reported, and its constructor belongs to NeedsProperty.
    assertEquals(NeedsProperty.class,
        property.getParameter().getDeclaringExecutable().getDeclaringClass());
  }
}
