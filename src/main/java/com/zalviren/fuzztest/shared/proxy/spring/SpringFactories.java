/*
 * Adapts Spring annotations, entities, controller results and application contexts into this
 * package's own types. The tryCastTo and simulate methods return an Optional, and an empty result
 * is their declared way to decline an annotation. The context builders and the parameter-name
 * lookup declare checked exceptions that callers must handle.
 */
package com.zalviren.fuzztest.shared.proxy.spring;

import com.zalviren.fuzztest.shared.proxy.BeanInstantiationException;
import com.zalviren.fuzztest.shared.proxy.LibraryLinkageException;
import com.zalviren.fuzztest.shared.proxy.MissingBeanException;
import com.zalviren.fuzztest.shared.proxy.PropertyResolveException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Optional;

public interface SpringFactories {
  Optional<AliasFor> tryCastToAliasFor(Annotation annotation);

  Optional<Qualifier> simulateQualifier(Annotation annotation);

  Optional<PersistentEntity> makePersistentEntity(Class<?> entityClass);

  Optional<CookieValue> tryCastToCookieValue(Annotation cookieValueAnnotation);

  Optional<ModelAttribute> tryCastToModelAttribute(Annotation modelAttribute);

  Optional<SessionAttributes> tryCastToSessionAttributes(Annotation sessionAttributesAnnotation);

  Optional<PathVariable> tryCastToPathVariable(Annotation pathVariableAnnotation);

  /**
   * makeTestContext and makeCleanTestContext take the same test class and declare the same four
   * checked exceptions: library linkage, missing bean, bean instantiation and property resolution.
   */
  ApplicationContext makeTestContext(Class<?> testClass) throws LibraryLinkageException,
      MissingBeanException, BeanInstantiationException, PropertyResolveException;

  ApplicationContext makeCleanTestContext(Class<?> testClass) throws LibraryLinkageException,
      MissingBeanException, BeanInstantiationException, PropertyResolveException;

  /**
   * The result is an Optional, so a status code may have no matching HttpStatus constant.
   */
  Optional<HttpStatus> httpStatusOfStatusCode(int httpStatus);

  ReplayResults getReplayResultsFromControllerResponse(Object controllerResult);

  Optional<ValidationPattern> tryCastToPattern(Annotation patternAnnotation);

  /**
   * argIndex is the zero-based index of the parameter in method; a LibraryLinkageException reports
   * a failed library lookup.
   */
  String getVariableNameForParameter(Method method, int argIndex) throws LibraryLinkageException;
}
