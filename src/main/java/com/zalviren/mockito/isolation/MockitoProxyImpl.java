/*
 * Adapts the shared MockitoProxy interface to Mockito. Mocks, static stubs and spies are created
 * while the thread's context class loader is swapped to the target type's loader; a finally block
 * restores the previous loader. Stubbing, verification and matcher calls go straight to Mockito,
 * and their results are wrapped in the adapter types IStubberImpl, IOngoingStubbingImpl and
 * TranslatedAnswer. Where Mockito's API may be shaped differently, firstThatSucceeds tries the
 * direct call first and then reflective lookups. Mockito exceptions are rethrown as
 * MockStaticException, IllegalStateException or IllegalArgumentException.
 */
package com.zalviren.mockito.isolation;

import com.zalviren.fuzztest.shared.proxy.mockito.IAnswer;
import com.zalviren.fuzztest.shared.proxy.mockito.IMockedStatic;
import com.zalviren.fuzztest.shared.proxy.mockito.IOngoingStubbing;
import com.zalviren.fuzztest.shared.proxy.mockito.IStubber;
import com.zalviren.fuzztest.shared.proxy.mockito.MockStaticException;
import com.zalviren.fuzztest.shared.proxy.mockito.MockedConstruction;
import com.zalviren.fuzztest.shared.proxy.mockito.MockitoProxy;
import com.zalviren.fuzztest.shared.proxy.spring.MockInvocationRecorder;
import com.zalviren.spring.isolation.framework.mocks.MockInvocationListener;
import com.zalviren.spring.isolation.framework.mocks.MockUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.mockito.AdditionalMatchers;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mockito.exceptions.base.MockitoAssertionError;
import org.mockito.exceptions.base.MockitoException;
import org.mockito.exceptions.verification.junit.ArgumentsAreDifferent;
import org.mockito.internal.matchers.Any;
import org.mockito.internal.matchers.VarargMatcher;
import org.mockito.stubbing.Stubber;

/**
 * A {@link MockitoProxy} backed by Mockito.
 *
 * <p>Mocks, stubs and spies are created with the thread's context class loader set to the class
 * loader of the mocked type. Older Mockito versions are supported by falling back to reflective
 * access where the current API is not available.
 */
public class MockitoProxyImpl implements MockitoProxy {
  @Override
  public boolean isInlineMockMakerLoaded() {
    return MockUtils.isInlineMockMakerLoaded();
  }

  @Override
  public <T> T stub(Class<T> clazz) {
    Thread thread = Thread.currentThread();
    // The current loader is saved before switching, so the finally block can put it back even when
    // createStub throws.
    ClassLoader oldContextClassLoader = thread.getContextClassLoader();
    try {
      // For a bootstrap class getClassLoader() returns null, so the context loader is null for the
      // duration of the call.
      thread.setContextClassLoader(clazz.getClassLoader());
      return MockUtils.createStub(clazz);
    } finally {
      thread.setContextClassLoader(oldContextClassLoader);
    }
  }

  @Override
  public <T> IMockedStatic<T> staticStub(Class<T> clazz) throws MockStaticException {
    Thread thread = Thread.currentThread();
    ClassLoader oldContextClassLoader = thread.getContextClassLoader();
    try {
      thread.setContextClassLoader(clazz.getClassLoader());
      return new IMockedStaticImpl<>(clazz, MockUtils.createStaticStub(clazz));
    } catch (MockitoException mockitoException) {
      // Any MockitoException from creation becomes the interface's MockStaticException, which
      // carries the name of the class that could not be stubbed.
      throw new MockStaticException(clazz.getName(), mockitoException);
    } finally {
      thread.setContextClassLoader(oldContextClassLoader);
    }
  }

  @Override
  public <T> T spy(T object) {
    Thread thread = Thread.currentThread();
    ClassLoader oldContextClassLoader = thread.getContextClassLoader();
    try {
      // A null object fails here with NullPointerException before the loader is changed.
      thread.setContextClassLoader(object.getClass().getClassLoader());
      return Mockito.spy(object);
    } finally {
      thread.setContextClassLoader(oldContextClassLoader);
    }
  }

  @Override
  public <T> T spy(Class<T> clazz) {
    Thread thread = Thread.currentThread();
    ClassLoader oldContextClassLoader = thread.getContextClassLoader();
    try {
      thread.setContextClassLoader(clazz.getClassLoader());
      return Mockito.spy(clazz);
    } finally {
      thread.setContextClassLoader(oldContextClassLoader);
    }
  }

  @Override
  public <T> IOngoingStubbing<T> when(T mockedMethodReference) {
    return new IOngoingStubbingImpl<>(Mockito.when(mockedMethodReference));
  }

  @Override
  public <T> T verify(T mock, int numExpectedInvocations) {
    // times(n) demands exactly n calls; with n = 0 the verification passes only if the method was
    // never invoked.
    return Mockito.verify(mock, Mockito.times(numExpectedInvocations));
  }

  @Override
  public IStubber doThrow(Throwable... exceptions) {
    // Tries the varargs doThrow first; if linking it fails with NoSuchMethodError, falls back to
    // the reflective chain in doThrowV1.
    return firstThatSucceeds(() -> doThrowV3(exceptions), () -> doThrowV1(exceptions));
  }

  private IStubber doThrowV3(Throwable[] exceptions) throws ReflectiveOperationException {
    return new IStubberImpl(Mockito.doThrow(exceptions));
  }

  public IStubber doThrowV1(Throwable[] exceptions)
      throws ReflectiveOperationException {
    Method mockitoDoThrow = Mockito.class.getMethod("doThrow", Throwable.class);
    // Requires at least one exception, since element 0 is read without a length check; the Object
    // cast passes it as a single argument to invoke's varargs.
    Object stubber = mockitoDoThrow.invoke(null, (Object) exceptions[0]);
    if (exceptions.length > 1) {
      Method stubberDoThrow = Stubber.class.getMethod("doThrow", Throwable.class);
      for (int i = 1; i < exceptions.length; i++) {
        // Each further exception is chained on the returned stubber: {A, B, C} gives
        // doThrow(A).doThrow(B).doThrow(C), so consecutive calls throw A, then B, then C.
        stubber = stubberDoThrow.invoke(stubber, (Object) exceptions[i]);
      }
    }
    return new IStubberImpl((Stubber) stubber);
  }


  @Override
  public IStubber doThrow(Class<? extends Throwable> exception) {
    return new IStubberImpl(Mockito.doThrow(exception));
  }

  @Override
  public IStubber doCallRealMethod() {
    return new IStubberImpl(Mockito.doCallRealMethod());
  }

  @Override
  public IStubber doAnswer(IAnswer<?> answer) {
    return new IStubberImpl(Mockito.doAnswer(new TranslatedAnswer<>(answer)));
  }

  @Override
  public IStubber doNothing() {
    return new IStubberImpl(Mockito.doNothing());
  }

  @Override
  public IStubber doReturn(Object ret) {
    return new IStubberImpl(Mockito.doReturn(ret));
  }

  @Override
  public IStubber doReturn(Object ret, Object... moreRets) {
    Stubber stubber = Mockito.doReturn(ret);
    // Chains each extra value: doReturn(1, 2, 3) builds doReturn(1).doReturn(2).doReturn(3), so
    // successive calls return 1, 2, then 3.
    for (Object moreRet : moreRets) {
      stubber = stubber.doReturn(moreRet);
    }
    return new IStubberImpl(stubber);
  }

  @Override
  public <T> T any() {
    return Mockito.any();
  }

  /**
   * Whether Mockito's {@code any()} matcher is a {@link VarargMatcher} and can therefore match
   * varargs; {@code false} if the matcher classes are not available.
   */
  @Override
  public boolean anyCanMatchVarArgs() {
    try {
      // Loading both classes by name first turns their absence into a catchable
      // ClassNotFoundException instead of a linkage error on the next line.
      Mockito.class.getClassLoader().loadClass("org.mockito.internal.matchers.VarargMatcher");
      Mockito.class.getClassLoader().loadClass("org.mockito.internal.matchers.Any");
      // The cast to Object keeps the instanceof test legal for the compiler whatever types Any
      // declares.
      return (Object) Any.ANY instanceof VarargMatcher;
    } catch (ClassNotFoundException ignored) {
      return false;
    }
  }

  @Override
  public <T> T any(Class<T> type) {
    return Mockito.any(type);
  }

  @Override
  public boolean anyBoolean() {
    return Mockito.anyBoolean();
  }

  @Override
  public byte anyByte() {
    return Mockito.anyByte();
  }

  @Override
  public char anyChar() {
    return Mockito.anyChar();
  }

  @Override
  public int anyInt() {
    return Mockito.anyInt();
  }

  @Override
  public float anyFloat() {
    return Mockito.anyFloat();
  }

  @Override
  public double anyDouble() {
    return Mockito.anyDouble();
  }

  @Override
  public long anyLong() {
    return Mockito.anyLong();
  }

  @Override
  public short anyShort() {
    return Mockito.anyShort();
  }

  @Override
  public <T> T isA(Class<T> type) {
    return Mockito.isA(type);
  }

  @Override
  public <T> T eq(T value) {
    return Mockito.eq(value);
  }

  @Override
  public <T> T or(T first, T second) {
    return AdditionalMatchers.or(first, second);
  }

  @Override
  public <T> T isNull() {
    return Mockito.isNull();
  }

  @Override
  public void reset(Object mock) {
    Mockito.reset(mock);
  }

  @Override
  public MockInvocationRecorder getMockInvocationRecorder() {
    // Supplies the recorder that ensureInvocationListener can attach to a mock.
    return MockInvocationListener.getOrCreate();
  }

  @Override
  public boolean isMockitoAssertionError(Class<?> clazz) {
    // The two ArgumentsAreDifferent types are compared by exact class, so their subclasses are not
    // recognised, unlike subclasses of MockitoAssertionError.
    return MockitoAssertionError.class.isAssignableFrom(clazz)
        || ArgumentsAreDifferent.class.equals(clazz)
        || org.mockito.exceptions.verification.opentest4j.ArgumentsAreDifferent.class.equals(clazz);
  }

  @Override
  public void ensureInvocationListener(
      Object mockedObject, MockInvocationRecorder mockInvocationRecorder) {
    // A raw List is used because a List<?> would not accept the add below; the lookups are tried
    // in order until one neither fails to link nor throws a reflective or null-pointer exception.
    List invocationListeners =
        firstThatSucceeds(
            () -> getInvocationListenerV3(mockedObject),
            () -> getInvocationListenerV2(mockedObject),
            () -> getInvocationListenerV1(mockedObject));
    // The contains check keeps repeated calls for the same mock from registering the recorder more
    // than once.
    if (!invocationListeners.contains(mockInvocationRecorder)) {
      invocationListeners.add(mockInvocationRecorder);
    }
  }

  private List<?> getInvocationListenerV3(Object mockedObject) {
    return Mockito.mockingDetails(mockedObject).getMockHandler().getMockSettings()
        .getInvocationListeners();
  }

  private List<?> getInvocationListenerV2(Object mockedObject)
      throws ReflectiveOperationException {
    Class<?> mockUtilClass = Class.forName("org.mockito.internal.util.MockUtil");
    // A null receiver only works when getMockHandler is static; if it is an instance method,
    // invoke throws NullPointerException, which firstThatSucceeds skips before trying
    // getInvocationListenerV1.
    return getInvocationListeners(mockUtilClass, /* mockUtils = */ null, mockedObject);
  }

  private List<?> getInvocationListenerV1(Object mockedObject)
      throws ReflectiveOperationException {
    Class<?> mockUtilClass = Class.forName("org.mockito.internal.util.MockUtil");
    Constructor<?> cons = mockUtilClass.getConstructor();
    Object mockUtils = cons.newInstance();
    return getInvocationListeners(mockUtilClass, mockUtils, mockedObject);
  }

  private List<?> getInvocationListeners(
      Class<?> mockUtilClass,
      @Nullable Object mockUtils,
      Object mockedObject)
      throws ReflectiveOperationException {
    Object mockHandler = mockUtilClass.getMethod("getMockHandler", Object.class)
        .invoke(mockUtils, mockedObject);
    // The handler and settings types are resolved by name, so these calls need no compile-time
    // link to them.
    Method getMockSettings =
        getMethodFromClass("org.mockito.internal.InternalMockHandler", "getMockSettings");
    Object mockSettings = getMockSettings.invoke(mockHandler);
    return (List<?>) getMethodFromClass(
            "org.mockito.mock.MockCreationSettings", "getInvocationListeners")
        .invoke(mockSettings);
  }

  private Method getMethodFromClass(String className, String methodName, Class<?>... args)
      throws ReflectiveOperationException {
    // Resolves through Mockito's own class loader, with initialization, so the class comes from
    // the loaded Mockito rather than the caller's loader.
    Class<?> clazz = Class.forName(className, true, Mockito.class.getClassLoader());
    return clazz.getMethod(methodName, args);
  }

  @Override
  public boolean isMock(Object object) throws IllegalStateException {
    try {
      return Mockito.mockingDetails(object).isMock();
    } catch (MockitoException e) {
      // When a cause exists, its text and the full exception are appended between ==== separators;
      // otherwise only Mockito's message is kept.
      String causeMessage =
          e.getCause() != null ?
              String.format("\nFurther detail: %s\n====\n%s\n====\n", e.getCause(), e) : "";
      throw new IllegalStateException(e.getMessage() + causeMessage, e);
    }
  }

  @Override
  public void initMocks(Object testClass) throws IllegalArgumentException {
    if (MockUtils.isOpenMocksAvailable()) {
      callOpenMocks(testClass);
    } else {
      callInitMocks(testClass);
    }
  }

  private void callOpenMocks(Object testClass)
      throws IllegalArgumentException {
    try {
      AutoCloseable closeable = MockitoAnnotations.openMocks(testClass);
      if (closeable != null) {
        // The handle is closed at once inside the try, so an exception from close() is also
        // reported as IllegalArgumentException.
        closeable.close();
      }
    } catch (MockitoException e) {
      // MockitoException must be caught before Exception, as it is a subclass; this branch keeps
      // the richer message built by toIllegalArgumentException.
      throw toIllegalArgumentException(e);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  private void callInitMocks(Object testClass)
      throws IllegalArgumentException {
    try {
      // Only MockitoException is caught here, since initMocks declares no checked exceptions.
      MockitoAnnotations.initMocks(testClass);
    } catch (MockitoException e) {
      throw toIllegalArgumentException(e);
    }
  }

  /**
   * Example: a MockitoException with message M and no cause yields an IllegalArgumentException
   * with message M; with a cause, the cause text and the exception follow, wrapped in ==== lines.
   */
  private static IllegalArgumentException toIllegalArgumentException(MockitoException e) {
    String causeMessage =
        e.getCause() != null
            ? String.format("\nFurther detail: %s\n====\n%s\n====\n", e.getCause(), e)
            : "";
    return new IllegalArgumentException(e.getMessage() + causeMessage, e);
  }

  /**
   * Returns the result of the first supplier that does not fail; rethrows the first
   * {@link NoSuchMethodError} if none succeeds.
   */
  @SafeVarargs
  private final <T> T firstThatSucceeds(SupplierThatCanThrow<T>... methods) {
    // Only the first NoSuchMethodError is kept, since it comes from the preferred, earliest
    // alternative.
    NoSuchMethodError firstException = null;
    for (SupplierThatCanThrow<T> method : methods) {
      try {
        // A NullPointerException or reflective failure is skipped silently, and the next supplier
        // is tried.
        return method.get();
      } catch (NoSuchMethodError e) {
        if (firstException == null) {
          firstException = e;
        }
      } catch (NullPointerException | ReflectiveOperationException ignored) {
      }
    }
    assert firstException != null : "Non-null exception expected.";
    throw firstException;
  }

  @FunctionalInterface
  private interface SupplierThatCanThrow<T> {
    /**
     * Unlike Supplier, get may throw ReflectiveOperationException, so reflective lambdas need no
     * wrapping.
     */
    T get() throws ReflectiveOperationException;
  }

  @Override
  public MockedConstruction makeMockConstruction(Class<?> aClass, Consumer<Object> mockPreparator){
    // Passes the class and preparator unchanged to MockConstructionImpl.
    return new MockConstructionImpl(aClass, mockPreparator);
  }
}
