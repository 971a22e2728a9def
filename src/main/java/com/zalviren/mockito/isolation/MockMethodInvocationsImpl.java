/*
 * Records, per mock object and per mocked method, how many calls were answered by a stub or left
 * unstubbed, plus a capped number of argument lists per method. addInvocation feeds both levels:
 * it finds or creates the mock's InvocationsOnMockedObject, which finds or creates the method's
 * MethodInvocations, and one counter is bumped. The getters read through the same two levels and
 * return empty results for unknown mocks or methods. Concurrent or synchronized structures at each
 * level let several threads record while others read.
 */
package com.zalviren.mockito.isolation;

import com.zalviren.fuzztest.shared.proxy.mockito.MockMethodInvocations;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.LongAdder;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.mockito.Mockito;

public class MockMethodInvocationsImpl implements MockMethodInvocations {

  /** Maximum number of recorded arguments for the same mocked method */
  private static final int OBSERVED_ARGUMENTS_MAX = 20;

  /**
   * Per-method tallies for one mock; the counters are LongAdders, so concurrent calls can
   * increment them without a lock.
   */
  static class MethodInvocations {

    /**
     * Number of invocations that are not executed and return a default value.
     * <p>
     * The exception is invocations of {@code equals} and {@code hashCode} methods, they are always
     * executed.
     */
    private final LongAdder unstubbedInvocations = new LongAdder();

    /**
     * Number of invocations that are executed and return the value configured with
     * {@code Mockito.when(...)}
     */
    private final LongAdder stubbedInvocations = new LongAdder();

    private boolean hasMockArgument = false;

    /**
     * profiled arguments for mocked methods, we limit this list to
     * {@link #OBSERVED_ARGUMENTS_MAX} entries; readers iterate a snapshot while calls add
     */
    private final List<List<Object>> observedArguments = new CopyOnWriteArrayList<>();

    public void addUnstubbedInvocation(boolean trackArguments, @Nullable Object[] arguments) {
      unstubbedInvocations.increment();
      if (trackArguments) {
        addObservedArguments(arguments);
      }
    }

    public void addStubbedInvocation(boolean trackArguments, @Nullable Object[] arguments) {
      stubbedInvocations.increment();
      if (trackArguments) {
        addObservedArguments(arguments);
      }
    }

    /**
     * Synchronized so the size check and the add happen together; without it, two threads could
     * both see 19 entries and push the list to 21. Calls with null or no arguments are counted but
     * add no entry, and once 20 lists are stored, later arguments are dropped.
     */
    private synchronized void addObservedArguments(@Nullable Object[] arguments) {
      if (arguments != null && arguments.length != 0
          && observedArguments.size() < OBSERVED_ARGUMENTS_MAX) {
        observedArguments.add(Collections.unmodifiableList(Arrays.asList(arguments)));
      }
    }

    public boolean hasUnstubbedInvocations() {
      return unstubbedInvocations.longValue() > 0;
    }

    public boolean hasStubbedInvocations() {
      return stubbedInvocations.longValue() > 0;
    }

    public long getNumOfStubbedInvocations() {
      return stubbedInvocations.longValue();
    }

    /**
     * With includeMocks false, the stored lists are filtered into a new snapshot: for example
     * [mockA, 5] is dropped while [3, "x"] stays. With true, the unmodifiable view is live, so
     * entries recorded later appear in it.
     */
    public List<List<Object>> getObservedArguments(boolean includeMocks) {
      if (!includeMocks) {
        return Collections.unmodifiableList(this.observedArguments.stream()
            .filter(arguments -> !containsMockObject(arguments)).collect(Collectors.toList()));
      }
      return Collections.unmodifiableList(this.observedArguments);
    }

    private static boolean containsMockObject(List<Object> arguments) {
      for (Object argument : arguments) {
        // Spies count as well as plain mocks, so an argument list holding either is filtered out.
        if (Mockito.mockingDetails(argument).isMock() || Mockito.mockingDetails(argument).isSpy()) {
          return true;
        }
      }
      return false;
    }
  }

  static class InvocationsOnMockedObject {

    /**
     * Concurrent, so calls on one mock from several threads are all counted while others read; the
     * getters below sort by Method.toString, so their output does not depend on call order.
     */
    private final Map<Method, MethodInvocations> invocations = new ConcurrentHashMap<>();

    public void addStubbedInvocation(
        final Method method, boolean trackArguments, @Nullable Object[] arguments) {
      // computeIfAbsent on the ConcurrentHashMap is atomic, so racing first calls for one method
      // share a single MethodInvocations and no count is lost.
      MethodInvocations methodInvocations =
          invocations.computeIfAbsent(method, m -> new MethodInvocations());
      methodInvocations.addStubbedInvocation(trackArguments, arguments);
    }

    public void addUnstubbedInvocation(
        final Method method, boolean trackArguments, @Nullable Object[] arguments) {
      MethodInvocations methodInvocations =
          invocations.computeIfAbsent(method, m -> new MethodInvocations());
      methodInvocations.addUnstubbedInvocation(trackArguments, arguments);
    }

    public List<Method> getMethodsInvokedOnlyUnstubbed() {
      // A method qualifies only if none of its calls was stubbed: three unstubbed calls and no
      // stubbed ones include it, while a single stubbed call excludes it.
      return invocations.entrySet().stream()
          .filter(entry -> entry.getValue().hasUnstubbedInvocations()
              && !entry.getValue().hasStubbedInvocations())
          .map(Map.Entry::getKey).sorted(Comparator.comparing(Method::toString))
          .collect(Collectors.toList());
    }

    public Map<Method, Long> getStubbedMethodCounts() {
      // Every recorded method appears, including ones called only unstubbed, which map to 0; the
      // LinkedHashMap keeps the sorted order.
      return invocations.entrySet().stream()
          .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
          .collect(Collectors.toMap(Map.Entry::getKey, // key == method
              entry -> entry.getValue() // number of stubbed invocations
                  .getNumOfStubbedInvocations(),
              (x, y) -> x, LinkedHashMap::new));
    }

    public List<List<Object>> getObservedArguments(Method method, boolean includeMocks) {
      MethodInvocations methodInvocations = this.invocations.get(method);
      // A method never called on this mock has no entry, so an empty list is returned instead of
      // null.
      if (methodInvocations == null) {
        return Collections.emptyList();
      }
      return methodInvocations.getObservedArguments(includeMocks);
    }
  }

  /**
   * Identity keys compare mocks with == and never call their equals or hashCode, so two mocks that
   * compare equal are still tracked separately; the synchronized wrapper guards the map across
   * threads.
   */
  private final Map<Object, InvocationsOnMockedObject> invocationsOnMockedObjects =
      Collections.synchronizedMap(new IdentityHashMap<>());

  public void addInvocation(final Object mock, Method method, boolean isStubbed,
      boolean trackArguments, Object... arguments) {
    InvocationsOnMockedObject invocationsOnMockedObject =
        this.invocationsOnMockedObjects.computeIfAbsent(mock, m -> new InvocationsOnMockedObject());
    if (isStubbed) {
      invocationsOnMockedObject.addStubbedInvocation(method, trackArguments, arguments);
    } else {
      invocationsOnMockedObject.addUnstubbedInvocation(method, trackArguments, arguments);
    }
  }

  @Override
  public Set<Object> getMockedObjects() {
    Set<Object> keySet = this.invocationsOnMockedObjects.keySet();
    // iterating a view of a synchronized map requires holding the map's lock
    Set<Object> copy;
    synchronized (this.invocationsOnMockedObjects) {
      // Copying gives callers a fixed snapshot, so mocks recorded later do not appear in the
      // returned set.
      copy = new LinkedHashSet<>(keySet);
    }
    return Collections.unmodifiableSet(copy);
  }

  @Override
  public Map<Method, Long> getStubbedMethodCountsFor(Object mock) {
    InvocationsOnMockedObject invocationsOnMockedObject = this.invocationsOnMockedObjects.get(mock);
    // An unknown mock yields an empty map; a known one gets an unmodifiable wrapper around a
    // freshly built, sorted map.
    return invocationsOnMockedObject == null ? Collections.emptyMap()
        : Collections.unmodifiableMap(invocationsOnMockedObject.getStubbedMethodCounts());
  }

  @Override
  public List<Method> getMethodsInvokedOnlyUnstubbedFor(Object mock) {
    InvocationsOnMockedObject invocationsOnMockedObject = this.invocationsOnMockedObjects.get(mock);
    // An unknown mock yields an empty list; otherwise the freshly sorted list is wrapped
    // read-only.
    return invocationsOnMockedObject == null ? Collections.emptyList()
        : Collections.unmodifiableList(invocationsOnMockedObject.getMethodsInvokedOnlyUnstubbed());
  }

  @Override
  public List<List<Object>> getObservedArgumentsForMockedMethod(Object mock, Method method,
      boolean includeMocks) {
    InvocationsOnMockedObject invocationsOnMockedObject = this.invocationsOnMockedObjects.get(mock);
    if (invocationsOnMockedObject == null) {
      return Collections.emptyList();
    }
    return invocationsOnMockedObject.getObservedArguments(method, includeMocks);
  }
}
