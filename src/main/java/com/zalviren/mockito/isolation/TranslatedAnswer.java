package com.zalviren.mockito.isolation;

import com.zalviren.fuzztest.shared.proxy.mockito.IAnswer;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * An {@link Answer} that delegates to an {@link IAnswer}, passing the invocation wrapped in an
 * {@code IInvocationOnMockImpl}.
 */
public class TranslatedAnswer<T> implements Answer<T> {
  private final IAnswer<T> answer;

  TranslatedAnswer(IAnswer<T> answer) {
    this.answer = answer;
  }

  @Override
  public T answer(InvocationOnMock invocation) throws Throwable {
    // Each invocation is wrapped afresh; anything the IAnswer throws propagates to Mockito
    // unchanged.
    return answer.answer(new IInvocationOnMockImpl(invocation));
  }
}
