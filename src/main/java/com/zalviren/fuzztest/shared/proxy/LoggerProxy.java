package com.zalviren.fuzztest.shared.proxy;

/**
 * Logger handed to the isolation classes. Formats use "{}" placeholders; a trailing Throwable
 * argument is logged as the error.
 */
public interface LoggerProxy {
  void trace(String format, Object... args);

  void debug(String format, Object... args);

  void warn(String format, Object... args);
}
