/*
 * Exercises the read, write and value recording runtime. Writes and reads are collected as Access
 * sets between start and stop, and objects created during recording are left out. Value recording
 * collects strings, integers, patterns, regex inputs, class references and null-check results for
 * a class defined by a code-under-test loader.
 */
package com.zalviren.cover.agent.readwrite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RuntimeTest {
  /** The class under test for value recording, loaded again by {@link Loader}. */
  public static class Sample {
  }

  /** A class loader of code under test: defines its own copy of {@link Sample}. */
  static class Loader extends ClassLoader implements CodeUnderTestClassLoaderMarker {
    /**
     * The parent is the test's own loader, which serves Sample's bytes but does not define this
     * copy.
     */
    Loader() {
      super(RuntimeTest.class.getClassLoader());
    }

    /**
     * Reads Sample's class file through the parent and defines it here, giving a Sample class
     * distinct from the one the test sees directly.
     */
    Class<?> defineSample() throws Exception {
      String resource = Sample.class.getName().replace('.', '/') + ".class";
      try (InputStream in = getParent().getResourceAsStream(resource)) {
        byte[] bytes = in.readAllBytes();
        return defineClass(Sample.class.getName(), bytes, 0, bytes.length);
      }
    }
  }

  @Test
  void recordsWritesAndReadsBetweenStartAndStop() {
    Object object = new Object();
    int[] array = new int[8];
    Runtime.recordWrite(object, "before");
    Runtime.startRecordingWrites();
    Runtime.startRecordingReads();
    Runtime.recordWrite(object, "f");
    Runtime.recordWrite(object, "f");
    Runtime.recordArrayWrite(array, 2, 3);
    Runtime.recordRead(object, "g");
    Runtime.recordArrayRead(array, 7);
    Set<Access> reads = Runtime.stopRecordingReads();
    Set<Access> writes = Runtime.stopRecordingWrites();
    // recordArrayWrite(array, 2, 3) yields indices 2, 3 and 4, so three elements starting at 2.
    // The repeated write to f counts once, and the write before start is absent.
    assertEquals(Set.of(new Access(object, "f"), new Access(array, "2"), new Access(array, "3"),
        new Access(array, "4")), writes);
    assertEquals(4, writes.size());
    assertEquals(Set.of(new Access(object, "g"), new Access(array, "7")), reads);
    // Access equality depends on the object, so a different object with the same field name is not
    // found.
    assertFalse(writes.contains(new Access(new Object(), "f")));
    // Once recording has ended, stopping again returns null.
    assertNull(Runtime.stopRecordingWrites());
    assertNull(Runtime.stopRecordingReads());
  }

  @Test
  void newObjectsAreSkippedAlsoInNestedRecordings() {
    Object old = new Object();
    Object made = new Object();
    Runtime.startRecordingWrites();
    Runtime.recordNew(made);
    Runtime.startRecordingReads();
    Runtime.recordRead(made, "x");
    Runtime.recordRead(old, "x");
    Runtime.recordWrite(made, "y");
    // made was passed to recordNew while writes were being recorded, so its read and its write are
    // skipped, even in the read recording started later.
    assertEquals(Set.of(new Access(old, "x")), Runtime.stopRecordingReads());
    assertTrue(Runtime.stopRecordingWrites().isEmpty());
  }

  @Test
  void recordsValuesOfTheClassUnderTest() throws Exception {
    Class<?> sample = new Loader().defineSample();
    Runtime.startRecordingValues(sample);
    Runtime.recordStringValue("mine", sample);
    Runtime.recordStringValue("neighbour", RuntimeTest.class);
    Runtime.recordStringValue("jdk", String.class);
    // Sixty values are recorded, and the size check expects the list to hold MAX_VALUES.
    for (int i = 0; i < 60; i++) {
      Runtime.recordIntegerValue(i, sample);
    }
    Runtime.recordPatternValue("a+b");
    Runtime.recordRegexInputForMatches("aab", true);
    Runtime.recordRegexInputForMatches("xyz", false);
    Runtime.recordRegexInputForReplace("abc", "X", "Xbc");
    Runtime.recordClassReference("java.util.List", sample);
    Runtime.recordNullTest(RuntimeTest.class);
    Runtime.checkNotNull("present", sample, "Owner", "field", null);
    Runtime.checkNotNull(null, sample, "Owner", "get", "()Ljava/lang/Object;");
    Runtime.RecordedValues values = Runtime.stopRecordingValues();
    assertEquals(List.of("mine", "neighbour"), values.stringValues);
    assertEquals(Runtime.MAX_VALUES, values.intValues.size());
    assertEquals("a+b", values.patternValues.get(0).pattern());
    // The replace input contributes its input followed by the replacement, giving abcX.
    assertEquals(new HashSet<>(Arrays.asList("aab", "xyz", "abcX")), values.regexInputValues);
    assertEquals(List.of("java.util.List"), values.instanceOfOrCastClasses);
    // The null test was attributed to RuntimeTest, not to the sample, so none is found. Only the
    // null method return fails its check.
    assertFalse(values.nullTestFound);
    assertEquals(List.of("Method return Owner.get:()Ljava/lang/Object;"),
        values.failedNullChecks.stream().map(Object::toString).collect(Collectors.toList()));

    Runtime.startRecordingValues(sample);
    Runtime.recordNullTest(sample);
    assertTrue(Runtime.stopRecordingValues().nullTestFound);
  }

  @Test
  void refusesValueRecordingForClassesOfOtherLoaders() {
    RuntimeException refused =
        assertThrows(RuntimeException.class, () -> Runtime.startRecordingValues(Sample.class));
    assertTrue(refused.getMessage().contains(Sample.class.getName()));
  }
}
