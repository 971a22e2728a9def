package com.zalviren.fuzztest.shared.proxy.mockito;

/**
 * A stubber, as after Mockito's {@code doReturn}, {@code doThrow} and the like.
 */
public interface IStubber {
  IStubber doThrow(Throwable... exceptions);

  IStubber doThrow(Class<? extends Throwable> exception);

  IStubber doCallRealMethod();

  IStubber doAnswer(IAnswer<?> answer);

  IStubber doNothing();

  IStubber doReturn(Object ret);

  IStubber doReturn(Object ret, Object... moreRets);

  <T> T when(T mock);
}
