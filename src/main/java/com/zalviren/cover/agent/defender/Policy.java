package com.zalviren.cover.agent.defender;

import javax.annotation.Nullable;

/**
 * Policy is in charge of taking decisions of which invocations are allowed.
 */
public interface Policy {

    /**
     * Does nothing, so every check passes.
     */
    Policy NULL = (capability, methodIdentifier, instance, params) -> {
    };

    /**
     * Returning normally allows the action, and throwing denies it.
     */
    void check(Capability capability, String methodIdentifier, @Nullable Object instance, Object... params);
}
