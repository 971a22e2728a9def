/*
 * Base for listener wrappers: subclasses supply the JUnit TestExecutionListener, and the static
 * getImpl lets ILauncherImpl convert shared listeners into JUnit ones without knowing the
 * subclass.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionListener;

import org.junit.platform.launcher.TestExecutionListener;

public abstract class ITestExecutionListenerImpl implements ITestExecutionListener {

  public abstract TestExecutionListener getImpl();

  public static TestExecutionListener getImpl(ITestExecutionListener iTestExecutionListener) {
    assert iTestExecutionListener instanceof ITestExecutionListenerImpl : "Can't case ITestExecutionListener";
    return ((ITestExecutionListenerImpl) iTestExecutionListener).getImpl();
  }
}
