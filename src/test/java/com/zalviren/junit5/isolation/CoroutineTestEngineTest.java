/*
 * Exercises the coroutine test engine. A launcher holding only that engine runs Sample's
 * $coroutine test once for each task taken from a queue, with beforeEach and afterEach around each
 * consume call, until the running thread is interrupted. Events record the order of the phases.
 * Exceptions are reported with their origin and count as failed tests in the summary.
 */
package com.zalviren.junit5.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.fuzztest.shared.proxy.CoroutineExceptionOrigin;
import com.zalviren.fuzztest.shared.proxy.CoroutineSpecification;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncher;
import com.zalviren.fuzztest.shared.proxy.junit5.ISummaryGeneratingListener;
import com.zalviren.fuzztest.shared.proxy.junit5.JUnit5Factories;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CoroutineTestEngineTest {
  /**
   * Static and thread-safe because Sample instances on the launcher thread add to it while the
   * test thread reads it.
   */
  static final List<String> events = new CopyOnWriteArrayList<>();

  /** Sample coroutine test class; a consumed task names the phase to throw next. */
  static class Sample {
    /**
     * Set by consume to a task name; the next lifecycle method with that name throws.
     */
    static String failIn = "";

    @BeforeEach
    void before() {
      events.add("before");
      if (failIn.equals("before")) {
        throw new IllegalStateException("before");
      }
    }

    @Test
    void $coroutine() {
    }

    @AfterEach
    void after() {
      events.add("after");
      if (failIn.equals("after")) {
        throw new IllegalStateException("after");
      }
    }
  }

  private final JUnit5Factories factories = new FactoriesImpl();
  private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
  private final List<CoroutineExceptionOrigin> reported = new CopyOnWriteArrayList<>();
  private ISummaryGeneratingListener summary;

  /**
   * Clears shared state and builds a launcher with auto-registration off, so only the coroutine
   * engine runs. It executes on its own thread because the engine waits on the queue.
   */
  private Thread start() {
    Sample.failIn = "";
    events.clear();
    CoroutineSpecification<String> specification = new CoroutineSpecification<String>() {
      @Override
      public void consume(Object context, String task) {
        events.add((context instanceof Sample ? "consume " : "wrong context ") + task);
        if (task.equals("fail")) {
          throw new IllegalArgumentException("test method");
        }
        // The task names the phase to fail: after fails this task's afterEach, and before fails
        // the next task's beforeEach.
        Sample.failIn = task;
      }

      @Override
      public void reportThrowable(Throwable throwable, CoroutineExceptionOrigin origin) {
        reported.add(origin);
      }
    };
    ILauncher launcher = factories.launcherFactoryCreate(factories.launcherConfigBuilder()
        .enableTestEngineAutoRegistration(false)
        .addTestEngines(factories.makeCoroutineTestEngine(specification, queue))
        .build());
    summary = factories.makeSummaryGeneratingListener();
    launcher.registerTestExecutionListeners(summary);
    Thread thread = new Thread(() -> launcher.execute(factories
        .launcherDiscoveryRequestBuilderRequest().selectors(factories.selectClass(Sample.class))
        .build()));
    thread.start();
    return thread;
  }

  /**
   * Polls at most 500 times every 10 ms, about five seconds in all, and returns quietly on timeout
   * so the assertion shows what arrived.
   */
  private static void awaitEvents(int count) throws InterruptedException {
    for (int i = 0; i < 500 && events.size() < count; i++) {
      Thread.sleep(10);
    }
  }

  @Test
  void tasksRunInOrderUntilInterrupted() throws Exception {
    Thread thread = start();
    queue.put("a");
    queue.put("b");
    // Two tasks give six events: before, consume and after for each.
    awaitEvents(6);
    assertEquals(List.of("before", "consume a", "after", "before", "consume b", "after"), events);
    assertTrue(thread.isAlive());
    thread.interrupt();
    thread.join(5000);
    assertFalse(thread.isAlive());
    assertEquals(0, summary.getSummary().getTestsFailedCount());
    assertTrue(reported.isEmpty());
  }

  private void runTasks(String... tasks) throws Exception {
    Thread thread = start();
    int expected = 0;
    for (String task : tasks) {
      queue.put(task);
      // Each task normally adds three events; waiting for one fewer lets a task whose afterEach
      // was skipped still move on.
      expected += 3;
      awaitEvents(expected - 1);
    }
    // The extra pause lets the last task's afterEach finish before the interrupt.
    Thread.sleep(100);
    thread.interrupt();
    thread.join(5000);
  }

  @Test
  void testMethodFailureIsReportedFailsTheTestAndLaterTasksStillRun() throws Exception {
    runTasks("fail", "a");
    // The failing consume skips afterEach for that task, yet task a still runs in full.
    assertEquals(List.of("before", "consume fail", "before", "consume a", "after"), events);
    assertEquals(List.of(CoroutineExceptionOrigin.TEST_METHOD), reported);
    assertEquals(1, summary.getSummary().getTestsFailedCount());
  }

  @Test
  void lifecycleFailuresAreReportedWithTheirOrigin() throws Exception {
    runTasks("after");
    assertEquals(List.of(CoroutineExceptionOrigin.AFTER_EACH), reported);
    assertEquals(1, summary.getSummary().getTestsFailedCount());
    reported.clear();
    // Task before fails the beforeEach of the following task y, and a fresh launcher and summary
    // count this run's single failure.
    runTasks("before", "y");
    assertEquals(List.of(CoroutineExceptionOrigin.BEFORE_EACH), reported);
    assertEquals(1, summary.getSummary().getTestsFailedCount());
  }
}
