/*
 * Runs discovery through a wrapped JupiterTestEngine and then rewrites the tree: each test method
 * named "$coroutine" is removed, and one CoroutineTestMethodDescriptor per parent takes its place.
 * The replacement shares this engine's specification and task queue, so the caller feeds inputs
 * through the queue. Execution is left to HierarchicalTestEngine.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.CoroutineSpecification;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.stream.Collectors;

import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.jupiter.engine.descriptor.JupiterEngineDescriptor;
import org.junit.jupiter.engine.descriptor.TestMethodTestDescriptor;
import org.junit.jupiter.engine.execution.JupiterEngineExecutionContext;
import org.junit.platform.engine.EngineDiscoveryRequest;
import org.junit.platform.engine.ExecutionRequest;
import org.junit.platform.engine.TestDescriptor;
import org.junit.platform.engine.UniqueId;
import org.junit.platform.engine.support.hierarchical.HierarchicalTestEngine;

/**
 * Custom test engine which wraps the {@link JupiterTestEngine}, modifying the discovered functions
 * so that they take from the {@link #taskQueue} to allow communication with {@link
 * CoroutineSpecification}.
 */
class CoroutineTestEngine<T> extends HierarchicalTestEngine<JupiterEngineExecutionContext> {
  /**
   * This name serves both as the marker method name and as the prefix of this engine's id.
   */
  public static final String COROUTINE_METHOD_NAME = "$coroutine";

  /**
   * Used for discovery and for the id suffix.
   */
  private final JupiterTestEngine delegate = new JupiterTestEngine();
  private final CoroutineSpecification<T> specification;
  private final BlockingQueue<T> taskQueue;

  public CoroutineTestEngine(CoroutineSpecification<T> specification, BlockingQueue<T> tasks) {
    this.specification = specification;
    taskQueue = tasks;
  }

  @Override
  protected JupiterEngineExecutionContext createExecutionContext(ExecutionRequest request) {
    // The cast holds because discover returns the delegate's root descriptor, which
    // JupiterTestEngine builds as a JupiterEngineDescriptor; its configuration drives execution.
    JupiterEngineDescriptor engineDescriptor = (JupiterEngineDescriptor) request.getRootTestDescriptor();
    return new JupiterEngineExecutionContext(
        request.getEngineExecutionListener(), engineDescriptor.getConfiguration());
  }

  @Override
  public TestDescriptor discover(EngineDiscoveryRequest discoveryRequest, UniqueId uniqueId) {
    TestDescriptor rawTestDescriptor = delegate.discover(discoveryRequest, uniqueId);

    // Matches are collected into a map first, so the tree is not modified while getDescendants is
    // streamed. isCoroutine has already checked that getParent().get() finds a parent.
    Map<TestDescriptor, List<TestMethodTestDescriptor>> descriptorsToReplace =
        rawTestDescriptor.getDescendants().stream()
            .filter(this::isCoroutine)
            .collect(
                Collectors.groupingBy(
                    testDescriptor -> testDescriptor.getParent().get(),
                    Collectors.mapping(TestMethodTestDescriptor.class::cast, Collectors.toList())));
    // All matches are removed before any replacement is added. Each parent then gets exactly one
    // replacement built from its first match, so several $coroutine overloads in one class run as
    // a single descriptor.
    descriptorsToReplace.forEach((parent, children) -> children.forEach(parent::removeChild));
    descriptorsToReplace.forEach(
        (parent, children) -> {
          TestMethodTestDescriptor sampleChild = children.get(0);
          // The replacement's id is this engine's root id plus one $coroutine segment, not the id
          // of the parent.
          parent.addChild(
              new CoroutineTestMethodDescriptor<>(
                  uniqueId,
                  sampleChild.getTestClass(),
                  sampleChild.getTestMethod(),
                  specification,
                  taskQueue));
        });

    return rawTestDescriptor;
  }

  private boolean isCoroutine(TestDescriptor testDescriptor) {
    if (testDescriptor instanceof TestMethodTestDescriptor) {
      TestMethodTestDescriptor methodDescriptor = (TestMethodTestDescriptor) testDescriptor;
      return methodDescriptor.getTestMethod().getName().equals(COROUTINE_METHOD_NAME)
          && methodDescriptor.getParent().isPresent();
    }
    return false;
  }

  @Override
  public String getId() {
    // With Jupiter's id "junit-jupiter", this yields "$coroutine-junit-jupiter", which differs
    // from the plain Jupiter engine's id.
    return COROUTINE_METHOD_NAME + "-" + delegate.getId();
  }
}
