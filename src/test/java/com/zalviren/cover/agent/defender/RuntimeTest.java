/*
 * Exercises the capability-checking runtime. Each Capability maps to a static check method that
 * takes an id, a caller instance and parameters, and passes them to the installed policy. A policy
 * can be limited to chosen capabilities, and makePermissive, run after every test, lifts every
 * veto.
 */
package com.zalviren.cover.agent.defender;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RuntimeTest {
  /**
   * Finds a capability's static check method by the name the capability reports, with the
   * parameters (String, Object, Object[]).
   */
  private static Method checkMethod(Capability capability) throws NoSuchMethodException {
    return Runtime.class.getMethod(capability.getMethodName(), String.class, Object.class,
        Object[].class);
  }

  @AfterEach
  void permissive() {
    Runtime.makePermissive();
  }

  @Test
  void everyCheckReachesThePolicyOfItsCapability() throws Exception {
    List<Object[]> calls = new ArrayList<>();
    Runtime.setPolicy((capability, id, instance, params) ->
        calls.add(new Object[] {capability, id, instance, params}));
    Object caller = new Object();
    for (Capability capability : Capability.values()) {
      // Each capability's check is invoked reflectively in enum order, so the recorded calls can
      // be matched by index below.
      checkMethod(capability).invoke(null, "m()V", caller, new Object[] {capability.name()});
    }
    assertEquals(Capability.values().length, calls.size());
    for (int i = 0; i < calls.size(); i++) {
      Capability capability = Capability.values()[i];
      assertSame(capability, calls.get(i)[0]);
      assertEquals("m()V", calls.get(i)[1]);
      assertSame(caller, calls.get(i)[2]);
      assertArrayEquals(new Object[] {capability.name()}, (Object[]) calls.get(i)[3]);
    }
  }

  @Test
  void throwingPolicyVetoesOnlyItsCapabilitiesUntilPermissive() throws Exception {
    Runtime.setPolicy((capability, id, instance, params) -> {
      throw new SecurityException(capability.getDefaultReason());
    }, Capability.FILE_WRITE, Capability.SYSTEM_EXIT);
    // Reflective invocation wraps the policy's SecurityException in an InvocationTargetException,
    // and its cause carries the default reason of FILE_WRITE.
    InvocationTargetException veto = assertThrows(InvocationTargetException.class,
        () -> checkMethod(Capability.FILE_WRITE).invoke(null, "w", null, new Object[0]));
    assertEquals("writing", veto.getCause().getMessage());
    assertThrows(SecurityException.class, () -> Runtime.checkExit("exit", null));
    // FILE_CREATE was not passed to setPolicy, so its check passes despite the throwing policy.
    Runtime.checkFileCreate("create", null);
    Runtime.makePermissive();
    Runtime.checkFileWrite("w", null);
    Runtime.checkExit("exit", null);
  }

  @Test
  void capabilityIdsMapBothWays() {
    for (Capability capability : Capability.values()) {
      assertSame(capability, Capability.getCapability(capability.toString()));
    }
    assertEquals("network.socket.accept", Capability.NETWORK_SOCKET_ACCEPT.toString());
    // An id that matches no capability is rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> Capability.getCapability("file.read"));
  }
}
