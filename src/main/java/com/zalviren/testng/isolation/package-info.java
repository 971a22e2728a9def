/**
 * Treats parameters in this package as non-null unless they are annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.testng.isolation;

import javax.annotation.ParametersAreNonnullByDefault;
