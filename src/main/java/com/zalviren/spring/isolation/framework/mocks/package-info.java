/**
 * Marks parameters in this package as non-null by default.
 */
@ParametersAreNonnullByDefault
package com.zalviren.spring.isolation.framework.mocks;

import javax.annotation.ParametersAreNonnullByDefault;
