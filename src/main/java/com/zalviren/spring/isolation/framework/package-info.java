/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.spring.isolation.framework;

import javax.annotation.ParametersAreNonnullByDefault;
