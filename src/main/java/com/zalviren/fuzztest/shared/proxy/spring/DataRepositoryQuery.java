package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * The query behind a repository method.
 */
public interface DataRepositoryQuery {
  String getQueryString();

  QueryLanguage getQueryLanguage();
}
