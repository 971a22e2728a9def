/*
 * Adapts a TestNG runner to the shared runner interface. Callers select a whole class or a single
 * method, attach listeners made by FactoriesImpl, call run, and then ask hasFailure. setClass and
 * setMethod configure different inputs of the runner.
 */
package com.zalviren.testng.isolation;

import com.zalviren.fuzztest.shared.proxy.testng.ITestListener;
import com.zalviren.fuzztest.shared.proxy.testng.ITestNG;

import java.util.Collections;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.internal.ExitCode;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlInclude;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

/**
 * A wrapper for TestNG's TestNG runner.
 */
public class ITestNGImpl implements ITestNG {

  private final TestNG testNG;

  public ITestNGImpl(TestNG testNG) {
    this.testNG = testNG;
  }

  public TestNG getTestNG() {
    return testNG;
  }

  @Override
  public void setClass(Class clazz) {
    testNG.setTestClasses(new Class[] {clazz});
  }

  @Override
  @SuppressWarnings("rawtypes")
  public void setMethod(Class clazz, String methodName) {
    // Builds a tree of one suite, one test and one class that includes only the named method, so
    // setMethod(Foo.class, "bar") runs just Foo.bar.
    final XmlInclude include = new XmlInclude(methodName);

    final XmlClass xmlClass = new XmlClass();
    xmlClass.setClass(clazz);
    xmlClass.setIncludedMethods(Collections.singletonList(include));

    final XmlSuite suite = new XmlSuite();
    // The XmlTest constructor attaches the test to the suite, so only the suite is handed to the
    // runner.
    final XmlTest test = new XmlTest(suite);
    test.setXmlClasses(Collections.singletonList(xmlClass));
    testNG.setXmlSuites(Collections.singletonList(suite));
  }

  @Override
  public void addListener(ITestListener listener) {
    // Any ITestListener not made by FactoriesImpl.makeTextListener fails this cast with
    // ClassCastException.
    final ITestListenerImpl listenerImpl = (ITestListenerImpl)listener;
    final TestListenerAdapter adapter = listenerImpl.getImpl();
    testNG.addListener(adapter);
  }

  @Override
  public boolean hasFailure() {
    // The status is set by run, so call this after run.
    final int status = testNG.getStatus();
    if (status == ExitCode.HAS_NO_TEST) {
      // A run that found no test is not reported as a failure.
      return false;
    }
    return testNG.hasFailure();
  }

  @Override
  public void run() {
    testNG.run();
  }
}
