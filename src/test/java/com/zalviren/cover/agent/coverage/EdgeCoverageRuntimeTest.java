/*
 * Exercises the edge-coverage runtime. Recording is gated by start, stop and a class filter, and
 * consecutive basic-block hits are stored as packed edges. Catch entries, artificial branches and
 * special exits get their own ids. EdgeCoverage offers set operations and a readable toString, and
 * trace logging writes numbered files on reset. The runtime's state is static, so tearDown
 * restores it after each test.
 */
package com.zalviren.cover.agent.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.cover.agent.common.AgentLogLevel;
import com.zalviren.cover.agent.common.AgentLogging;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EdgeCoverageRuntimeTest {
  private static final Class<?> COVERED = EdgeCoverageRuntimeTest.class;

  /**
   * Packs an edge into a long with the source block in the high 32 bits and the target in the low
   * 32. The mask keeps a negative target from sign-extending over the source; for example, edge(5,
   * 7) is 5 << 32 | 7.
   */
  private static long edge(long from, long to) {
    return (from << 32) | (to & 0xFFFFFFFFL);
  }

  /**
   * Copies the path counters into a set, so assertions ignore order and duplicates.
   */
  private static Set<Long> recorded() {
    Set<Long> edges = new HashSet<>();
    EdgeCoverageRuntime.getPathCounters().forEach(edges::add);
    return edges;
  }

  /**
   * Recording, logging flags and recorded edges are static, so they are reset after every test to
   * keep the tests independent.
   */
  @AfterEach
  void tearDown() {
    EdgeCoverageRuntime.stopRecording();
    AgentLogging.agentLogLevel = AgentLogLevel.INFO;
    AgentLogging.shouldSaveCoverageDebugLogs = false;
    EdgeCoverageRuntime.reset();
  }

  @Test
  void recordsEdgesOfMatchingClassesWhileRecording() {
    EdgeCoverageRuntime.startRecording(c -> c == COVERED);
    EdgeCoverageRuntime.onBasicBlockHit(5, COVERED);
    EdgeCoverageRuntime.onBasicBlockHit(9, String.class);
    EdgeCoverageRuntime.onBasicBlockHit(7, COVERED);
    EdgeCoverageRuntime.onArtificialBranching(true, COVERED);
    EdgeCoverageRuntime.onArtificialBranching(false, String.class);
    EdgeCoverageRuntime.onBasicBlockSpecialExit(COVERED);
    EdgeCoverageRuntime.stopRecording();
    EdgeCoverageRuntime.onBasicBlockHit(11, COVERED);
    // The first hit starts from 0, giving 0->5. The String hit is filtered out, so the next edge
    // is 5->7. The true branch is recorded by its own id, and the special exit adds 7->exit. The
    // hit after stopRecording adds nothing.
    assertEquals(Set.of(edge(0, 5), edge(5, 7), EdgeCoverageRuntime.ARTIFICIAL_BLOCK_ID_TRUE,
        edge(7, EdgeCoverageRuntime.BLOCK_EXIT_ID)), recorded());

    EdgeCoverageRuntime.startRecording(c -> true);
    // A new recording starts with an empty set, and reset clears the edge recorded since then.
    assertTrue(recorded().isEmpty());
    EdgeCoverageRuntime.onBasicBlockHit(3, COVERED);
    EdgeCoverageRuntime.reset();
    assertTrue(recorded().isEmpty());
  }

  @Test
  void catchEntryRecordsInstructionAndNextEdgeStartsFromCatch() {
    EdgeCoverageRuntime.startRecording(c -> c == COVERED);
    EdgeCoverageRuntime.onBasicBlockHit(4, COVERED);
    EdgeCoverageRuntime.onCatchBlockEntry(10, 42, COVERED);
    EdgeCoverageRuntime.onBasicBlockHit(12, COVERED);
    EdgeCoverageRuntime.onCatchBlockEntry(20, 43, String.class);
    EdgeCoverageRuntime.onBasicBlockHit(13, COVERED);
    // The catch entry records edge(42, 10), with 42 as the source. The next block then starts from
    // the catch id instead of 4. The filtered String catch leaves 12 as the previous block, so the
    // last edge is 12->13.
    assertEquals(Set.of(edge(0, 4), edge(42, 10), edge(EdgeCoverageRuntime.CATCH_BLOCK_ID, 12),
        edge(12, 13)), recorded());
    assertEquals("EdgeCoverage{catch --> block#12; }", new EdgeCoverage(
        Set.of(edge(EdgeCoverageRuntime.CATCH_BLOCK_ID, 12))).toString());
  }

  @Test
  void edgeCoverageSetOperations() {
    EdgeCoverage a = new EdgeCoverage();
    a.add(1);
    a.add(2);
    EdgeCoverage b = new EdgeCoverage();
    b.add(2);
    b.add(3);
    // additionalCoverage gives the edges of b that a lacks, here only 3.
    EdgeCoverage extra = a.additionalCoverage(b);
    assertEquals(1, extra.size());
    assertTrue(extra.contains(3));
    assertFalse(a.containsAll(b));
    a.addAll(b);
    assertTrue(a.containsAll(b));
    EdgeCoverage copy = a.getImmutableCopy();
    a.clear();
    assertEquals(3, copy.size());
    // The immutable copy survives clearing the original and rejects additions.
    assertThrows(UnsupportedOperationException.class, () -> copy.add(4));

    EdgeCoverage special = new EdgeCoverage();
    special.add(edge(3, EdgeCoverageRuntime.BLOCK_EXIT_ID));
    assertEquals("EdgeCoverage{block#3 --> exit; }", special.toString());
    special.clear();
    special.add(EdgeCoverageRuntime.ARTIFICIAL_BLOCK_ID_FALSE);
    assertEquals("EdgeCoverage{artificial false; }", special.toString());
  }

  @Test
  void traceLogsWriteNumberedFilesOnReset(@TempDir Path dir) throws Exception {
    AgentLogging.agentLogLevel = AgentLogLevel.TRACE;
    AgentLogging.shouldSaveCoverageDebugLogs = true;
    AgentLogging.debugInformationDirectory = dir;
    EdgeCoverageRuntime.reset();
    EdgeCoverageRuntime.startRecording(c -> true);
    EdgeCoverageRuntime.onBasicBlockHit(5, COVERED);
    EdgeCoverageRuntime.reset();
    // The files are sorted by name, so their eight-digit counters come in order, and the
    // lower-numbered file is expected to list block 5.
    Path[] files = Files.list(dir.resolve("execs")).sorted().toArray(Path[]::new);
    assertEquals(2, files.length);
    String first = files[0].getFileName().toString();
    String second = files[1].getFileName().toString();
    assertTrue(first.matches("\\d{8}\\.txt"), first);
    assertEquals(Integer.parseInt(first.substring(0, 8)) + 1,
        Integer.parseInt(second.substring(0, 8)));
    assertTrue(Files.readString(files[0]).contains("    5 "), Files.readString(files[0]));
  }
}
