/*
 * The nine HTTP statuses that httpStatusOfStatusCode can return inside an Optional.
 */
package com.zalviren.fuzztest.shared.proxy.spring;

public enum HttpStatus {
  OK,
  FOUND,
  NOT_FOUND,
  FORBIDDEN,
  NO_CONTENT,
  ACCEPTED,
  CREATED,
  UNAUTHORIZED,
  INTERNAL_SERVER_ERROR
}
