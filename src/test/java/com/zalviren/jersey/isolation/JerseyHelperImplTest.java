/*
 * Checks that the helper supplies a Jersey 2 test class whose static configure function decides
 * the served resources, and that looking up the Jersey 3 test class fails with
 * ClassNotFoundException here.
 */
package com.zalviren.jersey.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Constructor;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.JerseyTest;
import org.junit.jupiter.api.Test;

class JerseyHelperImplTest {
  /** Sample resource of a user's project. */
  @Path("hello")
  public static class Hello {
    @GET
    public String hello() {
      return "hello jersey 2";
    }
  }

  @Test
  void jersey2TestClassServesTheConfiguredResource() throws Exception {
    JerseyHelperImpl helper = new JerseyHelperImpl();
    Class<?> testClass = helper.getDiffblueJersey2TestClass();
    // The static configureFunction is set before the instance is built, so setUp serves the Hello
    // resource.
    testClass.getField("configureFunction").set(null,
        (java.util.function.Function<Object, Object>) test -> new ResourceConfig(Hello.class));
    Constructor<?> constructor = testClass.getDeclaredConstructor();
    // The constructor may not be public, so access is forced.
    constructor.setAccessible(true);
    JerseyTest test = (JerseyTest) constructor.newInstance();
    test.setUp();
    try {
      assertEquals("hello jersey 2", test.target("hello").request().get(String.class));
    } finally {
      test.tearDown();
    }
    assertThrows(ClassNotFoundException.class, helper::getDiffblueJersey3TestClass);
  }
}
