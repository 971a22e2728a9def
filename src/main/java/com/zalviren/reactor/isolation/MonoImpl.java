/*
 * Wraps a Reactor Mono behind the shared Mono interface; both block variants forward directly, so
 * waiting, timeouts and errors follow Reactor's own block behaviour.
 */
package com.zalviren.reactor.isolation;

import com.zalviren.fuzztest.shared.proxy.reactor.Mono;

import java.time.Duration;

public class MonoImpl<T> implements Mono<T> {
    private reactor.core.publisher.Mono<T> delegate;

    MonoImpl(reactor.core.publisher.Mono<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T block() {
        return delegate.block();
    }

    @Override
    public T block(Duration timeout) {
        return delegate.block(timeout);
    }
}
