/*
 * Checks that an injector built from a user module returns the bound implementation both when
 * asked by class and when asked by a key found among its bound keys.
 */
package com.zalviren.guice.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.zalviren.fuzztest.shared.proxy.guice.GuiceInjector;
import com.zalviren.fuzztest.shared.proxy.guice.GuiceKey;

import java.util.List;

import org.junit.jupiter.api.Test;

class GuiceFactoryImplTest {
  /** Sample service of a user's project. */
  public interface Greeter {
    String greet();
  }

  /** Its implementation. */
  public static class PoliteGreeter implements Greeter {
    @Override
    public String greet() {
      return "good day";
    }
  }

  /** Sample module binding the service. */
  static class Module extends AbstractModule {
    /**
     * Binding the interface to PoliteGreeter is what both lookups below rely on.
     */
    @Override
    protected void configure() {
      bind(Greeter.class).to(PoliteGreeter.class);
    }
  }

  @Test
  void injectorGivesInstancesByClassAndByBoundKey() {
    GuiceInjector injector = new GuiceFactoryImpl().makeInjector(List.of(new Module()));
    assertEquals("good day", injector.getInstance(Greeter.class).greet());
    // The key is picked from the bound keys by its type identifier being Greeter, then used to
    // fetch the instance.
    GuiceKey<?> key = injector.getBoundKeys().stream()
        .filter(k -> k.getTypeIdentifier() == Greeter.class).findFirst().get();
    assertTrue(injector.getInstance(key) instanceof PoliteGreeter);
  }
}
