package com.zalviren.fuzztest.shared.proxy.mockito;

/**
 * The static methods of a class, mocked on the current thread until closed.
 *
 * @param <T> type of the mocked class
 */
public interface IMockedStatic<T> {
  Class<T> getMockedClass();

  <S> IOngoingStubbing<S> when(Verification mockedMethodReference) throws MockStaticException;

  void close();

  /**
   * Calls the static method to stub.
   */
  interface Verification {
    void apply() throws Throwable;
  }
}
