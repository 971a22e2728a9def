package com.zalviren.fuzztest.shared.proxy.junit4;

/**
 * A JUnit 4 core that runs requests and reports to its listeners.
 */
public interface IJUnitCore {
  void addListener(IRunListener listener);

  IResult run(IRequest request);
}
