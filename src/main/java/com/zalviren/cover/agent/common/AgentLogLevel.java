package com.zalviren.cover.agent.common;

/**
 * How much the agent runtimes log; TRACE is the most.
 */
public enum AgentLogLevel {
    TRACE,
    INFO
}
