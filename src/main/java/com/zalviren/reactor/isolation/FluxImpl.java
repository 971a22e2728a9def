/*
 * Wraps a Reactor Flux behind the shared Flux interface and rewraps every result: count and
 * collectList return MonoImpl, handle returns a new FluxImpl, and the sink handed to the caller's
 * handler is a SynchronousSinkImpl. toIterable is found reflectively so it links against whichever
 * parameter type the loaded Reactor declares.
 */
package com.zalviren.reactor.isolation;

import com.zalviren.fuzztest.shared.proxy.reactor.Flux;
import com.zalviren.fuzztest.shared.proxy.reactor.Mono;
import com.zalviren.fuzztest.shared.proxy.reactor.SynchronousSink;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.function.BiConsumer;

public class FluxImpl<T> implements Flux<T> {
    private reactor.core.publisher.Flux<T> delegate;

    public FluxImpl(reactor.core.publisher.Flux<T> flux) {
        this.delegate = flux;
    }

    @Override
    public Mono<Long> count() {
        return new MonoImpl<>(delegate.count());
    }

    @Override
    public Iterable<T> toIterable(int batchSize) {
        try {
            // The int overload is tried first; an exception thrown by toIterable itself arrives as
            // InvocationTargetException and is rethrown wrapped in a RuntimeException.
            return (Iterable<T>) delegate.getClass().getMethod("toIterable", int.class).invoke(delegate, batchSize);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            // Fall back to the overload taking a long
            try {
                // The widening cast keeps the value, e.g. a batch size of 256 becomes 256L.
                return (Iterable<T>) delegate.getClass().getMethod("toIterable", long.class).invoke(delegate, (long) batchSize);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    @Override
    public <R> Flux<R> handle(BiConsumer<? super T, SynchronousSink<R>> handler) {
        // A new SynchronousSinkImpl is created for each element, wrapping the sink Reactor
        // supplies for that call.
        return new FluxImpl<R>(delegate.handle((t, sink) -> {
            handler.accept(
                    t,
                    new SynchronousSinkImpl<>(sink)
            );
        }));
    }

    @Override
    public Mono<List<T>> collectList() {
        return new MonoImpl<List<T>>(delegate.collectList());
    }
}
