/*
 * Passes failures from @BeforeAll, @BeforeEach, @AfterEach and @AfterAll methods to a
 * CoroutineSpecification, tagged with the matching CoroutineExceptionOrigin. It then rethrows the
 * same throwable, so JUnit still records the lifecycle failure. CoroutineTestMethodDescriptor
 * registers one of these handlers in prepare; failures of the test method itself are reported by
 * that descriptor rather than here.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.CoroutineExceptionOrigin;
import com.zalviren.fuzztest.shared.proxy.CoroutineSpecification;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.LifecycleMethodExecutionExceptionHandler;

/**
 * Reports exceptions to the {@link CoroutineSpecification} by listening to hooks on the test
 * methods and test classes.
 */
public class CoroutineExceptionHandler<T> implements LifecycleMethodExecutionExceptionHandler {

  /**
   * This is the same specification the registering descriptor holds, so lifecycle reports and
   * test-method reports reach one place.
   */
  private final CoroutineSpecification<T> specification;

  CoroutineExceptionHandler(CoroutineSpecification<T> specification) {
    this.specification = specification;
  }

  @Override
  public void handleBeforeAllMethodExecutionException(ExtensionContext context, Throwable throwable)
      throws Throwable {
    specification.reportThrowable(throwable, CoroutineExceptionOrigin.BEFORE_ALL);
    // Rethrowing keeps JUnit's normal failure handling; without it, the failed lifecycle method
    // would count as passed.
    throw throwable;
  }

  @Override
  public void handleBeforeEachMethodExecutionException(ExtensionContext context, Throwable throwable)
      throws Throwable {
    specification.reportThrowable(throwable, CoroutineExceptionOrigin.BEFORE_EACH);
    throw throwable;
  }

  @Override
  public void handleAfterEachMethodExecutionException(ExtensionContext context, Throwable throwable)
      throws Throwable {
    specification.reportThrowable(throwable, CoroutineExceptionOrigin.AFTER_EACH);
    throw throwable;
  }

  @Override
  public void handleAfterAllMethodExecutionException(ExtensionContext context, Throwable throwable)
      throws Throwable {
    specification.reportThrowable(throwable, CoroutineExceptionOrigin.AFTER_ALL);
    throw throwable;
  }
}
