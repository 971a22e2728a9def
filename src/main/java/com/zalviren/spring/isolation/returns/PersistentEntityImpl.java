package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.MappedClass;
import com.zalviren.fuzztest.shared.proxy.spring.PersistentEntity;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.persistence.Table;

/**
 * Thin forwarder for {@link PersistentEntity} representation.
 *
 * <p>Provides a wrapper around JPA (Jakarta Persistence API or Java Persistence API) entity
 * classes.
 *
 * <p>This class analyzes a given entity class type and collects its mapped class information, its
 * table name and its mapped superclasses.
 */
public class PersistentEntityImpl implements PersistentEntity {

  private final MappedClass info;
  private final String tableName;
  private final List<MappedClass> mappedSuperClasses;

  @Override
  public MappedClass getInfo() {
    return info;
  }

  @Override
  public String getTableName() {
    return tableName;
  }

  @Override
  public List<MappedClass> getMappedSuperClasses() {
    return mappedSuperClasses;
  }

  /**
   * Creates and initializes a new PersistentEntity from the provided class type.
   *
   * <p>Extracts table name information from @Table annotations and enumerates mapped superclasses
   * to build complete entity mapping information.
   *
   * @param classType the JPA entity class to analyze
   */
  public PersistentEntityImpl(Class<?> classType) {
    // Covers the entity class's own fields. Inherited mapped fields come from mappedSuperClasses
    // below.
    info = new MappedClassImpl(classType);
    // Detected by canonical name, so the test needs neither Table class loaded.
    boolean isJakartaTable = hasAnnotation(info.getType(), "jakarta.persistence.Table");
    boolean isJavaxTable = hasAnnotation(info.getType(), "javax.persistence.Table");

    // javax is checked first here, so an entity carrying both Table annotations takes the javax
    // name.
    if (isJavaxTable) {
      tableName = info.getType().getAnnotation(Table.class).name();
    } else if (isJakartaTable) {
      tableName = info.getType().getAnnotation(jakarta.persistence.Table.class).name();
    } else {
      // tableName is never null; it is empty when there is no Table annotation.
      tableName = "";
    }

    mappedSuperClasses = new ArrayList<>();
    // Walks from the nearest superclass up to Object. Only classes marked MappedSuperclass are
    // kept; unmarked classes in between are skipped without ending the walk. For example, Entity →
    // Base(@MappedSuperclass) → Object gives [Base].
    for (Class<?> superClass = classType.getSuperclass();
        superClass != null;
        superClass = superClass.getSuperclass()) {
      if (hasAnnotation(superClass, "javax.persistence.MappedSuperclass")
          || hasAnnotation(superClass, "jakarta.persistence.MappedSuperclass")) {
        mappedSuperClasses.add(new MappedClassImpl(superClass));
      }
    }
  }

  /**
   * Checks if a class contains a specific annotation by its canonical name.
   *
   * @param cls the class to examine
   * @param annotation the canonical name of the annotation to look for
   * @return true if the class has the annotation, false otherwise
   */
  private boolean hasAnnotation(Class cls, String annotation) {
    // Early exit for unannotated classes; the stream below would also return false.
    if (cls.getAnnotations().length == 0) {
      return false;
    }

    return Arrays.stream(cls.getAnnotations())
        .map(Annotation::annotationType)
        .anyMatch(c -> c.getCanonicalName().equals(annotation));
  }

  /**
   * Compares this PersistentEntity with another object for equality.
   *
   * <p>Two PersistentEntity instances are equal if they have the same class info, table name, and
   * mapped superclasses.
   *
   * @param o the object to compare with
   * @return true if the objects are equal, false otherwise
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PersistentEntityImpl that = (PersistentEntityImpl) o;
    // mappedSuperClasses is ordered nearest-first, and list equality depends on that order.
    return Objects.equals(info, that.info)
        && Objects.equals(tableName, that.tableName)
        && Objects.equals(mappedSuperClasses, that.mappedSuperClasses);
  }

  /**
   * Returns the hash code for this PersistentEntity based on its core properties.
   *
   * @return the hash code value
   */
  @Override
  public int hashCode() {
    return Objects.hash(info, tableName, mappedSuperClasses);
  }
}
