package com.zalviren.cover.agent.common;

import java.nio.file.Path;

/**
 * Logging settings shared by the agent runtimes, set by the agent that loads them.
 */
public final class AgentLogging {

    public static AgentLogLevel agentLogLevel = AgentLogLevel.INFO;

    /**
     * Whether coverage traces are written under {@link #debugInformationDirectory}.
     */
    public static boolean shouldSaveCoverageDebugLogs = false;

    public static Path debugInformationDirectory;

    private AgentLogging() {
    }

    /**
     * Prints a printf-style message to stderr when the level is TRACE.
     */
    public static void trace(String format, Object... args) {
        if (agentLogLevel == AgentLogLevel.TRACE) {
            System.err.println(String.format(format, args));
        }
    }
}
