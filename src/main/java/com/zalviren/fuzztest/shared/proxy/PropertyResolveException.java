package com.zalviren.fuzztest.shared.proxy;

import java.lang.reflect.Field;
import java.lang.reflect.Parameter;

import javax.annotation.Nullable;

/**
 * Thrown when a property placeholder of a test context cannot be resolved. The injection point is
 * a field or a parameter; the other one is null.
 */
public class PropertyResolveException extends Exception {
  private final String injectionPoint;
  @Nullable private final Field field;
  @Nullable private final Parameter parameter;

  public PropertyResolveException(String injectionPoint, @Nullable Field field,
      @Nullable Parameter parameter, Throwable cause) {
    super(injectionPoint, cause);
    this.injectionPoint = injectionPoint;
    this.field = field;
    this.parameter = parameter;
  }

  public String getInjectionPoint() {
    return injectionPoint;
  }

  @Nullable
  public Field getField() {
    return field;
  }

  @Nullable
  public Parameter getParameter() {
    return parameter;
  }
}
