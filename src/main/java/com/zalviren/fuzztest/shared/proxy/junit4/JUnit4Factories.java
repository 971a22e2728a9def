package com.zalviren.fuzztest.shared.proxy.junit4;

import java.io.PrintStream;

/**
 * Makes the JUnit 4 objects a host needs to run tests.
 */
public interface JUnit4Factories {
  IJUnitCore makeJUnitCore();

  IRequest requestMethod(Class<?> clazz, String methodName);

  IRequest requestClass(Class<?> clazz);

  IRunListener makeTextListener(PrintStream output);
}
