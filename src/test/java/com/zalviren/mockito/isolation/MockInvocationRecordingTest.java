/*
 * Exercises mock invocation recording. Calls on mocks count only between startRecording and
 * stopRecording, and are split into stubbed and unstubbed methods. Observed arguments are capped,
 * filtered and can be switched off. The listener attaches only once to a plain mock, and the
 * invocation store is exercised with one writer thread and a concurrent reader.
 */
package com.zalviren.mockito.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.fuzztest.shared.proxy.mockito.MockMethodInvocations;
import com.zalviren.fuzztest.shared.proxy.mockito.MockitoProxy;
import com.zalviren.fuzztest.shared.proxy.spring.MockInvocationRecorder;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class MockInvocationRecordingTest {
  /** Sample collaborator of a user's project. */
  public interface Service {
    String name(int id);

    void send(Object message);
  }

  private final MockitoProxy proxy = new MockitoProxyImpl();
  private final MockInvocationRecorder recorder = proxy.getMockInvocationRecorder();

  /**
   * Looks up a Service method by name; Service has no overloads, so the first match is the right
   * one.
   */
  private static Method method(String name) throws NoSuchMethodException {
    for (Method method : Service.class.getMethods()) {
      if (method.getName().equals(name)) {
        return method;
      }
    }
    throw new NoSuchMethodException(name);
  }

  @Test
  void countsStubbedAndUnstubbedCallsOnlyWhileRecording() throws Exception {
    Service service = proxy.stub(Service.class);
    // Only name is stubbed, so send stays unstubbed.
    proxy.when(service.name(proxy.anyInt())).thenReturn("x");
    service.send("before");
    recorder.startRecording();
    service.name(1);
    service.name(2);
    service.send("during");
    recorder.stopRecording();
    service.send("after");
    MockMethodInvocations invocations = recorder.getMockMethodInvocations();
    assertTrue(invocations.getMockedObjects().contains(service));
    // name was called twice while recording. send appears with count 0 because none of its calls
    // were stubbed, and calls before start or after stop are not counted.
    assertEquals(Map.of(method("name"), 2L, method("send"), 0L),
        invocations.getStubbedMethodCountsFor(service));
    assertEquals(List.of(method("send")), invocations.getMethodsInvokedOnlyUnstubbedFor(service));
    // Only the argument passed while recording is observed.
    assertEquals(List.of(List.of("during")),
        invocations.getObservedArgumentsForMockedMethod(service, method("send"), true));
    // An object that is not a mock gives an empty map.
    assertTrue(invocations.getStubbedMethodCountsFor(new Object()).isEmpty());
  }

  @Test
  void observedArgumentsAreCappedFilteredAndSwitchable() throws Exception {
    Service service = proxy.stub(Service.class);
    Service other = proxy.stub(Service.class);
    recorder.startRecording();
    service.send(other);
    for (int i = 0; i < 25; i++) {
      service.send(i);
    }
    MockMethodInvocations invocations = recorder.getMockMethodInvocations();
    Method send = method("send");
    // With true, only 20 argument lists are kept out of the 26 calls.
    assertEquals(20, invocations.getObservedArgumentsForMockedMethod(service, send, true).size());
    // With false, the call that passed the other mock is left out, so the first kept list is the
    // one for 0.
    assertEquals(List.of(0), invocations.getObservedArgumentsForMockedMethod(service, send, false)
        .get(0));

    // Starting again begins a new recording, so the earlier calls are absent from the next result.
    recorder.startRecording();
    recorder.stopArgumentRecording();
    service.send("hidden");
    recorder.startArgumentRecording();
    service.send("shown");
    recorder.stopRecording();
    invocations = recorder.getMockMethodInvocations();
    assertEquals(List.of(List.of("shown")),
        invocations.getObservedArgumentsForMockedMethod(service, send, true));
    assertEquals(List.of(send), invocations.getMethodsInvokedOnlyUnstubbedFor(service));
  }

  @Test
  void ensureInvocationListenerAttachesOnceToPlainMocks() {
    Service plain = Mockito.mock(Service.class);
    // Called twice to show that the second call adds no duplicate listener.
    proxy.ensureInvocationListener(plain, recorder);
    proxy.ensureInvocationListener(plain, recorder);
    assertEquals(1, Mockito.mockingDetails(plain).getMockCreationSettings()
        .getInvocationListeners().stream().filter(listener -> listener == recorder).count());
    recorder.startRecording();
    plain.send("m");
    recorder.stopRecording();
    assertTrue(recorder.getMockMethodInvocations().getMockedObjects().contains(plain));
  }

  @Test
  void recordsFromOneThreadWhileAnotherReads() throws Exception {
    MockMethodInvocationsImpl invocations = new MockMethodInvocationsImpl();
    Method[] methods = java.sql.ResultSet.class.getMethods();
    Object[] mock = {new Object()};
    // The writer records two invocations per ResultSet method for each of 300 fresh mocks, while
    // the loop below reads the latest mock's data.
    CompletableFuture<Void> writer = CompletableFuture.runAsync(() -> {
      for (int round = 0; round < 300; round++) {
        mock[0] = new Object();
        for (Method method : methods) {
          invocations.addInvocation(mock[0], method, true, true, method);
          invocations.addInvocation(mock[0], methods[0], false, true, method);
        }
      }
    });
    // These reads run while the writer is changing the store, and writer.get rethrows anything the
    // writer threw.
    while (!writer.isDone()) {
      invocations.getStubbedMethodCountsFor(mock[0]);
      invocations.getObservedArgumentsForMockedMethod(mock[0], methods[0], true).forEach(List::size);
    }
    writer.get();
  }
}
