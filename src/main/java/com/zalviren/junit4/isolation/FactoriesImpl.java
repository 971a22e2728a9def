/*
 * Creates JUnit 4 runner objects and wraps each in its proxy implementation, so callers drive
 * JUnitCore, requests and listeners only through the shared interfaces. IJunitCoreImpl later
 * unwraps these same wrappers.
 */
package com.zalviren.junit4.isolation;

import com.zalviren.fuzztest.shared.proxy.junit4.IJUnitCore;
import com.zalviren.fuzztest.shared.proxy.junit4.IRequest;
import com.zalviren.fuzztest.shared.proxy.junit4.IRunListener;
import com.zalviren.fuzztest.shared.proxy.junit4.JUnit4Factories;

import java.io.PrintStream;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;

public class FactoriesImpl implements JUnit4Factories {
  @Override
  public IJUnitCore makeJUnitCore() {
    return new IJunitCoreImpl(new JUnitCore());
  }

  @Override
  public IRequest requestMethod(Class<?> clazz, String methodName) {
    // Request.method narrows the run to the single named method of the class, while requestClass
    // below runs every test in it.
    return new IRequestImpl(Request.method(clazz, methodName));
  }

  @Override
  public IRequest requestClass(Class<?> clazz) {
    return new IRequestImpl(Request.aClass(clazz));
  }

  @Override
  public IRunListener makeTextListener(PrintStream output) {
    // TextListener writes test progress and a final summary to the given stream.
    return new IRunListenerImpl(new TextListener(output));
  }
}
