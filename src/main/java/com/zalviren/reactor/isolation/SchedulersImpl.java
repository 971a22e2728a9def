/*
 * Forwards scheduler control to Reactor's static Schedulers and converts any LinkageError, raised
 * when Reactor cannot be linked, into the checked LibraryLinkageException so callers must handle
 * it. onHandleError installs a global hook, resetOnHandleError clears it, and getOnErrorHandler
 * reads the current one back through the private onHandleErrorHook field, letting a caller keep
 * the existing hook and reinstate it later.
 */
package com.zalviren.reactor.isolation;

import com.zalviren.fuzztest.shared.proxy.LibraryLinkageException;
import com.zalviren.fuzztest.shared.proxy.reactor.Schedulers;

import java.lang.reflect.Field;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

public class SchedulersImpl implements Schedulers {
    @Override
    public void shutdownNow() throws LibraryLinkageException {
        try {
            reactor.core.scheduler.Schedulers.shutdownNow();
        } catch (LinkageError e) {
            throw new LibraryLinkageException(e);
        }
    }

    @Override
    public void onHandleError(BiConsumer<Thread, ? super Throwable> subHook) throws LibraryLinkageException {
        try {
            reactor.core.scheduler.Schedulers.onHandleError(subHook);
        } catch (LinkageError e) {
            throw new LibraryLinkageException(e);
        }
    }

    @Override
    public void resetOnHandleError() throws LibraryLinkageException {
        try {
            reactor.core.scheduler.Schedulers.resetOnHandleError();
        } catch (LinkageError e) {
            throw new LibraryLinkageException(e);
        }
    }

    @Override
    public @Nullable BiConsumer<Thread, ? super Throwable> getOnErrorHandler() throws LibraryLinkageException
    {
        try {
            Field f = reactor.core.scheduler
                    .Schedulers
                    .class
                    .getDeclaredField("onHandleErrorHook");
            f.setAccessible(true);
            // The field is static, so get takes null as its target.
            @SuppressWarnings(
                    "unchecked"
            ) BiConsumer<Thread, ? super Throwable> handler = (BiConsumer<Thread, ? super Throwable>) f
                    .get(
                            null
                    );
            f.setAccessible(
                    false
            );
            return handler;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A Reactor without this field, or one that refuses access, yields null, the same
            // answer as when no hook is set.
            return null;
        } catch (LinkageError e) {
            throw new LibraryLinkageException(e);
        }
    }
}
