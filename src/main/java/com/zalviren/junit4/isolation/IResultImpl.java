/*
 * Exposes a finished JUnit 4 Result through IResult, forwarding the success flag and wrapping each
 * failure in IFailureImpl.
 */
package com.zalviren.junit4.isolation;

import com.zalviren.fuzztest.shared.proxy.junit4.IFailure;
import com.zalviren.fuzztest.shared.proxy.junit4.IResult;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.runner.Result;

public class IResultImpl implements IResult {
  private final Result impl;

  public IResultImpl(Result impl) {
    this.impl = impl;
  }

  public Result getImpl() {
    return this.impl;
  }

  @Override
  public boolean wasSuccessful() {
    return impl.wasSuccessful();
  }

  @Override
  public List<IFailure> getFailures() {
    // Builds a new list of new wrappers on every call; the list is empty when no test failed.
    return impl.getFailures().stream().map(IFailureImpl::new).collect(Collectors.toList());
  }
}
