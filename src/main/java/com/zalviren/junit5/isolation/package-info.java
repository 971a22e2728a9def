/**
 * Treats every parameter in this package as non-null unless it is annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.junit5.isolation;

import javax.annotation.ParametersAreNonnullByDefault;
