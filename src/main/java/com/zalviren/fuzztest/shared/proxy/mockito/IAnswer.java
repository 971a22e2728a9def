package com.zalviren.fuzztest.shared.proxy.mockito;

/**
 * Gives the result of a stubbed call.
 *
 * @param <T> type of the result
 */
public interface IAnswer<T> {
  T answer(IInvocationOnMock invocation) throws Throwable;
}
