/**
 * Treats parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.spring.isolation;

import javax.annotation.ParametersAreNonnullByDefault;
