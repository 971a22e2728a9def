/*
 * Hands out the Jersey 2 and Jersey 3 JerseyTest subclasses as Class objects, loading each by name
 * through the loader that loaded this helper. Callers can therefore reach them without linking
 * against either Jersey version.
 */
package com.zalviren.jersey.isolation;

import com.zalviren.fuzztest.shared.proxy.jersey.IJerseyHelper;

public class JerseyHelperImpl implements IJerseyHelper {
  /**
   * These strings must match the fully qualified class names exactly; a rename only surfaces at
   * runtime as ClassNotFoundException.
   */
  private static final String DIFFBLUE_JERSEY2_TEST_CLASS_NAME =
      "com.zalviren.jersey.isolation.DiffblueJersey2Test";
  private static final String DIFFBLUE_JERSEY3_TEST_CLASS_NAME =
      "com.zalviren.jersey.isolation.DiffblueJersey3Test";

  @Override
  public Class<?> getDiffblueJersey2TestClass() throws ClassNotFoundException {
    return loadClass(DIFFBLUE_JERSEY2_TEST_CLASS_NAME);
  }

  @Override
  public Class<?> getDiffblueJersey3TestClass() throws ClassNotFoundException {
    return loadClass(DIFFBLUE_JERSEY3_TEST_CLASS_NAME);
  }

  private Class<?> loadClass(String className) throws ClassNotFoundException {
    // Passing true runs static initialisation now, and using this class's loader resolves the test
    // class against the same Jersey libraries as this helper.
    return Class.forName(className, true, getClass().getClassLoader());
  }
}
