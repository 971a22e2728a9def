/*
 * Gathers the Mockito operations a host calls through one interface: creating mocks, static mocks
 * and spies, stubbing, argument matchers, verification and reset, plus hooks that attach a
 * MockInvocationRecorder to mocks.
 */
package com.zalviren.fuzztest.shared.proxy.mockito;

import com.zalviren.fuzztest.shared.proxy.spring.MockInvocationRecorder;

import java.util.function.Consumer;

/**
 * Mockito as the host sees it: mocks, spies, stubbing, matchers and verification.
 */
public interface MockitoProxy {
  boolean isInlineMockMakerLoaded();

  <T> T stub(Class<T> clazz);

  <T> IMockedStatic<T> staticStub(Class<T> clazz) throws MockStaticException;

  <T> T spy(T object);

  <T> T spy(Class<T> clazz);

  <T> IOngoingStubbing<T> when(T mockedMethodReference);

  <T> T verify(T mock, int numExpectedInvocations);

  /**
   * The do-family methods return an IStubber whose when(mock) picks the call to stub; this is the
   * form usable for void methods.
   */
  IStubber doThrow(Throwable... exceptions);

  IStubber doThrow(Class<? extends Throwable> exception);

  IStubber doCallRealMethod();

  IStubber doAnswer(IAnswer<?> answer);

  IStubber doNothing();

  IStubber doReturn(Object ret);

  IStubber doReturn(Object ret, Object... moreRets);

  <T> T any();

  boolean anyCanMatchVarArgs();

  <T> T any(Class<T> type);

  boolean anyBoolean();

  byte anyByte();

  char anyChar();

  int anyInt();

  float anyFloat();

  double anyDouble();

  long anyLong();

  short anyShort();

  <T> T isA(Class<T> type);

  <T> T eq(T value);

  <T> T or(T first, T second);

  <T> T isNull();

  void reset(Object mock);

  MockInvocationRecorder getMockInvocationRecorder();

  boolean isMockitoAssertionError(Class<?> clazz);

  void ensureInvocationListener(Object mockedObject, MockInvocationRecorder mockInvocationRecorder);

  boolean isMock(Object object) throws IllegalStateException;

  void initMocks(Object testClass) throws IllegalArgumentException;

  /**
   * Construction mocking stays active until the returned MockedConstruction is closed.
   */
  MockedConstruction makeMockConstruction(Class<?> aClass, Consumer<Object> mockPreparator);
}
