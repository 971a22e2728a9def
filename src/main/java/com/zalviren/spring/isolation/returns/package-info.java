/**
 * Makes parameters in these wrapper classes non-null by default unless marked Nullable.
 */
@ParametersAreNonnullByDefault
package com.zalviren.spring.isolation.returns;

import javax.annotation.ParametersAreNonnullByDefault;
