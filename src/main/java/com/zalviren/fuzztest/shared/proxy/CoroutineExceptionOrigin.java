/*
 * Names the five test lifecycle phases, from BEFORE_ALL to AFTER_ALL, that tag a throwable
 * reported through CoroutineSpecification.
 */
package com.zalviren.fuzztest.shared.proxy;

public enum CoroutineExceptionOrigin {
  BEFORE_ALL,
  BEFORE_EACH,
  TEST_METHOD,
  AFTER_EACH,
  AFTER_ALL
}
