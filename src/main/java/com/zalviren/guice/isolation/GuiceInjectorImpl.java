/*
 * Adapts a Guice Injector to the GuiceInjector interface. Class lookups pass straight through, key
 * lookups unwrap a GuiceKeyImpl to its Guice Key, and bound keys come back wrapped as
 * GuiceKeyImpl, so a key from getBoundKeys can be handed back to getInstance.
 */
package com.zalviren.guice.isolation;

import com.zalviren.fuzztest.shared.proxy.guice.GuiceInjector;
import com.zalviren.fuzztest.shared.proxy.guice.GuiceKey;
import com.google.inject.Injector;

import java.util.Collection;
import java.util.stream.Collectors;

public class GuiceInjectorImpl implements GuiceInjector {
  private final Injector delegate;

  public GuiceInjectorImpl(Injector injector) {
    this.delegate = injector;
  }

  @Override
  public <T> T getInstance(Class<T> clazz) {
    return delegate.getInstance(clazz);
  }

  @Override
  public <T> T getInstance(GuiceKey<T> key) {
    // Only GuiceKeyImpl keys, such as those from getBoundKeys, are accepted; any other GuiceKey
    // implementation fails at the cast.
    assert key instanceof GuiceKeyImpl : "Unexpected GuiceKey implementation";
    return delegate.getInstance(((GuiceKeyImpl<T>)key).getKey());
  }

  @Override
  public Collection<GuiceKey<?>> getBoundKeys() {
    // Lists only the keys of getBindings, each wrapped in a fresh GuiceKeyImpl and collected into
    // a new list on every call.
    return delegate.getBindings()
        .keySet()
        .stream()
        .map(GuiceKeyImpl::ofKey)
        .collect(Collectors.toList());
  }
}
