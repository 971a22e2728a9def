/*
 * Wraps a Guice Key so it can cross the GuiceKey interface, exposing only its Java Type; getKey is
 * package-private, so only code in this package can unwrap it.
 */
package com.zalviren.guice.isolation;

import com.zalviren.fuzztest.shared.proxy.guice.GuiceKey;
import com.google.inject.Key;

import java.lang.reflect.Type;

public class GuiceKeyImpl<T> implements GuiceKey<T> {

  private final Key<T> key;

  public GuiceKeyImpl(Key<T> key) {
    this.key = key;
  }

  public static <U> GuiceKeyImpl<U> ofKey(Key<U> key) {
    return new GuiceKeyImpl<>(key);
  }

  @Override
  public Type getTypeIdentifier() {
    // For a generic key such as List<String>, this returns the parameterized type, not the raw
    // class.
    return this.key.getTypeLiteral().getType();
  }

  Key<T> getKey() {
    return key;
  }
}
