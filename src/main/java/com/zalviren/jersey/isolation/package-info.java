/**
 * Method parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.jersey.isolation;

import javax.annotation.ParametersAreNonnullByDefault;
