/*
 * Holds a JUnit 4 Request behind IRequest; IJunitCoreImpl reads it back through getImpl to run it.
 */
package com.zalviren.junit4.isolation;

import com.zalviren.fuzztest.shared.proxy.junit4.IRequest;

import org.junit.runner.Request;

public class IRequestImpl implements IRequest {
  private final Request impl;
  public IRequestImpl(Request impl) {
    this.impl = impl;
  }

  public Request getImpl() {
    return impl;
  }
}
