/*
 * Adapts Mockito's OngoingStubbing chain to the shared IOngoingStubbing interface. Every then...
 * method forwards to the wrapped stubbing and passes the result through wrap. Shared IAnswer
 * objects are adapted with TranslatedAnswer before Mockito sees them, and getMock returns the mock
 * being stubbed.
 */
package com.zalviren.mockito.isolation;

import com.zalviren.fuzztest.shared.proxy.mockito.IAnswer;
import com.zalviren.fuzztest.shared.proxy.mockito.IOngoingStubbing;

import org.mockito.stubbing.OngoingStubbing;

/**
 * Isolated version of {@link OngoingStubbing}.
 *
 * @param <T> type of the stubbing
 */
public class IOngoingStubbingImpl<T> implements IOngoingStubbing<T> {

  private final OngoingStubbing<T> stubbing;

  /**
   * Package-private, so only classes in this package, such as IMockedStaticImpl, create these.
   */
  IOngoingStubbingImpl(OngoingStubbing<T> stubbing) {
    this.stubbing = stubbing;
  }

  /**
   * Returns this when Mockito handed back the same stubbing, else a new wrapper, so a chain such
   * as thenReturn(1).thenThrow(e) keeps adding to whichever stubbing Mockito returned.
   */
  private final IOngoingStubbing<T> wrap(final OngoingStubbing<T> toBeWrapped) {
    if (toBeWrapped == this.stubbing) {
      return this;
    }
    return new IOngoingStubbingImpl<>(toBeWrapped);
  }

  @Override
  public final IOngoingStubbing<T> thenReturn(final T value) {
    return wrap(stubbing.thenReturn(value));
  }

  @SafeVarargs
  @Override
  public final IOngoingStubbing<T> thenReturn(final T value, final T... values) {
    return wrap(stubbing.thenReturn(value, values));
  }

  @Override
  public final IOngoingStubbing<T> thenThrow(final Throwable... throwables) {
    return wrap(stubbing.thenThrow(throwables));
  }

  @Override
  public final IOngoingStubbing<T> thenThrow(Class<? extends Throwable> throwableType) {
    return wrap(stubbing.thenThrow(throwableType));
  }

  @SafeVarargs
  @Override
  public final IOngoingStubbing<T> thenThrow(Class<? extends Throwable> toBeThrown,
      Class<? extends Throwable>... nextToBeThrown) {
    return wrap(stubbing.thenThrow(toBeThrown, nextToBeThrown));
  }

  @Override
  public final IOngoingStubbing<T> thenCallRealMethod() {
    return wrap(stubbing.thenCallRealMethod());
  }

  @Override
  public final IOngoingStubbing<T> thenAnswer(IAnswer<?> answer) {
    return wrap(stubbing.thenAnswer(new TranslatedAnswer<>(answer)));
  }

  @Override
  public final IOngoingStubbing<T> then(IAnswer<?> answer) {
    return wrap(stubbing.then(new TranslatedAnswer<>(answer)));
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <M> M getMock() {
    // The caller chooses M, and a wrong choice fails with ClassCastException where the result is
    // assigned, not here.
    return (M) stubbing.getMock();
  }
}
