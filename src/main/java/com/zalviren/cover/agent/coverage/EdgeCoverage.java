/*
 * Holds a set of covered control-flow edges. Each edge is packed into one long, with the source
 * block ID in the upper 32 bits and the target in the lower 32. The set also holds the two
 * standalone artificial-branch markers. The default set is a concurrent key set, so several
 * threads can add and read without outside locking. Comparisons and merges work on the raw longs,
 * and toString unpacks them.
 */
package com.zalviren.cover.agent.coverage;

import com.zalviren.cover.agent.common.AgentLogLevel;
import com.zalviren.cover.agent.common.AgentLogging;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Collection of edges in CFG.
 */
@ThreadSafe
public class EdgeCoverage implements Iterable<Long> {

    private Set<Long> edgeCoverage = ConcurrentHashMap.newKeySet();

    public static final boolean DEBUG_LOGGING = false;

    public EdgeCoverage() {
    }

    /**
     * Uses the given set directly rather than copying it, so that set's mutability and thread
     * safety become this object's.
     */
    public EdgeCoverage(Set<Long> edgeCoverage) {
        this.edgeCoverage = edgeCoverage;
    }

    public boolean contains(long c) {
        return edgeCoverage.contains(c);
    }

    public boolean containsAll(EdgeCoverage ec) {
        return edgeCoverage.containsAll(ec.edgeCoverage);
    }

    /**
     * Returns the edges of ec that this set lacks and changes neither input; for this {1, 2} and
     * ec {2, 3} the result is {3}.
     */
    public EdgeCoverage additionalCoverage(EdgeCoverage ec) {
        EdgeCoverage additional = new EdgeCoverage();
        for (Long coverage : ec.edgeCoverage) {
            if (!edgeCoverage.contains(coverage)) {
                additional.add(coverage);
            }
        }
        return additional;
    }

    public void clear() {
        edgeCoverage.clear();
    }

    public void add(long c) {
        edgeCoverage.add(c);
    }

    public boolean addAll(EdgeCoverage ec) {
        return edgeCoverage.addAll(ec.edgeCoverage);
    }

    /**
     * Snapshots the current edges in iteration order; calling add or clear on the copy throws
     * UnsupportedOperationException.
     */
    public EdgeCoverage getImmutableCopy() {
        return new EdgeCoverage(Collections.unmodifiableSet(new LinkedHashSet<>(this.edgeCoverage)));
    }

    public int size() {
        return edgeCoverage.size();
    }

    public boolean isEmpty() {
        return edgeCoverage.isEmpty();
    }

    @Override
    public Iterator<Long> iterator() {
        return edgeCoverage.iterator();
    }

    @SuppressWarnings("squid:S3776")
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EdgeCoverage{");

        for (Long coverage : edgeCoverage) {
            if (coverage == EdgeCoverageRuntime.ARTIFICIAL_BLOCK_ID_TRUE) {
                builder.append("artificial true; ");
                continue;
            }
            if (coverage == EdgeCoverageRuntime.ARTIFICIAL_BLOCK_ID_FALSE) {
                builder.append("artificial false; ");
                continue;
            }

            // For 12884901895, which is 3 shifted left 32 bits OR 7, this gives 3 and the next
            // line gives 7, printed as block#3 --> block#7.
            final long prevBlockId = coverage >> Integer.SIZE;
            // the lower half is sign-extended so that negative special IDs are recognised
            final long currentBlockId = (int) (coverage & (0xFFFFFFFFL));

            // In trace mode each ID is also looked up in the runtime's bounded caller map, and an
            // evicted or never-seen ID appends null.
            if (AgentLogging.agentLogLevel == AgentLogLevel.TRACE) {
                builder.append(EdgeCoverageRuntime.DEBUG_BLOCK_TO_HUMAN_READABLE.get((int) prevBlockId)).append("->")
                        .append(EdgeCoverageRuntime.DEBUG_BLOCK_TO_HUMAN_READABLE.get((int) currentBlockId)).append("/");
            }

            builder.append(blockIdString(prevBlockId)).append(" --> ").append(blockIdString(currentBlockId))
                    .append("; ");
        }
        builder.append("}");
        return builder.toString();
    }

    private static String blockIdString(long blockId) {
        return blockId == EdgeCoverageRuntime.CATCH_BLOCK_ID ? "catch"
                : (blockId == EdgeCoverageRuntime.BLOCK_EXIT_ID ? "exit" : "block#" + blockId);
    }
}
