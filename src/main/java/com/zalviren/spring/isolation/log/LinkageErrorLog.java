package com.zalviren.spring.isolation.log;

import com.zalviren.fuzztest.shared.proxy.LoggerProxy;
import com.zalviren.fuzztest.shared.proxy.ReverseProxy;

import java.util.LinkedHashSet;
import java.util.Set;

/** A utility that deals with logging linkage errors. */
public class LinkageErrorLog {
  /**
   * Shared by every call to log and logUsingStackTrace.
   */
  private static final LoggerProxy logger = ReverseProxy.createLogger(LinkageErrorLog.class);
  /**
   * Labels already logged together with their error. Entries are never removed, so each label
   * carries the full error at most once while this class stays loaded.
   */
  private static Set<String> occurred = new LinkedHashSet<>();
  private static final String logMessage =
      "{}: LinkageError occurred, seems we are depending on an incompatible version of a library."
          + " Degrading gracefully. All subsequent LinkageErrors will be logged on trace level.";

  /**
   * Checks and logs linkage error at trace level, including the error itself only on its first
   * occurrence for the given class and method.
   */
  public static void log(String simpleClassName, String methodName, LinkageError error) {
    // For example, class Foo and method bar give the label "Foo.bar".
    String originLabel = simpleClassName + "." + methodName;

    if (occurred.contains(originLabel)) {
      // Already logged together with the error once
      logger.trace(logMessage, originLabel);
    } else {
      // First occurrence: log together with the error
      logger.trace(logMessage, originLabel, error);
      occurred.add(originLabel);
    }
  }

  /**
   * Extracts class and method name from stack trace and checks and logs linkage error at trace
   * level.
   */
  public static void logUsingStackTrace(LinkageError error) {
    // Frame 0 is where the error was thrown, so the label names the method that failed.
    StackTraceElement stackEntry = error.getStackTrace()[0];
    log(stackEntry.getClassName(), stackEntry.getMethodName(), error);
  }
}
