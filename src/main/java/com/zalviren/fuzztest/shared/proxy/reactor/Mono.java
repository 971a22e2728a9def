package com.zalviren.fuzztest.shared.proxy.reactor;

import java.time.Duration;

/**
 * A publisher of at most one value.
 */
public interface Mono<T> {
  T block();

  T block(Duration timeout);
}
