/*
 * Supplies a fixed Jupiter configuration to CoroutineTestMethodDescriptor in place of the engine's
 * own. No configuration parameters are read, execution stays on one thread, and no orderers,
 * auto-detected extensions or execution conditions apply.
 */
package com.zalviren.junit5.isolation;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.jupiter.api.ClassOrderer;
import org.junit.jupiter.api.DisplayNameGenerator;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.extension.ExecutionCondition;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.parallel.ExecutionMode;
import org.junit.jupiter.engine.config.JupiterConfiguration;

/**
 * Very simple configuration implementation used by {@link CoroutineTestMethodDescriptor} which
 * returns empty or fixed default values for everything.
 */
class CoroutineJupiterConfiguration implements JupiterConfiguration {

  @Override
  public Optional<String> getRawConfigurationParameter(String key) {
    // Every parameter lookup comes back empty, so no user-supplied configuration value reaches
    // code using this configuration.
    return Optional.empty();
  }

  @Override
  public <T> Optional<T> getRawConfigurationParameter(
      String key, Function<String, T> transformer) {
    return Optional.empty();
  }

  @Override
  public boolean isParallelExecutionEnabled() {
    return false;
  }

  @Override
  public boolean isExtensionAutoDetectionEnabled() {
    // Extensions that would be found through ServiceLoader are therefore not picked up.
    return false;
  }

  @Override
  public ExecutionMode getDefaultExecutionMode() {
    return ExecutionMode.SAME_THREAD;
  }

  @Override
  public ExecutionMode getDefaultClassesExecutionMode() {
    return ExecutionMode.SAME_THREAD;
  }

  @Override
  public TestInstance.Lifecycle getDefaultTestInstanceLifecycle() {
    // Reports PER_CLASS as the default lifecycle, not Jupiter's usual PER_METHOD.
    return TestInstance.Lifecycle.PER_CLASS;
  }

  @Override
  public Predicate<ExecutionCondition> getExecutionConditionFilter() {
    // The predicate rejects every condition, so no ExecutionCondition is evaluated and none can
    // disable the test.
    return executionCondition -> false;
  }

  @Override
  public DisplayNameGenerator getDefaultDisplayNameGenerator() {
    return new DisplayNameGenerator.Simple();
  }

  @Override
  public Optional<MethodOrderer> getDefaultTestMethodOrderer() {
    return Optional.empty();
  }

  @Override
  public Optional<ClassOrderer> getDefaultTestClassOrderer() {
    return Optional.empty();
  }

  @Override
  public CleanupMode getDefaultTempDirCleanupMode() {
    // Temporary directories follow Jupiter's default cleanup behaviour.
    return CleanupMode.DEFAULT;
  }
}
