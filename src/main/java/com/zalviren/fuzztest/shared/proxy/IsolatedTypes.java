/*
 * Hands out reflected Class objects for web-test, Spring, persistence and test-annotation types,
 * so that callers can work with these library types through reflection. The methods come in three
 * styles. Most return a Class directly and declare LinkageError. Five annotation lookups wrap the
 * result in Optional. The last group is marked Nullable. Callers must handle each style by its own
 * rule: catch the error, test the Optional, or check for null.
 */
package com.zalviren.fuzztest.shared.proxy;

import java.lang.annotation.Annotation;
import java.util.Optional;

import javax.annotation.Nullable;

public interface IsolatedTypes {
  /**
   * LinkageError is unchecked, so this throws clause only documents the failure; the compiler does
   * not force callers to catch it.
   */
  Class<?> MockMvc() throws LinkageError;

  Class<?> MockMvcBuilders() throws LinkageError;

  Class<?> StandaloneMockMvcBuilder() throws LinkageError;

  Class<?> HttpStatus() throws LinkageError;

  Class<?> MockHttpServletResponse() throws LinkageError;

  Class<?> MvcResult() throws LinkageError;

  Class<?> ResultActions() throws LinkageError;

  Class<?> MockHttpServletRequestBuilder() throws LinkageError;

  Class<?> MockMultipartHttpServletRequestBuilder() throws LinkageError;

  Class<?> MockPart() throws LinkageError;

  Class<?> Part() throws LinkageError;

  Class<?> MockMultipartFile() throws LinkageError;

  Class<?> MockMvcRequestBuilders() throws LinkageError;

  Class<?> ContentResultMatchers() throws LinkageError;

  Class<?> MockMvcResultMatchers() throws LinkageError;

  Class<?> ModelResultMatchers() throws LinkageError;

  Class<?> ViewResultMatchers() throws LinkageError;

  Class<?> StatusResultMatchers() throws LinkageError;

  Class<?> CookieResultMatchers() throws LinkageError;

  Class<?> Model() throws LinkageError;

  Class<?> ModelMap() throws LinkageError;

  Class<?> BindingResult() throws LinkageError;

  /**
   * These lookups are typed as annotation classes, so callers can pass the result straight to
   * getAnnotation or isAnnotationPresent without casting.
   */
  Class<? extends Annotation> PathVariable() throws LinkageError;

  Class<?> MultiValueMap() throws LinkageError;

  Class<?> Repository() throws LinkageError;

  Class<? extends Annotation> Transactional() throws LinkageError;

  Class<? extends Annotation> Query() throws LinkageError;

  Class<? extends Annotation> SpringBootConfiguration() throws LinkageError;

  Class<? extends Annotation> SpringBootApplication() throws LinkageError;

  Class<? extends Annotation> ModelAttribute() throws LinkageError;

  Class<? extends Annotation> Configuration()
      throws LinkageError;

  /**
   * An empty Optional here is the declared way to report that the annotation is not available, in
   * contrast to the LinkageError methods above.
   */
  Optional<Class<? extends Annotation>> Entity();

  Optional<Class<? extends Annotation>> Document();

  Optional<Class<? extends Annotation>> Embeddable();

  Optional<Class<? extends Annotation>> MappedSuperclass();

  Optional<Class<? extends Annotation>> GeneratedValue();

  /**
   * Unlike its neighbours, this one is named with a get prefix, but it follows the same contract:
   * it returns a Class and declares LinkageError.
   */
  Class<?> getCookieClass() throws LinkageError;

  Class<?> Matchers() throws LinkageError;

  Class<?> RequestBuilder() throws LinkageError;

  Class<?> KeyHolder() throws LinkageError;

  /**
   * No throws clause is declared here, but because LinkageError is unchecked these methods can
   * still raise it.
   */
  Class<?> PlatformTransactionManager();

  Class<?> TransactionDefinition();

  Class<?> TransactionStatus();

  Optional<Class<?>> MethodValidationPostProcessor();

  Optional<Class<? extends Annotation>> Validated();

  Class<?> BeanCreationException();

  Class<?> BeanInstantiationException();

  Class<?> InitialzingBean();

  /**
   * Each method in this group may return null, so callers must check for null before using the
   * annotation type.
   */
  @Nullable
  Class<? extends Annotation> InTestsUseClasses();

  @Nullable
  Class<? extends Annotation> InTestsUseStrings();

  @Nullable
  Class<? extends Annotation> InTestsUseEnums();

  @Nullable
  Class<? extends Annotation> InTestsUseCharacters();

  @Nullable
  Class<? extends Annotation> InTestsUseBytes();

  @Nullable
  Class<? extends Annotation> InTestsUseShorts();

  @Nullable
  Class<? extends Annotation> InTestsUseIntegers();

  @Nullable
  Class<? extends Annotation> InTestsUseLongs();

  @Nullable
  Class<? extends Annotation> InTestsUseFloats();

  @Nullable
  Class<? extends Annotation> InTestsUseDoubles();

  @Nullable
  Class<? extends Annotation> InterestingTestFactory();

  @Nullable
  Class<? extends Annotation> InTestsMock();
}
