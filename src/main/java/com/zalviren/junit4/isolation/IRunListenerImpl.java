/*
 * Holds a JUnit 4 RunListener behind IRunListener, so IJunitCoreImpl can unwrap it and register it
 * with JUnitCore.
 */
package com.zalviren.junit4.isolation;

import com.zalviren.fuzztest.shared.proxy.junit4.IRunListener;

import org.junit.runner.notification.RunListener;

public class IRunListenerImpl implements IRunListener {
  private final RunListener impl;

  public IRunListenerImpl(RunListener impl) {
    this.impl = impl;
  }

  public RunListener getImpl() {
    return impl;
  }
}
