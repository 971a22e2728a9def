package com.zalviren.fuzztest.shared.proxy;

/**
 * Creates the object a mock bean factory hands out: a mock or the real bean.
 */
public interface MockFactoryCreator {
  Object create();

  /**
   * Whether the created object may be kept and handed out again.
   */
  boolean isSingleton();
}
