package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * A field mapped to a table column.
 */
public interface MappedField {
  String getFieldName();

  /**
   * Empty when the column annotation names no column.
   */
  String getColumnName();

  Class<?> getType();

  boolean isNotNull();
}
