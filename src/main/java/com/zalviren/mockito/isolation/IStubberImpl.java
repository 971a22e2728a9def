/*
 * Adapts Mockito's Stubber, used for doReturn and doThrow style stubbing, to the shared IStubber
 * interface. Each do... call forwards and wraps the returned stubber, and IAnswer objects pass
 * through TranslatedAnswer. when hands the mock to Mockito and returns the object on which the
 * stubbed method is then called.
 */
package com.zalviren.mockito.isolation;

import com.zalviren.fuzztest.shared.proxy.mockito.IAnswer;
import com.zalviren.fuzztest.shared.proxy.mockito.IStubber;

import org.mockito.stubbing.Stubber;

/**
 * Isolated version of {@link Stubber}.
 */
public class IStubberImpl implements IStubber {

  private final Stubber stubber;

  IStubberImpl(Stubber stubber) {
    this.stubber = stubber;
  }

  /**
   * Keeps one wrapper when Mockito returns the same stubber, so a chain like
   * doReturn(1).doThrow(e) creates no extra objects.
   */
  private IStubber wrap(Stubber chain) {
    if (chain == this.stubber) {
      return this;
    }
    return new IStubberImpl(chain);
  }

  @Override
  public IStubber doThrow(final Throwable... exceptions) {
    return wrap(stubber.doThrow(exceptions));
  }

  @Override
  public IStubber doThrow(final Class<? extends Throwable> exception) {
    return wrap(stubber.doThrow(exception));
  }

  @Override
  public IStubber doCallRealMethod() {
    return wrap(stubber.doCallRealMethod());
  }

  @Override
  public IStubber doAnswer(final IAnswer<?> answer) {
    return wrap(stubber.doAnswer(new TranslatedAnswer<>(answer)));
  }

  @Override
  public IStubber doNothing() {
    return wrap(stubber.doNothing());
  }

  @Override
  public IStubber doReturn(final Object ret) {
    return wrap(stubber.doReturn(ret));
  }

  @Override
  public IStubber doReturn(final Object ret, final Object... moreRets) {
    return wrap(stubber.doReturn(ret, moreRets));
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T when(final T mock) {
    return stubber.when(mock);
  }
}
