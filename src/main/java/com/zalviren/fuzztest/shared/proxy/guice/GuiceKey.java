/*
 * Wraps a binding key of type T and exposes only the reflected Type it identifies.
 */
package com.zalviren.fuzztest.shared.proxy.guice;

import java.lang.reflect.Type;

public interface GuiceKey<T> {
  Type getTypeIdentifier();
}
