/*
 * Turns untyped objects into the shared Reactor and WebTestClient wrappers, each make method
 * checking the runtime type and returning null for anything else, null included.
 * getExchangeResultField reaches the exchange behind a WebTestClient response spec by calling
 * expectStatus, reading the private exchangeResult field of the returned StatusAssertions, and
 * passing that value through makeExchangeResult.
 */
package com.zalviren.reactor.isolation;

import com.zalviren.fuzztest.shared.proxy.reactor.ExchangeResult;
import com.zalviren.fuzztest.shared.proxy.reactor.Flux;
import com.zalviren.fuzztest.shared.proxy.reactor.Mono;
import com.zalviren.fuzztest.shared.proxy.reactor.ReactorFactory;
import com.zalviren.fuzztest.shared.proxy.reactor.Schedulers;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import org.springframework.test.web.reactive.server.StatusAssertions;
import org.springframework.test.web.reactive.server.WebTestClient;

public class ReactorFactoryImpl implements ReactorFactory {
    @Nullable
    @Override
    public Mono<?> makeMono(Object obj) {
        if (!(obj instanceof reactor.core.publisher.Mono)) {
            return null;
        }
        // Raw cast because the element type is unknown at runtime; callers receive Mono<?>.
        return new MonoImpl<>((reactor.core.publisher.Mono) obj);
    }

    @Nullable
    @Override
    public Flux<?> makeFlux(Object obj) {
        if (!(obj instanceof reactor.core.publisher.Flux)) {
            return null;
        }
        return new FluxImpl<>((reactor.core.publisher.Flux) obj);
    }

    @Override
    public Schedulers getSchedulers() {
        // A fresh SchedulersImpl holds no state and forwards every call to Reactor's static
        // Schedulers.
        return new SchedulersImpl();
    }

    @Override
    @Nullable
    public ExchangeResult makeExchangeResult(Object o)  {
        if (!(o instanceof org.springframework.test.web.reactive.server.ExchangeResult)) {
            return null;
        }
        return new ExchangeResultImpl(
                (org.springframework.test.web.reactive.server.ExchangeResult) o
        );
    }

    @Override
    @Nullable
    public ExchangeResult getExchangeResultField(Object o) {
        try {
            if (!(o instanceof WebTestClient.ResponseSpec)) {
                return null;
            }
            StatusAssertions statusAssertions =
                    ((WebTestClient.ResponseSpec) o).expectStatus();
            Field field = StatusAssertions.class.getDeclaredField("exchangeResult");
            field.setAccessible(true);
            return makeExchangeResult(field.get(statusAssertions));
        } catch (NoSuchFieldException | IllegalAccessException | NoClassDefFoundError e) {
            return null;
        }
    }
}
