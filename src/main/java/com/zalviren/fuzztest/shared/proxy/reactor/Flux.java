package com.zalviren.fuzztest.shared.proxy.reactor;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * A publisher of any number of values.
 */
public interface Flux<T> {
  Mono<Long> count();

  Iterable<T> toIterable(int batchSize);

  <R> Flux<R> handle(BiConsumer<? super T, SynchronousSink<R>> handler);

  Mono<List<T>> collectList();
}
