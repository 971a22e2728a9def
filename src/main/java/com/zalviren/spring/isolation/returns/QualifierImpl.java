package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.Qualifier;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;

/**
 * Thin forwarder for Spring {@link Qualifier} annotation representation.
 *
 * <p>Reads the value of a qualifier annotation reflectively and provides access to it through the
 * {@link Qualifier} interface.
 */
public class QualifierImpl implements Qualifier {

  private final String value;

  /**
   * Creates a new Qualifier wrapper from the underlying annotation.
   *
   * <p>Extracts the 'value()' property from the provided annotation using reflection. The value is
   * expected to be a String representing the qualifier key.
   *
   * @param annotation the underlying {@link Qualifier} or {@link
   *     org.springframework.beans.factory.annotation.Qualifier} annotation instance
   * @throws NoSuchMethodException if the annotation doesn't have a value() method
   * @throws InvocationTargetException if invoking the value() method fails
   * @throws IllegalAccessException if the value() method is not accessible
   */
  public QualifierImpl(Annotation annotation)
      throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    // Read reflectively, so any annotation type with a value() method works. A non-String value
    // throws ClassCastException, and a missing value() throws NoSuchMethodException.
    value = (String) annotation.annotationType().getMethod("value").invoke(annotation);
  }

  /**
   * Returns the value of the qualifier annotation.
   *
   * @return the qualifier value as a String
   */
  @Override
  public String value() {
    return value;
  }
}
