package com.zalviren.fuzztest.shared.proxy.spring;

import java.util.List;

/**
 * A JPA entity: its own mapped class, its table and its mapped superclasses, nearest first.
 */
public interface PersistentEntity {
  MappedClass getInfo();

  /**
   * Empty when the entity has no table annotation.
   */
  String getTableName();

  List<MappedClass> getMappedSuperClasses();
}
