/*
 * Instrumented code calls in here, and each call records the edge from the block last seen on the
 * current thread into one shared EdgeCoverage. Every public entry point is synchronized on the
 * class, so the per-thread slot array and the shared set change together. startRecording installs
 * a class filter and clears state, after which hits from rejected classes are dropped;
 * stopRecording drops all hits. Under trace logging with saving enabled, reset opens a fresh
 * numbered log file, and debug appends one line per edge to it.
 */
package com.zalviren.cover.agent.coverage;

import com.zalviren.cover.agent.common.AgentLogLevel;
import com.zalviren.cover.agent.common.AgentLogging;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of static method for the transformed program to notify about covered
 * path in the system under test.
 */
public class EdgeCoverageRuntime {

    /**
     * No basic block with such ID, used for exit from a catch block
     */
    static final int CATCH_BLOCK_ID = -1;

    /**
     * No basic block with such ID, used for exit from method
     */
    static final int BLOCK_EXIT_ID = -2;

    static final long ARTIFICIAL_BLOCK_ID_TRUE = -15;
    static final long ARTIFICIAL_BLOCK_ID_FALSE = -16;

    public static EdgeCoverage getPathCounters() {
        return pathCounters;
    }

    private static EdgeCoverage pathCounters = new EdgeCoverage();

    private static BufferedWriter log;
    private static String lastCaller;

    /**
     * Holds the last block ID per thread, indexed by the low 8 bits of the thread ID, so threads
     * whose IDs differ by a multiple of 256 share one slot; each slot starts at 0 after reset or
     * startRecording.
     */
    private static int[] previousLocation = new int[256];

    private static RecordingFilter recordingFilter = null;

    private static int executionCounter = 0;

    public synchronized static void reset() {
        pathCounters.clear();
        Arrays.fill(previousLocation, 0);

        if (AgentLogging.agentLogLevel == AgentLogLevel.TRACE && AgentLogging.shouldSaveCoverageDebugLogs) {
            try {
                if (log != null) {
                    try {
                        log.flush();
                        log.close();
                    } catch (IOException e) {
                    }
                }
                Path logDirectory = AgentLogging.debugInformationDirectory.resolve("execs");
                Files.createDirectories(logDirectory);
                // The counter is incremented before formatting, so the first reset writes
                // execs/00000001.txt.
                Path logFile = logDirectory.resolve(String.format("%08d.txt", ++executionCounter));
                log = Files.newBufferedWriter(logFile, Charset.defaultCharset());
                lastCaller = "";
            } catch (IOException e) {
                throw new RuntimeException("Unable to initialize a tracing log", e);
            }
        }
    }

    /*
     * starts recording coverage for the classes matched by the filter
     */
    public synchronized static void startRecording(RecordingFilter filter) {
        recordingFilter = filter;

        // also, refresh the first location for every thread so that we don't produce cross class coverage event
        Arrays.fill(previousLocation, 0);

        pathCounters.clear();
    }

    public synchronized static void stopRecording() {
        recordingFilter = null;
    }

    private static void onEdgeHit(int threadId255, long prevBlockId, long currentBlockId, Class<?> blockClass) {
        if (recordingFilter == null || !recordingFilter.matches(blockClass)) {
            return;
        }

        // The source is shifted into the upper 32 bits, and the target is masked to its low 32
        // bits so a negative ID does not fill the upper half with ones; prev 3 and current 7 give
        // 12884901895.
        pathCounters.add((prevBlockId << Integer.SIZE) | (currentBlockId & 0xFFFFFFFFL));

        // Runs only after the filter passes, so a rejected class leaves the thread's previous
        // block untouched.
        previousLocation[threadId255] = (int) currentBlockId;

        if (AgentLogging.agentLogLevel == AgentLogLevel.TRACE) {
            debug((int) currentBlockId, threadId255, (int) prevBlockId);
        }
    }

    public synchronized static void onBasicBlockHit(int currentBlockId, Class<?> blockClass) {

        int threadId255 = (int) Thread.currentThread().getId() & 0xFF;
        long prevBlockId = previousLocation[threadId255];

        onEdgeHit(threadId255, prevBlockId, currentBlockId, blockClass);
    }

    public synchronized static void onCatchBlockEntry(int basicBlockId, int instructionNumber, Class<?> clazz) {
        int threadId255 = (int) Thread.currentThread().getId() & 0xFF;

        // the instruction number is recorded as the source of the edge into the catch block.
        onEdgeHit(threadId255, instructionNumber, basicBlockId, clazz);

        if (recordingFilter == null || !recordingFilter.matches(clazz)) {
            return;
        }

        // Replaces the target that onEdgeHit just stored, so the next block hit on this thread
        // records an edge from catch; the filter is checked again because onEdgeHit does not
        // report whether it recorded anything.
        previousLocation[threadId255] = CATCH_BLOCK_ID;
    }
    
    public synchronized static void onBasicBlockSpecialExit(Class<?> clazz) {
        onBasicBlockHit(BLOCK_EXIT_ID, clazz);
    }

    public synchronized static void onArtificialBranching(boolean positive, Class<?> blockClass) {
        if (recordingFilter == null || !recordingFilter.matches(blockClass)) {
            return;
        }

        pathCounters.add(positive ?
                ARTIFICIAL_BLOCK_ID_TRUE :
                ARTIFICIAL_BLOCK_ID_FALSE);
    }

    public final static Map<Integer, String> DEBUG_BLOCK_TO_HUMAN_READABLE = new LinkedHashMap<Integer, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, String> eldest) {
            // Evicts the oldest inserted entry once a put makes the size 10001, so the map keeps
            // at most 10000 IDs.
            return size() > 10000;
        }
    };

    private static void debug(int currentBlockId, int threadId, int prevBlockId) {
        StackTraceElement[] stack = new Exception().getStackTrace();
        String caller;
        // Frames 0 to 2 are debug, onEdgeHit and the runtime entry point; the fifth frame is used
        // when present, and otherwise the third frame is used, marked with ", +0".
        if (stack.length > 4) {
            caller = stack[4].toString();
        } else {
            caller = stack[2].toString() + ", +0";
        }

        DEBUG_BLOCK_TO_HUMAN_READABLE.put(currentBlockId, caller);

        StringBuilder sb = new StringBuilder();
        printIntRightAdjusted(sb, threadId, 10);
        sb.append(' ');

        printIntRightAdjusted(sb, currentBlockId, 10000);
        sb.append(' ');

        printIntRightAdjusted(sb, prevBlockId, 10000);
        sb.append(' ');

        // A caller equal to the previous line's caller is written as ^, which keeps the log short.
        if (caller.equals(lastCaller)) {
            sb.append('^');
        } else {
            sb.append(caller);
            lastCaller = caller;
        }
        sb.append('\n');
        if (log != null) {
            try {
                log.write(sb.toString());
                // Flushed per line, so the trace is on disk even when no later reset closes it.
                log.flush();
            } catch (IOException ignored) {
            }
        }
    }

    private static void printIntRightAdjusted(StringBuilder sb, int i, int max) {
        // Pads with one space per power of ten above i, down to 10; with max 10000, 5 gets four
        // spaces and 123 gets two, so both print five characters wide, while negative values
        // always get full padding.
        while (i < max && max > 1) {
            sb.append(' ');
            max /= 10;
        }

        sb.append(i);
    }

    /**
     * Directly call this to prepare the runtime for use.
     */
    public static void ensureLoaded() {
    
    }
}
