package com.zalviren.fuzztest.shared.proxy.mockito;

import java.lang.reflect.Method;

/**
 * A call made on a mock.
 */
public interface IInvocationOnMock {
  Object getMock();

  Method getMethod();

  Object[] getArguments();

  Object callRealMethod() throws Throwable;
}
