/*
 * Wraps a JUnit TestEngine. The static getImpl unwraps a shared ITestEngine, which must be an
 * instance of this class, so it can be passed to the launcher config builder.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ITestEngine;

import org.junit.platform.engine.TestEngine;

public class ITestEngineImpl implements ITestEngine {

  private final TestEngine impl;

  public ITestEngineImpl(TestEngine impl) {
    this.impl = impl;
  }

  public static TestEngine getImpl(ITestEngine iTestEngine) {
    assert iTestEngine instanceof ITestEngineImpl : "Can't cast ITestEngine";
    return ((ITestEngineImpl) iTestEngine).impl;
  }
}
