package com.zalviren.fuzztest.shared.proxy.mockito;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The calls recorded on mocks: per mock and method, stubbed counts and observed arguments.
 */
public interface MockMethodInvocations {
  Set<Object> getMockedObjects();

  Map<Method, Long> getStubbedMethodCountsFor(Object mock);

  List<Method> getMethodsInvokedOnlyUnstubbedFor(Object mock);

  List<List<Object>> getObservedArgumentsForMockedMethod(Object mock, Method method,
      boolean includeMocks);
}
