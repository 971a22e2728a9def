package com.zalviren.fuzztest.shared.proxy.mockito;

/**
 * The stubbing of one call, as after Mockito's {@code when}.
 *
 * @param <T> type of the stubbed call's result
 */
@SuppressWarnings("unchecked")
public interface IOngoingStubbing<T> {
  IOngoingStubbing<T> thenReturn(T value);

  IOngoingStubbing<T> thenReturn(T value, T... values);

  IOngoingStubbing<T> thenThrow(Throwable... throwables);

  IOngoingStubbing<T> thenThrow(Class<? extends Throwable> throwableType);

  IOngoingStubbing<T> thenThrow(Class<? extends Throwable> toBeThrown,
      Class<? extends Throwable>... nextToBeThrown);

  IOngoingStubbing<T> thenCallRealMethod();

  IOngoingStubbing<T> thenAnswer(IAnswer<?> answer);

  IOngoingStubbing<T> then(IAnswer<?> answer);

  <M> M getMock();
}
