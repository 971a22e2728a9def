package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * The view of an MVC response: a view name, a Spring View, or null.
 */
public interface MvcView {
  Object getView();
}
