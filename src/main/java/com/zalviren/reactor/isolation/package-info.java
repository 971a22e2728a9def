/**
 * Treats parameters in this package as non-null unless annotated otherwise, for static analysis
 * tools.
 */
@ParametersAreNonnullByDefault
package com.zalviren.reactor.isolation;

import javax.annotation.ParametersAreNonnullByDefault;
