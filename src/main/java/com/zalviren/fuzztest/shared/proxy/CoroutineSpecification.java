/*
 * Callback contract: consume receives a context object and one item of type T, and reportThrowable
 * receives a failure tagged with its lifecycle phase.
 */
package com.zalviren.fuzztest.shared.proxy;

public interface CoroutineSpecification<T> {
  void consume(Object context, T object);
  void reportThrowable(Throwable throwable, CoroutineExceptionOrigin origin);
}
