/*
 * Exposes a JUnit 4 Failure through IFailure, passing on only the throwable that caused it.
 */
package com.zalviren.junit4.isolation;

import com.zalviren.fuzztest.shared.proxy.junit4.IFailure;

import org.junit.runner.notification.Failure;

public class IFailureImpl implements IFailure {
  private final Failure impl;

  public IFailureImpl(Failure impl) {
    this.impl = impl;
  }

  @Override
  public Throwable getException() {
    return this.impl.getException();
  }
}
