/*
 * Records calls made on Mockito mocks into a MockMethodInvocationsImpl, serving as one shared
 * Mockito invocation listener. startRecording replaces the store and turns on both call counting
 * and argument tracking; stopRecording turns both off, while the argument methods toggle only
 * tracking. reportInvocation skips excluded methods and marks a call as stubbed when Mockito
 * reports where it was stubbed.
 */
package com.zalviren.spring.isolation.framework.mocks;

import com.zalviren.fuzztest.shared.proxy.spring.MockInvocationRecorder;
import com.zalviren.mockito.isolation.MockMethodInvocationsImpl;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import org.mockito.invocation.Invocation;
import org.mockito.listeners.InvocationListener;
import org.mockito.listeners.MethodInvocationReport;

public class MockInvocationListener implements InvocationListener, MockInvocationRecorder {
    /**
     * Mocks built with MockUtils' settings all report into this one instance.
     */
    private static MockInvocationListener instance = null;

    public static MockInvocationListener getOrCreate() {
        if (instance == null) {
            instance = new MockInvocationListener();
        }
        return instance;
    }

    private AtomicBoolean enabled = new AtomicBoolean(false);
    private AtomicBoolean trackArgumentsEnabled = new AtomicBoolean(false);
    private MockMethodInvocationsImpl mockMethodInvocations = new MockMethodInvocationsImpl();

    private MockInvocationListener() {
    }

    @SuppressWarnings("squid:S1166")
    public void reportInvocation(@Nullable MethodInvocationReport report) {
        // Both flags are read once on entry, so a call in progress uses the settings that held
        // when it arrived.
        boolean countingEnabled = enabled.get();
        boolean trackingArgumentsEnabled = trackArgumentsEnabled.get();
        boolean reportIsNonNull = report != null;
        try {
            boolean invocationOfCorrectType = reportIsNonNull && report.getInvocation() instanceof Invocation;
            if (countingEnabled && reportIsNonNull && invocationOfCorrectType) {
                Invocation invocation = (Invocation) report.getInvocation();
                Method method = invocation.getMethod();
                if (ignoreMethod(method))
                    return;
                boolean isStubbed = report.getLocationOfStubbing() != null;
                mockMethodInvocations.addInvocation(invocation.getMock(), invocation.getMethod(), isStubbed,
                        trackingArgumentsEnabled, getArguments(invocation));
            }
        } catch (NoSuchMethodError e) {
            // method not available on the version of Mockito in use
        }
    }

    /**
     * A length mismatch with the declared parameter count, treated here as a varargs call, yields
     * an empty array rather than the raw values.
     */
    static Object[] getArguments(Invocation invocation) {
        Object[] arguments = invocation.getRawArguments();
        if (arguments.length != invocation.getMethod().getParameterCount()) {
            // varargs method invocation
            return new Object[0];
        }
        return arguments;
    }

    @Override
    public void startRecording() {
        // A fresh store means getMockMethodInvocations returns only calls from the latest
        // recording.
        mockMethodInvocations = new MockMethodInvocationsImpl();
        enabled.set(true);
        trackArgumentsEnabled.set(true);
    }

    @Override
    public void stopRecording() {
        enabled.set(false);
        trackArgumentsEnabled.set(false);
    }

    @Override
    public void startArgumentRecording() {
        trackArgumentsEnabled.set(true);
    }

    @Override
    public void stopArgumentRecording() {
        trackArgumentsEnabled.set(false);
    }

    @Override
    public MockMethodInvocationsImpl getMockMethodInvocations() {
        return mockMethodInvocations;
    }

    // Invocations made while inside Mockito.mock() are not recorded, nor are calls to toString() without
    // parameters on the mocked object.
    private boolean ignoreMethod(Method method) {
        // This walks the whole current stack on every reported call and matches class and method
        // names exactly, so other entry points such as mockStatic are not filtered.
        if (Arrays.stream(Thread.currentThread().getStackTrace())
                .anyMatch(el -> el.getClassName().equals("org.mockito.Mockito") && el.getMethodName().equals("mock")))
            return true;
        return method.getParameterCount() == 0 && "toString".equals(method.getName());
    }
}
