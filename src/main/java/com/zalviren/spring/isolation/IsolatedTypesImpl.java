/*
 * Hands out Class objects for Spring MVC test, servlet, JPA, Spring Data, transaction, validation,
 * Hamcrest and the project's own test annotations through the shared IsolatedTypes interface. Most
 * methods return a class literal directly, and because the literal is resolved when the method
 * runs, a missing library reaches the caller as a LinkageError. The persistence and Mongo
 * annotations and the two validation types catch that error and return an empty Optional, while
 * the three transaction types return null. getCookieClass finds the cookie type through the
 * addCookie signature instead of naming it.
 */
package com.zalviren.spring.isolation;

import com.zalviren.cover.annotations.InTestsMock;
import com.zalviren.cover.annotations.InTestsUseBytes;
import com.zalviren.cover.annotations.InTestsUseCharacters;
import com.zalviren.cover.annotations.InTestsUseClasses;
import com.zalviren.cover.annotations.InTestsUseDoubles;
import com.zalviren.cover.annotations.InTestsUseEnums;
import com.zalviren.cover.annotations.InTestsUseFloats;
import com.zalviren.cover.annotations.InTestsUseIntegers;
import com.zalviren.cover.annotations.InTestsUseLongs;
import com.zalviren.cover.annotations.InTestsUseShorts;
import com.zalviren.cover.annotations.InTestsUseStrings;
import com.zalviren.cover.annotations.InterestingTestFactory;
import com.zalviren.fuzztest.shared.proxy.IsolatedTypes;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.MappedSuperclass;
import javax.servlet.http.Part;

import org.hamcrest.Matchers;
import org.springframework.beans.BeanInstantiationException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.repository.Repository;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockPart;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.result.ContentResultMatchers;
import org.springframework.test.web.servlet.result.CookieResultMatchers;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;
import org.springframework.test.web.servlet.result.ModelResultMatchers;
import org.springframework.test.web.servlet.result.StatusResultMatchers;
import org.springframework.test.web.servlet.result.ViewResultMatchers;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.test.web.servlet.setup.StandaloneMockMvcBuilder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.util.MultiValueMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;

@SuppressWarnings("unchecked")
public class IsolatedTypesImpl implements IsolatedTypes {
  /**
   * Evaluating MockMvc.class resolves the class at this point, so without the Spring test library
   * on the classpath the call throws a LinkageError such as NoClassDefFoundError, as the throws
   * clause declares.
   */
  @Override
  public Class<?> MockMvc() throws LinkageError {
    return MockMvc.class;
  }

  @Override
  public Class<?> MockMvcBuilders() throws LinkageError {
    // Like MockMvc, this and the other unguarded getters leave a LinkageError to the caller.
    return MockMvcBuilders.class;
  }

  @Override
  public Class<?> StandaloneMockMvcBuilder() throws LinkageError {
    return StandaloneMockMvcBuilder.class;
  }

  @Override
  public Class<?> HttpStatus() throws LinkageError {
    // HttpStatus lives in spring-web, so this getter needs only the core web library, not the test
    // module.
    return HttpStatus.class;
  }

  @Override
  public Class<?> MockHttpServletResponse() throws LinkageError {
    // MockHttpServletResponse is also the class whose addCookie signature getCookieClass inspects.
    return MockHttpServletResponse.class;
  }

  @Override
  public Class<?> MvcResult() throws LinkageError {
    return MvcResult.class;
  }

  @Override
  public Class<?> ResultActions() throws LinkageError {
    return ResultActions.class;
  }

  @Override
  public Class<?> MockHttpServletRequestBuilder() throws LinkageError {
    return MockHttpServletRequestBuilder.class;
  }

  @Override
  public Class<?> MockMultipartHttpServletRequestBuilder() throws LinkageError {
    return MockMultipartHttpServletRequestBuilder.class;
  }

  @Override
  public Class<?> Part() throws LinkageError {
    // Part belongs to the javax.servlet API, a different library from the Spring test types around
    // it, so its availability is independent of theirs.
    return Part.class;
  }

  @Override
  public Class<?> MockPart() throws LinkageError {
    return MockPart.class;
  }

  @Override
  public Class<?> MockMultipartFile() throws LinkageError {
    return MockMultipartFile.class;
  }

  @Override
  public Class<?> MockMvcRequestBuilders() throws LinkageError {
    // MockMvcRequestBuilders and MockMvcResultMatchers are the static entry points that produce
    // the request builders and matcher types returned by neighbouring getters.
    return MockMvcRequestBuilders.class;
  }

  @Override
  public Class<?> ContentResultMatchers() throws LinkageError {
    return ContentResultMatchers.class;
  }

  @Override
  public Class<?> MockMvcResultMatchers() throws LinkageError {
    return MockMvcResultMatchers.class;
  }

  @Override
  public Class<?> ModelResultMatchers() throws LinkageError {
    return ModelResultMatchers.class;
  }

  @Override
  public Class<?> ViewResultMatchers() throws LinkageError {
    return ViewResultMatchers.class;
  }

  @Override
  public Class<?> StatusResultMatchers() throws LinkageError {
    return StatusResultMatchers.class;
  }

  @Override
  public Class<?> CookieResultMatchers() throws LinkageError {
    return CookieResultMatchers.class;
  }

  @Override
  public Class<?> Model() throws LinkageError {
    return Model.class;
  }

  @Override
  public Class<?> ModelMap() throws LinkageError {
    return ModelMap.class;
  }

  @Override
  public Class<?> BindingResult() throws LinkageError {
    return BindingResult.class;
  }

  /**
   * Annotation getters return Class<? extends Annotation> so callers can pass the result to
   * getAnnotation or isAnnotationPresent without a cast.
   */
  @Override
  public Class<? extends Annotation> PathVariable() throws LinkageError {
    return PathVariable.class;
  }

  @Override
  public Class<?> MultiValueMap() throws LinkageError {
    return MultiValueMap.class;
  }

  @Override
  public Class<?> Repository() throws LinkageError {
    return Repository.class;
  }

  @Override
  public Class<? extends Annotation> Transactional() throws LinkageError {
    return Transactional.class;
  }

  /**
   * This Query is the Spring Data JPA annotation, so it needs that module on the classpath even
   * though Repository comes from Spring Data Commons.
   */
  @Override
  public Class<? extends Annotation> Query() throws LinkageError {
    return Query.class;
  }

  @Override
  public Class<? extends Annotation> SpringBootConfiguration() throws LinkageError {
    return SpringBootConfiguration.class;
  }

  @Override
  public Class<? extends Annotation> SpringBootApplication() throws LinkageError {
    return SpringBootApplication.class;
  }

  /**
   * No throws clause here, but LinkageError is unchecked, so the call fails the same way as the
   * getters that declare it.
   */
  @Override
  public Class<? extends Annotation> ModelAttribute() {
    return ModelAttribute.class;
  }

  @Override
  public Class<? extends Annotation> Configuration() {
    return Configuration.class;
  }

  @Override
  public Class<?> Matchers() throws LinkageError {
    // Matchers is Hamcrest's class, a separate library that must be present alongside Spring.
    return Matchers.class;
  }

  @Override
  public Optional<Class<? extends Annotation>> Entity() {
    // Entity is named only inside the lambda, so an application without JPA gets Optional.empty()
    // here instead of a NoClassDefFoundError.
    return loadOptionalAnnotation(() -> Entity.class);
  }

  /**
   * Load an optional annotation.
   * <br>
   * The supplier defers loading of the annotation class so that a
   * linkage error occurs inside the try block and is caught there.
   *
   * @param supplier
   *         A lambda to supply the annotation
   * @return an optional class object, empty if the class cannot be linked
   */
  private Optional<Class<? extends Annotation>> loadOptionalAnnotation(
          Supplier<Class<? extends Annotation>> supplier) {
    try {
      // A class literal is never null, so Optional.of cannot throw here.
      return Optional.of(supplier.get());
    } catch (LinkageError e) {
      // Any LinkageError, not only a missing class, maps to empty, e.g. an annotation whose own
      // dependencies fail to link.
      return Optional.empty();
    }
  }

  @Override
  public Optional<Class<? extends Annotation>> Document() {
    // Spring Data MongoDB's Document annotation; empty when that module is absent.
    return loadOptionalAnnotation(() -> Document.class);
  }

  @Override
  public Optional<Class<? extends Annotation>> Embeddable() {
    // Embeddable and MappedSuperclass come from javax.persistence like Entity and GeneratedValue,
    // so these four become empty together when that package is missing.
    return loadOptionalAnnotation(() -> Embeddable.class);
  }

  @Override
  public Optional<Class<? extends Annotation>> MappedSuperclass() {
    return loadOptionalAnnotation(() -> MappedSuperclass.class);
  }

  @Override
  public Class<?> RequestBuilder() throws LinkageError {
    return RequestBuilder.class;
  }

  @Override
  public Class<?> KeyHolder() throws LinkageError {
    // KeyHolder belongs to Spring JDBC, yet unlike the JPA annotations it is returned unguarded.
    return KeyHolder.class;
  }

  @Override
  public Optional<Class<? extends Annotation>> GeneratedValue() {
    return loadOptionalAnnotation(() -> GeneratedValue.class);
  }

  @Override
  public Class<?> getCookieClass() {
    // If MockHttpServletResponse declares no addCookie, get throws NoSuchElementException.
    Method addCookie =
            Arrays.stream(MockHttpServletResponse.class.getDeclaredMethods())
                    .filter(method -> method.getName().equals("addCookie"))
                    .findFirst()
                    .get();
    // The first parameter's type is the cookie class the loaded response class was compiled
    // against, found without naming a servlet package here.
    return addCookie.getParameters()[0].getType();
  }

  @Nullable
  @Override
  public Class<?> TransactionDefinition() {
    try {
      // Unlike loadOptionalAnnotation, the literal sits directly in the try; it is still resolved
      // only when this line runs, so the LinkageError is caught here and callers test for null.
      return TransactionDefinition.class;
    } catch (LinkageError e) {
      return null;
    }
  }

  @Nullable
  @Override
  public Class<?> TransactionStatus() {
    try {
      return TransactionStatus.class;
    } catch (LinkageError e) {
      return null;
    }
  }

  @Nullable
  @Override
  public Class<?> PlatformTransactionManager() {
    try {
      return PlatformTransactionManager.class;
    } catch (LinkageError e) {
      return null;
    }
  }

  @Override
  public Optional<Class<?>> MethodValidationPostProcessor() {
    try {
      // Wraps the class in Optional instead of returning null as the transaction getters do; empty
      // when Spring's bean validation support cannot be linked.
      return Optional.of(MethodValidationPostProcessor.class);
    } catch (LinkageError e) {
      return Optional.empty();
    }
  }

  @Override
  public Optional<Class<? extends Annotation>> Validated() {

    try {
      // Same guard for the Validated annotation, typed as an annotation class.
      return Optional.of(Validated.class);
    } catch (LinkageError e) {
      return Optional.empty();
    }
  }

  @Override
  public Class<?> BeanCreationException() {
    // Returned unguarded, like the MVC test types.
    return BeanCreationException.class;
  }

  @Override
  public Class<?> BeanInstantiationException() {
    return BeanInstantiationException.class;
  }

  @Override
  public Class<?> InitialzingBean() {
    // Maps the interface's InitialzingBean method to Spring's InitializingBean.
    return InitializingBean.class;
  }

  @Override
  public Class<? extends Annotation> InTestsUseClasses() {
    // The project's own test annotations are returned as plain literals; a missing annotations
    // library throws LinkageError rather than returning null.
    return InTestsUseClasses.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseStrings() {
    return InTestsUseStrings.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseEnums() {
    return InTestsUseEnums.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseCharacters() {
    return InTestsUseCharacters.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseBytes() {
    return InTestsUseBytes.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseShorts() {
    return InTestsUseShorts.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseIntegers() {
    return InTestsUseIntegers.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseLongs() {
    return InTestsUseLongs.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseFloats() {
    return InTestsUseFloats.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsUseDoubles() {
    return InTestsUseDoubles.class;
  }

  @Override
  public Class<? extends Annotation> InterestingTestFactory() {
    // InterestingTestFactory carries no @Nullable, unlike the InTestsUse getters, yet behaves the
    // same when its class is missing.
    return InterestingTestFactory.class;
  }

  @Nullable
  @Override
  public Class<? extends Annotation> InTestsMock() {
    return InTestsMock.class;
  }
}
