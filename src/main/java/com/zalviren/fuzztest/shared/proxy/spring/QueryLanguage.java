package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * How a repository query is written: SQL text, or a Spring Data method name.
 */
public enum QueryLanguage {
  SQL,
  SPRING_METHOD_NAME
}
