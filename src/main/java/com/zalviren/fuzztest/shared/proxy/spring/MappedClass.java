package com.zalviren.fuzztest.shared.proxy.spring;

import java.util.List;

/**
 * A class with its column-mapped fields.
 */
public interface MappedClass {
  Class<?> getType();

  List<MappedField> getMappedFields();
}
