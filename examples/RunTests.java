/*
 * Main reads a runner name, a test class and an optional method name, creates that runner's
 * FactoriesImpl by reflection and casts it to the matching factories interface. Each branch
 * registers a listener, builds a request for the whole class or for the one method, runs it, and
 * then prints counts and each failure's exception.
 */
import com.zalviren.fuzztest.shared.proxy.junit4.IFailure;
import com.zalviren.fuzztest.shared.proxy.junit4.IJUnitCore;
import com.zalviren.fuzztest.shared.proxy.junit4.IResult;
import com.zalviren.fuzztest.shared.proxy.junit4.JUnit4Factories;
import com.zalviren.fuzztest.shared.proxy.junit5.ILauncher;
import com.zalviren.fuzztest.shared.proxy.junit5.ISummaryGeneratingListener;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionSummary;
import com.zalviren.fuzztest.shared.proxy.junit5.ITestExecutionSummaryFailure;
import com.zalviren.fuzztest.shared.proxy.junit5.JUnit5Factories;
import com.zalviren.fuzztest.shared.proxy.testng.ITestListener;
import com.zalviren.fuzztest.shared.proxy.testng.ITestNG;
import com.zalviren.fuzztest.shared.proxy.testng.TestNGFactories;

/**
 * Plays the host's part: loads a runner's FactoriesImpl by name, reaches it through the shared
 * interfaces only, and runs a user's test class (or one method of it).
 *
 * <p>Usage: java -cp CLASSPATH examples/RunTests.java junit4|junit5|testng TEST_CLASS [METHOD]
 */
public class RunTests {
  public static void main(String[] args) throws Exception {
    // At least two arguments are needed; with fewer, indexing throws
    // ArrayIndexOutOfBoundsException before anything runs.
    String runner = args[0];
    Class<?> testClass = Class.forName(args[1]);
    String method = args.length > 2 ? args[2] : null;
    // For example, runner junit5 loads com.zalviren.junit5.isolation.FactoriesImpl through its
    // no-argument constructor. A name with no such class throws ClassNotFoundException here, so
    // the default branch is reached only when that class loads.
    Object factories = Class.forName("com.zalviren." + runner + ".isolation.FactoriesImpl")
        .getDeclaredConstructor().newInstance();
    switch (runner) {
      case "junit4": {
        // The cast throws ClassCastException if the loaded class does not implement this runner's
        // factories interface.
        JUnit4Factories f = (JUnit4Factories) factories;
        IJUnitCore core = f.makeJUnitCore();
        // The text listener is added before run so that it reports the whole run to System.out.
        core.addListener(f.makeTextListener(System.out));
        IResult result = core.run(method == null ? f.requestClass(testClass)
            : f.requestMethod(testClass, method));
        System.out.println("failed: " + result.getFailures().size());
        for (IFailure failure : result.getFailures()) {
          System.out.println("failure: " + failure.getException());
        }
        break;
      }
      case "junit5": {
        JUnit5Factories f = (JUnit5Factories) factories;
        ILauncher launcher = f.launcherFactoryCreate();
        ISummaryGeneratingListener listener = f.makeSummaryGeneratingListener();
        // The listener must be registered before execute, since its summary is filled during the
        // run and read afterwards.
        launcher.registerTestExecutionListeners(listener);
        launcher.execute(f.launcherDiscoveryRequestBuilderRequest()
            .selectors(method == null ? f.selectClass(testClass) : f.selectMethod(testClass, method))
            .build());
        ITestExecutionSummary summary = listener.getSummary();
        System.out.println("found: " + summary.getTestsFoundCount()
            + ", failed: " + summary.getTestsFailedCount());
        for (ITestExecutionSummaryFailure failure : summary.getFailures()) {
          System.out.println("failure: " + failure.getException());
        }
        break;
      }
      case "testng": {
        TestNGFactories f = (TestNGFactories) factories;
        ITestNG testNG = f.makeTestNG();
        ITestListener listener = f.makeTextListener();
        testNG.addListener(listener);
        // The class or the method must be chosen before run, which executes whatever was set.
        if (method == null) {
          testNG.setClass(testClass);
        } else {
          testNG.setMethod(testClass, method);
        }
        testNG.run();
        System.out.println("failed: " + listener.getFailedTests().size());
        for (Throwable failure : listener.getFailedTests()) {
          System.out.println("failure: " + failure);
        }
        break;
      }
      default:
        throw new IllegalArgumentException("Unknown runner " + runner);
    }
  }
}
