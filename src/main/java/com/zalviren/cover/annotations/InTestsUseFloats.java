package com.zalviren.cover.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Test-generation hint read from user code at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InTestsUseFloats {
}
