/*
 * Builds TestNG-backed implementations of the shared proxy interfaces, each wrapping a new TestNG
 * runner or TestListenerAdapter.
 */
package com.zalviren.testng.isolation;

import com.zalviren.fuzztest.shared.proxy.testng.ITestListener;
import com.zalviren.fuzztest.shared.proxy.testng.TestNGFactories;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;

/**
 * Implementation of testng isolation proxy element factories.
 */
public class FactoriesImpl implements TestNGFactories {

  @Override
  public ITestNGImpl makeTestNG() {
    return new ITestNGImpl(new TestNG());
  }

  @Override
  public ITestListener makeTextListener() {
    // ITestNGImpl.addListener casts to this type, so listeners passed to it must come from here.
    return new ITestListenerImpl(new TestListenerAdapter());
  }
}
