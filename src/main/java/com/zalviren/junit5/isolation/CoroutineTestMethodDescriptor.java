/*
 * Runs one Jupiter test method repeatedly, once per task taken from a shared BlockingQueue, until
 * the thread is interrupted. around stores each task in currentTask and calls super.around. During
 * that run, invokeTestMethod hands the test instance and the task to the CoroutineSpecification
 * instead of invoking the method. prepare installs a CoroutineExceptionHandler so lifecycle
 * failures are reported as well.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.CoroutineExceptionOrigin;
import com.zalviren.fuzztest.shared.proxy.CoroutineSpecification;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.engine.descriptor.TestMethodTestDescriptor;
import org.junit.jupiter.engine.execution.JupiterEngineExecutionContext;
import org.junit.platform.engine.UniqueId;
import org.junit.platform.engine.support.hierarchical.Node;

/**
 * Replacement for the {@link TestMethodTestDescriptor} which takes test inputs from a {@link
 * BlockingQueue}.
 */
public class CoroutineTestMethodDescriptor<T> extends TestMethodTestDescriptor {
  private final CoroutineSpecification<T> specification;
  private final BlockingQueue<T> taskQueue;
  /**
   * Written by around before each run and read by invokeTestMethod during it; it is null until the
   * first task arrives.
   */
  private T currentTask;

  public CoroutineTestMethodDescriptor(
      UniqueId uniqueId,
      Class<?> testClass,
      Method testMethod,
      CoroutineSpecification<T> specification,
      BlockingQueue<T> taskQueue) {
    // Passing CoroutineJupiterConfiguration instead of the engine's configuration gives this
    // descriptor fixed defaults.
    super(
        uniqueId.append(CoroutineTestEngine.COROUTINE_METHOD_NAME, CoroutineTestEngine.COROUTINE_METHOD_NAME),
        testClass,
        testMethod,
        new CoroutineJupiterConfiguration());
    this.specification = specification;
    this.taskQueue = taskQueue;
  }

  @Override
  public JupiterEngineExecutionContext prepare(JupiterEngineExecutionContext context) {
    // The handler is registered before super.prepare runs, with the test method as its source.
    context
        .getExtensionRegistry()
        .registerExtension(
            new CoroutineExceptionHandler<>(specification), this.getTestMethod());
    return super.prepare(context);
  }

  @Override
  protected void invokeTestMethod(
      JupiterEngineExecutionContext context, Node.DynamicTestExecutor executor) {
    try {
      specification.consume(context.getExtensionContext().getRequiredTestInstance(), currentTask);
    } catch (Throwable t) {
      specification.reportThrowable(t, CoroutineExceptionOrigin.TEST_METHOD);
      // Wrapping marks this run as failed after the specification has already seen the original
      // throwable.
      throw new RuntimeException(t);
    }
  }

  @Override
  public void around(
      JupiterEngineExecutionContext context, Node.Invocation<JupiterEngineExecutionContext> invocation) throws Exception {
    try {
      // Thread.interrupted clears the flag it reads; an interrupt that arrives while take is
      // blocking ends the loop through the catch instead.
      while (!Thread.interrupted()) {
        currentTask = taskQueue.take();
        super.around(context, invocation);
      }
    } catch (InterruptedException ignored) {
      // Interruption ends the task loop
    }
  }
}
