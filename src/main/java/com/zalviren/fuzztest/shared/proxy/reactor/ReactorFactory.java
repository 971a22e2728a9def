/*
 * Wraps objects as Mono or Flux, and may return null. It also supplies Schedulers and converts
 * results to ExchangeResult views.
 */
package com.zalviren.fuzztest.shared.proxy.reactor;

import javax.annotation.Nullable;

public interface ReactorFactory {
  @Nullable
  Mono<?> makeMono(Object javaProxy);

  @Nullable
  Flux<?> makeFlux(Object javaProxy);

  Schedulers getSchedulers();

  @Nullable
  ExchangeResult makeExchangeResult(Object result);

  /**
   * Unlike makeExchangeResult, this reads an ExchangeResult held in a field of the given object;
   * null means none was found.
   */
  @Nullable
  ExchangeResult getExchangeResultField(Object object);
}
