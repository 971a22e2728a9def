package com.zalviren.spring.isolation.framework;

/** Unchecked exception thrown when, while creating a Spring bean, this fails due to a type not present exception proxy. */
@SuppressWarnings("WeakerAccess") // public API
public class MissingDependencyException extends RuntimeException {
  /**
   * Creates a MissingDependencyException with the specified message text.
   *
   * @param message The exception message, for logging and display purposes.
   */
  public MissingDependencyException(String message) {
    // The message is passed through unchanged. No cause is attached.
    super(message);
  }
}
