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

  private final OngoingStubbing<T> mock;

  /**
   * Package-private: instances come only from this package's stubbing entry points.
   */
  IOngoingStubbingImpl(OngoingStubbing<T> when) {
    this.mock = when;
  }

  /**
   * Keeps chained calls on the same wrapper when Mockito returns the same stubbing object;
   * otherwise a new wrapper follows the returned one.
   */
  private final IOngoingStubbing<T> wrap(final OngoingStubbing<T> toBeWrapped) {
    if (toBeWrapped == this.mock) {
      return this;
    }
    return new IOngoingStubbingImpl<>(toBeWrapped);
  }

  @Override
  public final IOngoingStubbing<T> thenReturn(final T value) {
    return wrap(mock.thenReturn(value));
  }

  @SafeVarargs
  @Override
  public final IOngoingStubbing<T> thenReturn(final T value, final T... values) {
    return wrap(mock.thenReturn(value, values));
  }

  @Override
  public final IOngoingStubbing<T> thenThrow(final Throwable... throwables) {
    return wrap(mock.thenThrow(throwables));
  }

  @Override
  public final IOngoingStubbing<T> thenThrow(Class<? extends Throwable> throwableType) {
    return wrap(mock.thenThrow(throwableType));
  }

  @SafeVarargs
  @Override
  public final IOngoingStubbing<T> thenThrow(Class<? extends Throwable> toBeThrown,
      Class<? extends Throwable>... nextToBeThrown) {
    return wrap(mock.thenThrow(toBeThrown, nextToBeThrown));
  }

  @Override
  public final IOngoingStubbing<T> thenCallRealMethod() {
    return wrap(mock.thenCallRealMethod());
  }

  @Override
  public final IOngoingStubbing<T> thenAnswer(IAnswer<?> answer) {
    // IAnswer is wrapped in TranslatedAnswer before reaching Mockito.
    return wrap(mock.thenAnswer(new TranslatedAnswer<>(answer)));
  }

  @Override
  public final IOngoingStubbing<T> then(IAnswer<?> answer) {
    return wrap(mock.then(new TranslatedAnswer<>(answer)));
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <M> M getMock() {
    // The caller chooses M; a wrong choice fails with ClassCastException where the result is used,
    // not here.
    return (M) mock.getMock();
  }
}
