/*
 * Wraps a Mockito MockedStatic for one class behind the shared IMockedStatic interface. when turns
 * a shared verification into Mockito's, starts stubbing and returns an IOngoingStubbingImpl.
 * Mockito errors become MockStaticException naming the mocked class, and close ends the static
 * mocking.
 */
package com.zalviren.mockito.isolation;

import com.zalviren.fuzztest.shared.proxy.mockito.IMockedStatic;
import com.zalviren.fuzztest.shared.proxy.mockito.IOngoingStubbing;
import com.zalviren.fuzztest.shared.proxy.mockito.MockStaticException;

import org.mockito.MockedStatic;
import org.mockito.exceptions.base.MockitoException;

/**
 * The real implementation of {@link IMockedStatic} interface
 *
 * @param <T> type of the mocked class
 */
public class IMockedStaticImpl<T> implements IMockedStatic<T> {

  private final Class<T> mockedClass;
  private final MockedStatic<T> mockedStatic;

  public IMockedStaticImpl(final Class<T> mockedClass, final MockedStatic<T> mockedStatic) {
    this.mockedClass = mockedClass;
    this.mockedStatic = mockedStatic;
  }

  @Override
  public Class<T> getMockedClass() {
    return this.mockedClass;
  }

  @Override
  public <S> IOngoingStubbing<S> when(final Verification mockedMethodReference)
      throws MockStaticException {
    // The lambda defers the call, so Mockito itself invokes the static method reference while it
    // records the stub.
    final MockedStatic.Verification mockitoVerification =
        () -> mockedMethodReference.apply();
    try {
      return new IOngoingStubbingImpl<>(this.mockedStatic.when(mockitoVerification));
    } catch (final MockitoException mockitoException) {
      throw new MockStaticException(mockedClass.getName(), mockitoException);
    }
  }

  @Override
  public void close() {
    this.mockedStatic.close();
  }
}
