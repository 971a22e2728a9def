/*
 * Tests ReactorFactoryImpl, which wraps Project Reactor Mono and Flux objects and Spring
 * WebTestClient responses in the project's own reactor types. Each factory method gets a matching
 * library object and also a foreign one, for which the test expects null. The Flux checks reuse
 * one wrapped range of 1 to 5, which is subscribed again each time it is counted, collected or
 * iterated.
 */
package com.zalviren.reactor.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalviren.fuzztest.shared.proxy.reactor.ExchangeResult;
import com.zalviren.fuzztest.shared.proxy.reactor.Flux;
import com.zalviren.fuzztest.shared.proxy.reactor.ReactorFactory;
import com.zalviren.fuzztest.shared.proxy.reactor.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.server.RequestPredicates;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;

class ReactorFactoryImplTest {
  private final ReactorFactory factory = new ReactorFactoryImpl();

  @Test
  @SuppressWarnings("unchecked")
  void wrapsMonoAndFlux() {
    assertEquals(1, factory.makeMono(reactor.core.publisher.Mono.just(1)).block());
    // block with a timeout waits out the 10 ms delay; the five-second limit only stops a hang.
    assertEquals("late", factory.makeMono(reactor.core.publisher.Mono.just("late")
        .delayElement(Duration.ofMillis(10))).block(Duration.ofSeconds(5)));
    // A value that is not a Mono gives null, and so does a Mono passed where a Flux is expected.
    assertNull(factory.makeMono("not a mono"));
    assertNull(factory.makeFlux(reactor.core.publisher.Mono.just(1)));

    Flux<Integer> flux = (Flux<Integer>) factory.makeFlux(reactor.core.publisher.Flux.range(1, 5));
    assertEquals(5L, flux.count().block());
    assertEquals(List.of(1, 2, 3, 4, 5), flux.collectList().block());
    List<Integer> iterated = new ArrayList<>();
    // toIterable with a batch size of 2 still yields all five elements in order.
    flux.toIterable(2).forEach(iterated::add);
    assertEquals(List.of(1, 2, 3, 4, 5), iterated);

    // The handler drops odd values, turns 2 into "even 2" and completes at 4, so 5 is never
    // reached and only one item comes out.
    Flux<String> handled = flux.handle((value, sink) -> {
      if (value == 4) {
        sink.complete();
      } else if (value % 2 == 0) {
        sink.next("even " + value);
      }
    });
    assertEquals(List.of("even 2"), handled.collectList().block());
    // An error signalled through the sink comes out of block as the same exception type.
    Flux<String> failing = flux.handle((value, sink) -> sink.error(new IllegalStateException("x")));
    assertThrows(IllegalStateException.class, () -> failing.collectList().block());
  }

  @Test
  void schedulersInstallAndClearTheErrorHook() throws Exception {
    Schedulers schedulers = factory.getSchedulers();
    BiConsumer<Thread, Throwable> hook = (thread, error) -> { };
    schedulers.onHandleError(hook);
    // The hook is kept as given, so the getter returns the same instance, and the reset leaves it
    // null.
    assertSame(hook, schedulers.getOnErrorHandler());
    schedulers.resetOnHandleError();
    assertNull(schedulers.getOnErrorHandler());
    schedulers.shutdownNow();
  }

  @Test
  void readsExchangeResults() {
    // The route answers GET /hi with status 201, a text/plain body and two values for X-Tag.
    WebTestClient.ResponseSpec response = WebTestClient.bindToRouterFunction(RouterFunctions.route(
            RequestPredicates.GET("/hi"), request -> ServerResponse.status(201)
                .contentType(MediaType.TEXT_PLAIN).header("X-Tag", "a", "b").bodyValue("hi")))
        .build().get().uri("/hi").exchange();
    ExchangeResult result = factory.getExchangeResultField(response);
    assertEquals(201, result.getRawStatusCode());
    assertEquals("text/plain", result.getResponseHeadersContentType());
    // The header map gives the first of the two X-Tag values, "a".
    assertEquals("a", result.getResponseHeaders().get("X-Tag"));
    // An ExchangeResult built from returnResult is expected to equal the one read from the
    // response spec.
    assertEquals(result, factory.makeExchangeResult(response.returnResult(String.class)));
    assertNull(factory.makeExchangeResult("other"));
    assertNull(factory.getExchangeResultField("other"));
  }
}
