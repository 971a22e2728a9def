package com.zalviren.cover.agent.coverage;

/**
 * Chooses the classes whose coverage is recorded.
 */
public interface RecordingFilter {
    boolean matches(Class<?> clazz);
}
