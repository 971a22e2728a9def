package com.zalviren.fuzztest.shared.proxy.spring;

import java.lang.annotation.Annotation;

/**
 * Spring's {@code @PathVariable}: its name and value, and the annotation type it was read from.
 */
public class PathVariable {
  private final String name;
  private final String value;
  private final Class<? extends Annotation> annotationType;

  public PathVariable(String name, String value, Class<? extends Annotation> annotationType) {
    this.name = name;
    this.value = value;
    this.annotationType = annotationType;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public Class<? extends Annotation> getAnnotationType() {
    return annotationType;
  }
}
