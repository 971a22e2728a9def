package com.zalviren.cover.agent.defender;

import java.util.Locale;

/**
 * Capability represents actions or invocations that can be intercept and
 * vetoed.
 */
public enum Capability {
    /**
     * Each method name matches a check method of the same name in Runtime.
     */
    SYSTEM_EXIT("system.exit", "checkExit", "exiting the JVM"),
    NETWORK_SOCKET_ACCEPT("network.socket.accept", "checkAccept", "accepting network connections"),
    FILE_CREATE("file.create", "checkFileCreate", "creating"),
    FILE_WRITE("file.write", "checkFileWrite", "writing"),
    FILE_DELETE("file.delete", "checkFileDelete", "deleting"),
    NETWORK_SOCKET_CONNECT("network.socket.connect", "checkSocketConnect", "connecting to a socket"),
    NETWORK_SOCKET_LISTEN("network.socket.listen", "checkSocketListen", "listening for a connection"),
    NETWORK_MULTICAST("network.multicast", "checkMulticast", "creating, leaving, or joining a multicast group"),
    NETWORK_SOCKET_WRITE("network.socket.write", "checkSocketWrite", "writing to a socket");

    private final String capability;
    private final String methodName;
    private final String defaultReason;

    Capability(String capability, String methodName, String defaultReason) {
        this.capability = capability;
        this.methodName = methodName;
        this.defaultReason = defaultReason;
    }

    public static Capability getCapability(String val) {
        // Maps a dotted ID to its constant, for example "file.write" to FILE_WRITE. An unknown ID
        // makes valueOf throw IllegalArgumentException. The root locale keeps "i" as "I" in any
        // default locale.
        return valueOf(val.replace(".","_").toUpperCase(Locale.ROOT));
    }

    public String getMethodName() {
        return methodName;
    }

    public String getDefaultReason() {
        return defaultReason;
    }

    @Override
    public String toString() {
        // Returns the dotted ID, so getCapability(c.toString()) yields c again.
        return capability;
    }
}
