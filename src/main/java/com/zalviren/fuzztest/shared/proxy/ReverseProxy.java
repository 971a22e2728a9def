/*
 * Wraps the SLF4J logger for a class in a LoggerProxy whose methods pass format and arguments
 * through unchanged, so SLF4J handles the {} placeholders and a trailing Throwable.
 */
package com.zalviren.fuzztest.shared.proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the loggers of the isolation classes, backed by SLF4J.
 */
public final class ReverseProxy {
  /**
   * No instances; only the static factory is used.
   */
  private ReverseProxy() {
  }

  public static LoggerProxy createLogger(Class<?> clazz) {
    final Logger logger = LoggerFactory.getLogger(clazz);
    return new LoggerProxy() {
      @Override
      public void trace(String format, Object... args) {
        logger.trace(format, args);
      }

      @Override
      public void debug(String format, Object... args) {
        logger.debug(format, args);
      }

      @Override
      public void warn(String format, Object... args) {
        logger.warn(format, args);
      }
    };
  }
}
