/**
 * Treats method parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.mockito.isolation;

import javax.annotation.ParametersAreNonnullByDefault;
