/*
 * Wraps Mockito to create instance and static stubs that share one invocation listener, and probes
 * what the Mockito in use supports. Capability checks first build a throwaway mock of List,
 * answering false if that fails, and treat a LinkageError as an unusable library. Optional
 * settings and openMocks are found by reflection, so the code runs whether or not the Mockito in
 * use has them.
 */
package com.zalviren.spring.isolation.framework.mocks;

import java.util.List;

import org.mockito.MockSettings;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mockito.internal.configuration.plugins.Plugins;
import org.mockito.internal.util.MockUtil;
import org.mockito.listeners.InvocationListener;
import org.mockito.plugins.MockMaker;

public class MockUtils {

    private MockUtils() {
    }

    public static boolean isInlineMockMakerLoaded() {
        try {
            if (!ensureCorrectMockitoInitializationOrder())
                return false;
            MockMaker mockMaker = Plugins.getMockMaker();
            // Comparing the class name string avoids any compile-time reference to the inline mock
            // maker class.
            return mockMaker.getClass().getName().equals("org.mockito.internal.creation.bytebuddy.InlineByteBuddyMockMaker");
        } catch (LinkageError ignored) {
            return false;
        }
    }

    public static boolean isMockable(Class<?> targetType) {
        try {
            if (!ensureCorrectMockitoInitializationOrder())
                return false;
            return MockUtil.typeMockabilityOf(targetType).mockable();
        } catch (LinkageError ignore) {
            // If Mockito's internal mockability check cannot be linked, mockability is decided by
            // actually trying to create a stub.
            try {
                createStub(targetType);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @SuppressWarnings({"UnusedVariable", "squid:S1854"})
    private static boolean ensureCorrectMockitoInitializationOrder() {
        try {
            // Any exception or linkage error while making this mock makes the capability checks
            // answer false.
            List<?> ignored = Mockito.mock(List.class);
            return true;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    public static <T> T createStub(Class<T> mockType) {
        return Mockito.mock(mockType, mockSettings());
    }

    private static MockSettings mockSettings() {
        // Each optional setting below is applied only when reflection finds that method on
        // MockSettings.
        MockSettings mockSettings = Mockito.withSettings()
                .invocationListeners(new InvocationListener[]{MockInvocationListener.getOrCreate()});
        try {
            MockSettings.class.getMethod("stubOnly");
            mockSettings = mockSettings.stubOnly();
        } catch (NoSuchMethodException e) {
            // ignore as method is not available on version of Mockito in use
        }
        try {
            MockSettings.class.getMethod("withoutAnnotations");
            mockSettings = mockSettings.withoutAnnotations();
        } catch (NoSuchMethodException e) {
            // ignore as method is not available on version of Mockito in use
        }
        return mockSettings;
    }

    public static <T> MockedStatic<T> createStaticStub(Class<T> mockType) {
        return Mockito.mockStatic(mockType, mockSettings());
    }

    public static boolean isOpenMocksAvailable() {
        try {
            MockitoAnnotations.class.getMethod("openMocks", Object.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
