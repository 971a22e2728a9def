package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.AliasFor;

import java.lang.annotation.Annotation;

/**
 * Thin reflection forwarder for {@link AliasFor} annotation representation.
 *
 * <p>Wraps an instance of the Spring {@code AliasFor} annotation and provides access to its
 * properties through the {@link AliasFor} interface.
 */
public class AliasForImpl implements AliasFor {

  /**
   * Spring's annotation is named in full because the implemented interface has the same simple
   * name, AliasFor.
   */
  final org.springframework.core.annotation.AliasFor aliasFor;

  /**
   * Creates a new AliasFor wrapper from the underlying Spring annotation.
   *
   * @param aliasFor the underlying annotation instance
   */
  public AliasForImpl(org.springframework.core.annotation.AliasFor aliasFor) {
    this.aliasFor = aliasFor;
  }

  /**
   * Returns the annotation type that this alias targets.
   *
   * <p>Delegates to the underlying Spring annotation's annotation() method, providing access to
   * the annotation class that contains the aliased attribute.
   *
   * @return the target annotation class
   */
  @Override
  public Class<? extends Annotation> annotation() {
    // This is the only AliasFor attribute the wrapper forwards. The result comes straight from the
    // wrapped annotation.
    return aliasFor.annotation();
  }
}
