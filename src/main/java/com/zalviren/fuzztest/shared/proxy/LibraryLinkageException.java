package com.zalviren.fuzztest.shared.proxy;

/**
 * Checked form of a {@link LinkageError} raised when a library of the user's project is missing or
 * of an incompatible version.
 */
public class LibraryLinkageException extends Exception {
  public LibraryLinkageException(LinkageError cause) {
    super(cause);
  }
}
