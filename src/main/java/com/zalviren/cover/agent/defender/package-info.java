@ParametersAreNonnullByDefault
package com.zalviren.cover.agent.defender;

import javax.annotation.ParametersAreNonnullByDefault;
