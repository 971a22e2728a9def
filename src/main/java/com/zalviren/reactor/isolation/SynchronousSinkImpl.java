/*
 * Forwards next, complete and error calls from the shared SynchronousSink interface to the wrapped
 * Reactor sink, one call each, so Reactor's own signalling rules still apply.
 */
package com.zalviren.reactor.isolation;

import com.zalviren.fuzztest.shared.proxy.reactor.SynchronousSink;

/**
 * Adapts a Reactor SynchronousSink to the shared SynchronousSink interface.
 */
public class SynchronousSinkImpl<T> implements SynchronousSink<T> {
    private final reactor.core.publisher.SynchronousSink<T> delegate;

    /**
     * Package-private, so instances are made only within this package.
     */
    SynchronousSinkImpl(reactor.core.publisher.SynchronousSink<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void next(T value) {
        delegate.next(value);
    }

    @Override
    public void complete() {
        delegate.complete();
    }

    @Override
    public void error(Throwable error) {
        delegate.error(error);
    }
}
