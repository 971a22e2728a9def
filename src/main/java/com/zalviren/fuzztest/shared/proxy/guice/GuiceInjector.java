/*
 * Looks up instances by class or by GuiceKey, and lists every key bound in the injector.
 */
package com.zalviren.fuzztest.shared.proxy.guice;

import java.util.Collection;

public interface GuiceInjector {
  <T> T getInstance(final Class<T> cls);

  <T> T getInstance(final GuiceKey<T> guiceKey);

  Collection<GuiceKey<?>> getBoundKeys();
}
