package com.zalviren.fuzztest.shared.proxy;

import com.zalviren.fuzztest.shared.proxy.spring.BeanSetInfo;

/**
 * Thrown when a test context cannot be built because beans are missing; the {@link BeanSetInfo}
 * names them.
 */
public class MissingBeanException extends Exception {
  private final BeanSetInfo missingBeans;

  public MissingBeanException(BeanSetInfo missingBeans, Throwable cause) {
    super(cause);
    this.missingBeans = missingBeans;
  }

  public BeanSetInfo getMissingBeans() {
    return missingBeans;
  }
}
