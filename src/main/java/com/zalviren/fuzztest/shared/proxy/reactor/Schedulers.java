/*
 * Controls scheduler shutdown and the error handler used by the schedulers. Every operation may
 * throw the checked LibraryLinkageException, which callers must catch or declare.
 */
package com.zalviren.fuzztest.shared.proxy.reactor;

import com.zalviren.fuzztest.shared.proxy.LibraryLinkageException;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

public interface Schedulers {
  void shutdownNow() throws LibraryLinkageException;
  void onHandleError(BiConsumer<Thread, ? super Throwable> handler) throws LibraryLinkageException;
  void resetOnHandleError() throws LibraryLinkageException;
  /**
   * Nullable: null means there is no handler to return.
   */
  @Nullable
  BiConsumer<Thread, ? super Throwable> getOnErrorHandler() throws LibraryLinkageException;
}
