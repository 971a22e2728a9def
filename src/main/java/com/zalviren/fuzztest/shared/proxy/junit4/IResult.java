package com.zalviren.fuzztest.shared.proxy.junit4;

import java.util.List;

/**
 * The result of a JUnit 4 run.
 */
public interface IResult {
  boolean wasSuccessful();

  List<IFailure> getFailures();
}
