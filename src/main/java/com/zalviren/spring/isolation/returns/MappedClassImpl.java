package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.MappedClass;
import com.zalviren.fuzztest.shared.proxy.spring.MappedField;

import jakarta.persistence.Column;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Thin forwarder for {@link MappedClass} representation.
 *
 * <p>Provides a wrapper around JPA (Jakarta Persistence API or Java Persistence API) entity
 * classes.
 *
 * <p>This class analyzes a given class type and collects meta-information about all declared
 * fields annotated with {@code @jakarta.persistence.Column} or {@code @javax.persistence.Column}.
 */
public class MappedClassImpl implements MappedClass {

  private final Class<?> type;
  private final List<MappedField> mappedFields;

  @Override
  public Class<?> getType() {
    return type;
  }

  @Override
  public List<MappedField> getMappedFields() {
    return mappedFields;
  }

  /**
   * Creates and initializes a new MappedClass from the provided class type.
   *
   * <p>Enumerates all declared fields of the given class and collects meta-information about
   * persistence mappings and constraints.
   *
   * @param classType the JPA entity class to analyze
   */
  public MappedClassImpl(Class<?> classType) {
    type = classType;
    mappedFields = new ArrayList<>();

    // Only fields declared on this class are scanned. Inherited mapped fields are collected by
    // PersistentEntityImpl through its mapped superclasses.
    for (Field field : type.getDeclaredFields()) {
      // Matching by canonical name avoids referring to either Column class just to test whether it
      // is present.
      boolean isJakartaColumn = hasAnnotation(field, "jakarta.persistence.Column");
      boolean isJavaxColumn = hasAnnotation(field, "javax.persistence.Column");

      // A field with both Column annotations is recorded once, from the jakarta one.
      if (isJakartaColumn) {
        // The last argument is true only for NotNull or NotEmpty from the same namespace as the
        // column. A javax constraint on a jakarta column does not count.
        mappedFields.add(
            new MappedFieldImpl(
                field.getName(),
                field.getAnnotation(Column.class).name(),
                field.getType(),
                hasAnnotationMatching(
                    field, "jakarta\\.validation\\.constraints\\.(NotNull|NotEmpty)")));
      } else if (isJavaxColumn) {
        mappedFields.add(
            new MappedFieldImpl(
                field.getName(),
                field.getAnnotation(javax.persistence.Column.class).name(),
                field.getType(),
                hasAnnotationMatching(
                    field, "javax\\.validation\\.constraints\\.(NotNull|NotEmpty)")));
      }
    }
  }

  /**
   * Checks if a field contains a specific annotation by its canonical name.
   *
   * @param field the field to examine
   * @param annotation the canonical name of the annotation to look for
   * @return true if the field has the annotation, false otherwise
   */
  private boolean hasAnnotation(Field field, String annotation) {
    // Early exit for unannotated fields; the stream below would also return false.
    if (field.getAnnotations().length == 0) {
      return false;
    }

    // Exact canonical-name comparison, for example jakarta.persistence.Column. Meta-annotations
    // are not followed.
    return Arrays.stream(field.getAnnotations())
        .map(Annotation::annotationType)
        .anyMatch(c -> c.getCanonicalName().equals(annotation));
  }

  /**
   * Checks if a field contains any annotation matching a regex pattern.
   *
   * @param field the field to examine
   * @param regex the regular expression pattern to match against annotation names
   * @return true if any annotation on the field matches the pattern, false otherwise
   */
  private boolean hasAnnotationMatching(Field field, String regex) {
    if (field.getAnnotations().length == 0) {
      return false;
    }

    // matches() requires the whole name to match. So jakarta.validation.constraints.NotNull
    // passes, while NotBlank, or a name that merely contains NotNull, does not.
    return Arrays.stream(field.getAnnotations())
        .map(Annotation::annotationType)
        .anyMatch(c -> c.getCanonicalName().matches(regex));
  }

  /**
   * Compares this MappedClass with another object for equality.
   *
   * <p>Two MappedClass instances are equal if they represent the same class type and have equal
   * mapped fields.
   *
   * @param o the object to compare with
   * @return true if the objects are equal, false otherwise
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MappedClassImpl that = (MappedClassImpl) o;
    // mappedFields follows the order from getDeclaredFields, and list equality depends on that
    // order.
    return Objects.equals(type, that.type) && Objects.equals(mappedFields, that.mappedFields);
  }

  /**
   * Returns the hash code for this MappedClass based on its type and mapped fields.
   *
   * @return the hash code value
   */
  @Override
  public int hashCode() {
    return Objects.hash(type, mappedFields);
  }
}
