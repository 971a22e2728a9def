package com.zalviren.fuzztest.shared.proxy.reactor;

/**
 * The sink a handle function emits into, once per element.
 */
public interface SynchronousSink<T> {
  void next(T value);

  void complete();

  void error(Throwable error);
}
