package com.zalviren.fuzztest.shared.proxy.spring;

import java.util.Map;

/**
 * The model attributes of an MVC response.
 */
public interface MvcModel {
  Map<String, Object> getModelMap();
}
