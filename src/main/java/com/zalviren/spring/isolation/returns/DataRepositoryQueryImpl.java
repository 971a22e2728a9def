/*
 * Describes one repository method's query: the value of its Query annotation, read as SQL, or else
 * the method's own name, tagged as a Spring method-name query, together with any Transactional
 * annotation on the method. Equality and hashing cover all three values.
 */
package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.DataRepositoryQuery;
import com.zalviren.fuzztest.shared.proxy.spring.QueryLanguage;

import java.lang.reflect.Executable;
import java.util.Objects;

import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public class DataRepositoryQueryImpl implements DataRepositoryQuery {
  private final String queryString;
  private final QueryLanguage queryLanguage;
  public final Transactional transactional;

  @Override
  public String getQueryString() {
    return queryString;
  }

  @Override
  public QueryLanguage getQueryLanguage() {
    return queryLanguage;
  }

  public Transactional getTransactional() {
    return transactional;
  }

  /**
   * @param queryString A query string
   * @return The query language; currently always SQL
   */
  public QueryLanguage detectQueryLanguage(String queryString) {
    // The string is not inspected, so every annotated query is reported as SQL.
    return QueryLanguage.SQL;
  }

  public DataRepositoryQueryImpl(Executable methodType) {
    Query query = methodType.getAnnotation(Query.class);
    if (query != null) {
      this.queryString = query.value();
      this.queryLanguage = detectQueryLanguage(this.queryString);
    } else {
      // Without a Query annotation, a method named findByEmail gives the query string
      // "findByEmail".
      this.queryString = methodType.getName();
      this.queryLanguage = QueryLanguage.SPRING_METHOD_NAME;
    }
    // Null when the method has no Transactional annotation.
    this.transactional = methodType.getAnnotation(Transactional.class);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DataRepositoryQueryImpl that = (DataRepositoryQueryImpl) o;
    // Both sources of queryString yield a string, so a plain equals call is used; transactional
    // may be null, so it needs Objects.equals.
    return queryString.equals(that.queryString)
        && queryLanguage == that.queryLanguage
        && Objects.equals(transactional, that.transactional);
  }

  @Override
  public int hashCode() {
    return Objects.hash(queryString, queryLanguage, transactional);
  }
}
