/*
 * Runs JUnit 4 through the shared interfaces. Listeners and requests must be the wrappers made by
 * FactoriesImpl, which are unwrapped to their JUnit objects, and the run's Result comes back
 * wrapped in IResultImpl.
 */
package com.zalviren.junit4.isolation;

import com.zalviren.fuzztest.shared.proxy.junit4.IJUnitCore;
import com.zalviren.fuzztest.shared.proxy.junit4.IRequest;
import com.zalviren.fuzztest.shared.proxy.junit4.IResult;
import com.zalviren.fuzztest.shared.proxy.junit4.IRunListener;

import org.junit.runner.JUnitCore;

public class IJunitCoreImpl implements IJUnitCore {

  final JUnitCore impl;

  public IJunitCoreImpl(JUnitCore impl) {
    this.impl = impl;
  }

  @Override
  public void addListener(IRunListener listener) {
    // A listener must be added before run is called to receive that run's events.
    assert(listener instanceof IRunListenerImpl) : "Can't cast IRunListener";
    impl.addListener(((IRunListenerImpl) listener).getImpl());
  }

  @Override
  public IResult run(IRequest request) {
    assert(request instanceof IRequestImpl) : "Can't cast IRequest";
    // JUnitCore.run is synchronous, so the wrapped result is complete when this returns.
    return new IResultImpl(impl.run(((IRequestImpl) request).getImpl()));
  }
}
