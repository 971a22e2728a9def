/**
 * Treats method parameters in this package as non-null by default.
 */
@ParametersAreNonnullByDefault
package com.zalviren.guice.isolation;

import javax.annotation.ParametersAreNonnullByDefault;
