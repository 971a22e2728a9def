/*
 * Wraps a Mockito invocation behind the shared IInvocationOnMock interface. Each getter and the
 * real-method call are forwarded unchanged to the wrapped invocation.
 */
package com.zalviren.mockito.isolation;

import com.zalviren.fuzztest.shared.proxy.mockito.IInvocationOnMock;

import java.lang.reflect.Method;

import org.mockito.invocation.InvocationOnMock;

/**
 * Isolated version of {@link InvocationOnMock}.
 */
public class IInvocationOnMockImpl implements IInvocationOnMock {
  private final InvocationOnMock invocation;

  /**
   * Package-private, so only code in this package can wrap an invocation.
   */
  IInvocationOnMockImpl(InvocationOnMock invocation) {
    this.invocation = invocation;
  }

  @Override
  public Object getMock() {
    return invocation.getMock();
  }

  @Override
  public Method getMethod() {
    return invocation.getMethod();
  }

  @Override
  public Object[] getArguments() {
    return invocation.getArguments();
  }

  @Override
  public Object callRealMethod() throws Throwable {
    // Any throwable from the real method reaches the caller as it is.
    return invocation.callRealMethod();
  }
}
