/*
 * Exercises MockitoProxyImpl only through the MockitoProxy interface, so every Mockito feature is
 * reached through proxy methods rather than Mockito's static API. Each test builds mocks or spies
 * with the single proxy field, stubs them with when or the do-style stubbers, and checks what the
 * mocked calls return, throw or record. The nested sample classes give the proxy a concrete class
 * to spy on, a static method to mock and fields for annotation-driven setup. Static and
 * construction mocks are closed inside their own test, so later code sees the real Greeter again.
 */
package com.zalviren.mockito.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.fuzztest.shared.proxy.mockito.IMockedStatic;
import com.zalviren.fuzztest.shared.proxy.mockito.MockedConstruction;
import com.zalviren.fuzztest.shared.proxy.mockito.MockitoProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.Mock;
import org.mockito.Spy;
import org.mockito.exceptions.verification.TooFewActualInvocations;

class MockitoProxyImplTest {
  /** Sample class of a user's project. */
  public static class Greeter {
    /**
     * greet calls this static method, so the static-mock test has to close its mock before any
     * real greet result is checked again.
     */
    public static String greeting() {
      return "hello";
    }

    public String greet(String name) {
      return greeting() + " " + name;
    }
  }

  /** Sample test object with a field for initMocks to fill. */
  public static class WithMock {
    /**
     * initMocks is expected to fill this field, which starts as null, with a Mockito mock.
     */
    @Mock
    Greeter greeter;
  }

  /** Sample test object whose annotations Mockito refuses. */
  public static class WithBadMock {
    @Mock
    @Spy
    Greeter greeter;
  }

  /**
   * JUnit Jupiter creates a new test instance for each test method by default, so each test gets
   * its own proxy and no stubbing carries over.
   */
  private final MockitoProxy proxy = new MockitoProxyImpl();

  @Test
  @SuppressWarnings("unchecked")
  void stubsWithWhenAndVerifies() {
    List<String> list = proxy.stub(List.class);
    assertTrue(proxy.isMock(list));
    assertFalse(proxy.isMock(new ArrayList<>()));
    // Two values given to thenReturn are handed out in turn: the first get(0) gives "a" and the
    // second gives "b".
    proxy.when(list.get(0)).thenReturn("a", "b");
    proxy.when(list.get(1)).thenThrow(new IllegalStateException("thrown"));
    // The answer adds the length of the method name to the argument, so indexOf(3) gives 7 + 3 =
    // 10.
    proxy.when(list.indexOf(proxy.any())).thenAnswer(
        invocation -> invocation.getMethod().getName().length() + (int) invocation.getArguments()[0]);
    assertEquals("a", list.get(0));
    assertEquals("b", list.get(0));
    assertThrows(IllegalStateException.class, () -> list.get(1));
    assertEquals(7 + 3, list.indexOf(3));
    // After reset the stubbing is gone, and get(0) falls back to Mockito's default answer, which
    // is null for an Object result.
    proxy.reset(list);
    assertNull(list.get(0));
  }

  @Test
  void spiesOnObjectsAndClasses() {
    List<Integer> spy = proxy.spy(new ArrayList<>(List.of(1, 2)));
    assertEquals(2, spy.size());
    // doReturn is used on the spy because when(spy.size()) would run the real size() while
    // stubbing.
    proxy.doReturn(9).when(spy).size();
    assertEquals(9, spy.size());
    // The count of 2 covers the calls made before and after stubbing; the call inside
    // doReturn(...).when(spy) is stubbing and not counted, so a count of 3 must fail.
    proxy.verify(spy, 2).size();
    assertThrows(TooFewActualInvocations.class, () -> proxy.verify(spy, 3).size());
    // Spying on a class builds the spy without a supplied instance, and greet still runs its real
    // body.
    Greeter greeter = proxy.spy(Greeter.class);
    assertEquals("hello you", greeter.greet("you"));
    // The call inside when runs the real greet once; thenCallRealMethod then keeps the real
    // behaviour for "x".
    proxy.when(greeter.greet("x")).thenCallRealMethod();
    assertEquals("hello x", greeter.greet("x"));
  }

  @Test
  @SuppressWarnings("unchecked")
  void doStubbersGiveValuesAndThrowablesInTurn() {
    List<String> list = proxy.stub(List.class);
    proxy.doReturn(1, 2, 3).when(list).size();
    assertEquals(1, list.size());
    assertEquals(2, list.size());
    assertEquals(3, list.size());
    proxy.doThrow(new IllegalStateException("first"), new IllegalArgumentException("second"))
        .when(list).clear();
    assertThrows(IllegalStateException.class, list::clear);
    assertThrows(IllegalArgumentException.class, list::clear);
    // A throwable class, not an instance, is given here, and each matching add("x") throws that
    // type.
    proxy.doThrow(UnsupportedOperationException.class).when(list).add("x");
    assertThrows(UnsupportedOperationException.class, () -> list.add("x"));
    proxy.doAnswer(invocation -> "answer " + invocation.getArguments()[0]).when(list).get(5);
    assertEquals("answer 5", list.get(5));
    // doNothing replaces the earlier throwing stubs on clear(), so the next clear() returns
    // normally.
    proxy.doNothing().when(list).clear();
    list.clear();
    Greeter greeter = proxy.stub(Greeter.class);
    // On a plain stub greet would return null; doCallRealMethod makes greet("me") run the real
    // body, including the real static greeting.
    proxy.doCallRealMethod().when(greeter).greet("me");
    assertEquals("hello me", greeter.greet("me"));
  }

  @Test
  @SuppressWarnings("unchecked")
  void matchersSelectTheStubbedCalls() {
    List<Object> list = proxy.stub(List.class);
    proxy.when(list.get(proxy.anyInt())).thenReturn("int");
    proxy.when(list.add(proxy.isA(String.class))).thenReturn(true);
    proxy.when(list.contains(proxy.or(proxy.eq("a"), proxy.isNull()))).thenReturn(true);
    proxy.when(list.remove(proxy.any(Integer.class))).thenReturn(true);
    assertEquals("int", list.get(42));
    assertTrue(list.add("s"));
    // isA(String.class) does not match an Integer, so add(1) falls back to the default false.
    assertFalse(list.add(1));
    assertTrue(list.contains("a"));
    assertTrue(list.contains(null));
    // "b" matches neither eq("a") nor isNull, so contains falls back to false.
    assertFalse(list.contains("b"));
    // The argument is boxed so that remove(Object) is called, the overload stubbed with
    // any(Integer.class), and not remove(int).
    assertTrue(list.remove(Integer.valueOf(4)));
    assertTrue(proxy.anyCanMatchVarArgs());
  }

  @Test
  void initMocksFillsMockFieldsAndTranslatesFailures() {
    WithMock withMock = new WithMock();
    proxy.initMocks(withMock);
    assertTrue(proxy.isMock(withMock.greeter));
    assertThrows(IllegalArgumentException.class, () -> proxy.initMocks(new WithBadMock()));
  }

  @Test
  void staticStubAndConstructionMockAreActiveUntilClosed() throws Exception {
    // Static and construction mocks need the inline mock maker, so the test checks that it is
    // loaded first.
    assertTrue(proxy.isInlineMockMakerLoaded());
    IMockedStatic<Greeter> mocked = proxy.staticStub(Greeter.class);
    assertSame(Greeter.class, mocked.getMockedClass());
    // The type argument fixes the stubbed static call's result type as String.
    mocked.<String>when(Greeter::greeting).thenReturn("mocked");
    assertEquals("mocked", Greeter.greeting());
    mocked.close();
    assertEquals("hello", Greeter.greeting());

    List<Object> constructed = new ArrayList<>();
    MockedConstruction construction =
        proxy.makeMockConstruction(Greeter.class, constructed::add);
    Greeter greeter = new Greeter();
    assertSame(greeter, constructed.get(0));
    // The constructed mock answers greet with null until the construction is closed.
    assertNull(greeter.greet("x"));
    construction.close();
    assertEquals("hello x", new Greeter().greet("x"));
  }

  @Test
  void recognisesMockitoAssertionErrors() {
    assertTrue(proxy.isMockitoAssertionError(TooFewActualInvocations.class));
    // ArgumentsAreDifferent exists in two Mockito packages, and both must be recognised, while a
    // plain AssertionError must not.
    assertTrue(proxy.isMockitoAssertionError(
        org.mockito.exceptions.verification.opentest4j.ArgumentsAreDifferent.class));
    assertTrue(proxy.isMockitoAssertionError(
        org.mockito.exceptions.verification.junit.ArgumentsAreDifferent.class));
    assertFalse(proxy.isMockitoAssertionError(AssertionError.class));
    assertNotNull(proxy.getMockInvocationRecorder());
  }
}
