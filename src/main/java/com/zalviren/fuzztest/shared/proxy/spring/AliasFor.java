package com.zalviren.fuzztest.shared.proxy.spring;

import java.lang.annotation.Annotation;

/**
 * Spring's {@code @AliasFor}: the annotation whose attribute is aliased.
 */
public interface AliasFor {
  Class<? extends Annotation> annotation();
}
