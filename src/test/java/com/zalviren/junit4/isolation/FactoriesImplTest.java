/*
 * Checks the JUnit 4 factories: a core with a text listener runs a whole class and reports its one
 * failure, and a method request runs a single test.
 */
package com.zalviren.junit4.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.fuzztest.shared.proxy.junit4.IJUnitCore;
import com.zalviren.fuzztest.shared.proxy.junit4.IResult;
import com.zalviren.fuzztest.shared.proxy.junit4.JUnit4Factories;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class FactoriesImplTest {
  /** Sample user test class: one passing and one failing JUnit 4 test. */
  public static class Sample {
    @org.junit.Test
    public void passes() {
    }

    @org.junit.Test
    public void fails() {
      throw new IllegalStateException("boom");
    }
  }

  private final JUnit4Factories factories = new FactoriesImpl();

  @Test
  void runsClassWithTextListener() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    IJUnitCore core = factories.makeJUnitCore();
    // The PrintStream flushes automatically, so the listener's summary is in the buffer when it is
    // read.
    core.addListener(factories.makeTextListener(new PrintStream(out, true)));
    IResult result = core.run(factories.requestClass(Sample.class));
    assertFalse(result.wasSuccessful());
    assertEquals(1, result.getFailures().size());
    assertEquals("boom", result.getFailures().get(0).getException().getMessage());
    // Two tests ran and one failed, and the text listener prints this as its summary line.
    assertTrue(out.toString().contains("Tests run: 2,  Failures: 1"), out.toString());
  }

  @Test
  void runsSingleMethod() {
    // Requesting only passes leaves the failing test out, so the result is successful.
    IResult result = factories.makeJUnitCore().run(factories.requestMethod(Sample.class, "passes"));
    assertTrue(result.wasSuccessful());
    assertTrue(result.getFailures().isEmpty());
  }
}
