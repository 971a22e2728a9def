/*
 * Immutable record of a field name, its column name, its Java type and whether it is marked
 * not-null, exposed through the shared MappedField interface. Equality and hashing use all four
 * values, so identical mappings collapse into one entry in a set.
 */
package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.MappedField;

import java.util.Objects;

/**
 * A field mapped to a column, with whether a not-null constraint is on it.
 */
public class MappedFieldImpl implements MappedField {
  private final String fieldName;
  private final String columnName;
  private final Class<?> type;
  private final boolean notNull;

  public MappedFieldImpl(String fieldName, String columnName, Class<?> type, boolean notNull) {
    this.fieldName = fieldName;
    this.columnName = columnName;
    this.type = type;
    this.notNull = notNull;
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  @Override
  public String getColumnName() {
    return columnName;
  }

  @Override
  public Class<?> getType() {
    return type;
  }

  @Override
  public boolean isNotNull() {
    return notNull;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class comparison keeps equality symmetric when subclasses are involved.
    if (o == null || getClass() != o.getClass()) return false;
    MappedFieldImpl that = (MappedFieldImpl) o;
    // Class objects compare by identity, so two same-named types from different class loaders make
    // the mappings unequal.
    return notNull == that.notNull
        && Objects.equals(fieldName, that.fieldName)
        && Objects.equals(columnName, that.columnName)
        && Objects.equals(type, that.type);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fieldName, columnName, type, notNull);
  }
}
