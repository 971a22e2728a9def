package com.zalviren.cover.agent.defender;

import java.util.EnumMap;
import java.util.Properties;

import javax.annotation.Nullable;

/**
 * Defender agent {@link Runtime} holds policies to approve or deny actions. The
 * agent injects calls to this class before capabilities are reached and
 * everytime there is a need to check if it is ok to exit from the VM , create
 * files etc.
 */
@SuppressWarnings("WeakerAccess")
public final class Runtime {

    /**
     * A map of policies per capability.
     */
    private static final EnumMap<Capability, Policy> policies = nullPolicyPerCapability();
    /**
     * Managed methods.
     */
    private static Properties methodProperties = null;
    /**
     * Managed class metadata.
     */
    private static Properties metadataProperties = null;

    /**
     * Every capability starts with Policy.NULL, so check always finds a policy until one is
     * replaced.
     */
    private static EnumMap<Capability, Policy> nullPolicyPerCapability() {
        EnumMap<Capability, Policy> policies = new EnumMap<>(Capability.class);
        for (Capability capability : Capability.values()) {
            policies.put(capability, Policy.NULL);
        }
        return policies;
    }

    /**
     * Set all capabilities to not throw any Throwable.
     */
    public static void makePermissive() {
        // Same as calling setPolicy(Policy.NULL) for every capability.
        setPolicy(Policy.NULL);
    }

    /**
     * Set a policy for all the capabilities.
     *
     * @param policy the new policy.
     */
    public static void setPolicy(Policy policy) {
        setPolicy(policy, Capability.values());
    }

    /**
     * Set a policy for selected capabilities.
     *
     * @param policy       the new policy.
     * @param capabilities the capabilities affected by the policy.
     */
    public static void setPolicy(Policy policy, Capability... capabilities) {
        // An empty list leaves the map unchanged. A later call for the same capability replaces
        // the earlier policy.
        for (Capability capability : capabilities) {
            policies.put(capability, policy);
        }
    }

    /**
     * Set class metadata.
     *
     * @param props class metadata.
     */
    public static void setMetadata(Properties props) {
        // Stored as given, and null until set. The getter returns the same object.
        metadataProperties = props;
    }

    public static Properties getMetadataProperties() {
        return metadataProperties;
    }

    /**
     * Set the interesting methods.
     *
     * @param props interesting methods.
     */
    public static void setMethods(Properties props) {
        // Stored as given, and null until set. The getter returns the same object.
        methodProperties = props;
    }

    public static Properties getMethodProperties() {
        return methodProperties;
    }

    /**
     * Forward the check to the active policy for that capability.
     *
     * @param capability        the capability to check.
     * @param methodIdentifier  Unique identifier of the method.
     * @param instance          the calling object.
     * @param parameters        the parameters that are used to perform the checks.
     * @throws Throwable (unchecked) throwable if the requested action is not
     *                   allowed.
     */
    private static void check(Capability capability, String methodIdentifier, @Nullable Object instance,
            Object... parameters) {
        // The policy receives the capability itself, so one policy can serve several capabilities.
        policies.get(capability).check(capability, methodIdentifier, instance, parameters);
    }

    /**
     * Instrumented code calls these entry points by the names returned from
     * Capability.getMethodName, so renaming one breaks that link.
     */
    public static void checkExit(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.SYSTEM_EXIT, methodIdentifier, instance, parameters);
    }

    public static void checkAccept(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.NETWORK_SOCKET_ACCEPT, methodIdentifier, instance, parameters);
    }

    public static void checkFileCreate(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.FILE_CREATE, methodIdentifier, instance, parameters);
    }

    public static void checkFileWrite(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.FILE_WRITE, methodIdentifier, instance, parameters);
    }

    public static void checkFileDelete(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.FILE_DELETE, methodIdentifier, instance, parameters);
    }

    public static void checkSocketConnect(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.NETWORK_SOCKET_CONNECT, methodIdentifier, instance, parameters);
    }

    public static void checkSocketListen(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.NETWORK_SOCKET_LISTEN, methodIdentifier, instance, parameters);
    }

    public static void checkMulticast(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.NETWORK_MULTICAST, methodIdentifier, instance, parameters);
    }

    public static void checkSocketWrite(String methodIdentifier, Object instance, Object... parameters) {
        check(Capability.NETWORK_SOCKET_WRITE, methodIdentifier, instance, parameters);
    }
}
