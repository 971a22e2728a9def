/*
 * Builds a Guice injector from plain objects passed as a Collection<Object>, casting each to
 * Module. It returns the injector wrapped in GuiceInjectorImpl, so callers only ever see the
 * GuiceInjector interface.
 */
package com.zalviren.guice.isolation;

import com.zalviren.fuzztest.shared.proxy.guice.GuiceFactory;
import com.zalviren.fuzztest.shared.proxy.guice.GuiceInjector;
import com.google.inject.Guice;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implement the factory to instantiate Guice-related objects in the target JVM.
 */
public class GuiceFactoryImpl implements GuiceFactory {
  @Override
  public GuiceInjector makeInjector(Collection<Object> objs) {
    Collection<Module> modules = new ArrayList<>();
    for (Object obj : objs) {
      // This check is an assert, so it only runs with -ea; otherwise a non-Module object fails at
      // the cast below with ClassCastException.
      assert obj instanceof Module
          : "All injected Guice modules must implement the Module interface, got: "
          + obj.getClass();
      modules.add((Module) obj);
    }
    // An empty collection still yields an injector, holding only Guice's built-in bindings.
    return new GuiceInjectorImpl(Guice.createInjector(modules));
  }
}
