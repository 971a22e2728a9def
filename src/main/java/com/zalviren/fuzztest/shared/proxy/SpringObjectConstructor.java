/*
 * Reflective queries about controllers, their endpoint mappings and their parameters. Each has a
 * default that answers with a neutral value: false, null or an empty list. An implementation
 * therefore only needs to override the queries it can answer. Code given only the defaults treats
 * no class as a controller and no parameter as required or supported.
 */
package com.zalviren.fuzztest.shared.proxy;

import com.zalviren.fuzztest.shared.proxy.spring.ControllerMethodParam;
import com.zalviren.fuzztest.shared.proxy.spring.EndpointMappingInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public interface SpringObjectConstructor {
  default boolean isSpringBootController(Class<?> testClass) {
    return false;
  }

  @Nullable
  default EndpointMappingInfo getSpringBootControllerRequestMapping(Executable unit) {
    return null;
  }

  default List<ControllerMethodParam> getControllerMethodParameterNamesAndDefaultValues(
      Executable unit) {
    // The default builds a new ArrayList on each call, so a caller may add to the returned list
    // without affecting later calls.
    return new ArrayList<>();
  }

  /**
   * idx is the zero-based position of the parameter within method's parameter list.
   */
  default boolean isRequestParamSupportedParameter(Method method, int idx) {
    return false;
  }

  default boolean isModelAttributeSupportedParameter(Method method, int idx) {
    return false;
  }

  default boolean isRequiredControllerParameter(Class<?> type, Annotation[] annotations) {
    return false;
  }

  /**
   * The default returns null even though the method is not marked Nullable, so callers must handle
   * a null header name.
   */
  default String getRequestHeaderName(Annotation reqHeaderAnnotation) {
    return null;
  }

  default boolean isRequestHeaderRequired(Annotation reqHeaderAnnotation) {
    return false;
  }

  default boolean isRequestBodyRequired(Annotation reqBodyAnnotation) {
    return false;
  }
}
