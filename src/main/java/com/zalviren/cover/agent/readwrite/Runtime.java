package com.zalviren.cover.agent.readwrite;

import com.zalviren.cover.agent.common.AgentLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Runtime hooks called by instrumented code to record reads, writes and values seen in the class-under-test.
 */
@SuppressWarnings("WeakerAccess")
public class Runtime {

    /**
     * Maps a view object, by identity, to the base object whose accesses it stands for.
     */
    private static final IdentityHashMap<Object, Object> virtualAliases = new IdentityHashMap<>();

    /**
     * Set of read-accesses, or null while reads are not being recorded.
     */
    private static Set<Access> reads;
    /**
     * Set of write-accesses, or null while writes are not being recorded.
     */
    private static Set<Access> writes;
    /**
     * These are the integer values encountered inside the class-under-test.
     */
    private static List<Integer> observedIntValues;
    /**
     * These are the String values encountered inside the class-under-test.
     */
    private static List<String> observedStringValues;

    /**
     * These are the Regex Pattern values encountered.
     */
    private static List<Pattern> observedPatternValues;

    /**
     * These are the float values encountered inside the class-under-test
     */
    private static List<Float> observedFloatValues;

    /**
     * These are the double values encountered inside the class-under-test
     */
    private static List<Double> observedDoubleValues;

    /**
     * These are the type names of class references (instanceof or casts) inside the class-under-test.
     */
    private static List<String> instanceOfOrCastClasses;

    /**
     * True if the class-under-test contains an array-length read.
     */
    private static boolean arrayLengthRead;

    /**
     * True if the class-under-test contains a comparison with null.
     */
    private static boolean nullTestFound;

    /**
     * Null checks that failed inside the class-under-test.
     */
    private static List<RecordedValues.FailedNullCheck> failedNullChecks;

    /**
     * These are possible regex input values encountered.
     */
    private static Set<CharSequence> observedRegexInputValues;

    /**
     * While in recording mode, these are objects created since recording started. This is an
     * {@link IdentityHashMap} so that objects are compared by identity.
     */
    private static IdentityHashMap<Object, Void> knownNew;

    /**
     * The class loader being watched.
     */
    private static ClassLoader watchedClassLoader;

    /**
     * All members are static, so no instances are made.
     */
    private Runtime() {
    }

    private static boolean logToStderr = false;

    private static boolean logObservedValues = false;

    public static void setLogObservedValues(final boolean value) {
        logObservedValues = value;
    }

    public static ClassLoader getWatchedClassLoader() {
        return watchedClassLoader;
    }

    public static void setWatchedClassLoader(final ClassLoader watchedClassLoader) {
        // The loader is logged by identity hash in hexadecimal, before it is stored.
        tryLog("Setting watched class loader to %x\n", System.identityHashCode(watchedClassLoader));
        Runtime.watchedClassLoader = watchedClassLoader;
    }

    /**
     * Number of read and write recordings currently in progress.
     */
    private static int recordingsInProgress = 0;


    /**
     * Arms the {@link #recordWrite(Object, String)} and {@link #recordArrayWrite(Object, int)} runtime hooks.
     * <p>
     * The next time {@link #stopRecordingWrites()} is invoked, this will return a set with all objects and field names
     * written to since this call.
     */
    public static void startRecordingWrites() {
        // Reads and writes share one counter. Only the first start of either kind clears aliases
        // and creates knownNew, so objects created during an outer recording stay ignored in a
        // nested one.
        if (recordingsInProgress++ == 0) {
            resetRedirects();
            knownNew = new IdentityHashMap<>();
        }
        // Each start replaces the set, so writes gathered before an unmatched second start are
        // dropped.
        writes = new LinkedHashSet<>();
        AgentLogging.trace("Starting write recording");
    }

    /**
     * Disarms the {@link #recordWrite(Object, String)} and {@link #recordArrayWrite(Object, int)} runtime hooks.
     *
     * @return Set of objects and field names written to since {@link #startRecordingWrites()} was called.
     */
    public static Set<Access> stopRecordingWrites() {
        // This returns null if writes were not being recorded, and otherwise an unmodifiable view
        // of the collected set.
        Set<Access> oldWrites = (writes != null) ? Collections.unmodifiableSet(writes) : null;
        writes = null;
        // knownNew is dropped only when the last read or write recording stops. Clamping at zero
        // keeps an extra stop call from driving the counter negative.
        if (--recordingsInProgress <= 0) {
            recordingsInProgress = 0;
            knownNew = null;
        }
        AgentLogging.trace("Stopping write recording, write set pointer is %x", System.identityHashCode(oldWrites));
        return oldWrites;
    }

    /**
     * This is a snapshot of one value recording. print requires every list and set to be non-null.
     */
    public static class RecordedValues {
        public List<Integer> intValues;
        public List<String> stringValues;
        public List<Pattern> patternValues;
        public List<Float> floatValues;
        public List<Double> doubleValues;
        public List<String> instanceOfOrCastClasses;
        public boolean arrayLengthRead;
        public boolean nullTestFound;
        public List<FailedNullCheck> failedNullChecks;
        public Set<CharSequence> regexInputValues;

        public static class FailedNullCheck
        {
            public String owner;
            public String member;
            public String desc;

            public FailedNullCheck(final String owner, final String member, final String desc) {
                this.owner = owner;
                this.member = member;
                this.desc = desc;
            }

            /**
             * A null descriptor marks a field; a non-null one marks a method return.
             */
            public boolean isField() {
                return desc == null;
            }

            @Override
            public String toString() {
                return desc == null ? ("Field " + owner + "." + member) : ("Method return " + owner + "." + member + ":" + desc);
            }
        }

        public RecordedValues(List<String> stringValues,
                              List<Pattern> patternValues,
                              List<Integer> intValues,
                              List<Float> floatValues,
                              List<Double> doubleValues,
                              List<String> instanceOfOrCastClasses,
                              boolean arrayLengthRead,
                              boolean nullTestFound,
                              List<FailedNullCheck> failedNullChecks,
                              Set<CharSequence> regexInputValues) {
            this.intValues = intValues;
            this.stringValues = stringValues;
            this.patternValues = patternValues;
            this.floatValues = floatValues;
            this.doubleValues = doubleValues;
            this.instanceOfOrCastClasses = instanceOfOrCastClasses;
            this.arrayLengthRead = arrayLengthRead;
            this.nullTestFound = nullTestFound;
            this.failedNullChecks = failedNullChecks;
            this.regexInputValues = regexInputValues;
        }

        private static String listToString(final List<?> list) {
            return list.stream().map(Object::toString).collect(Collectors.joining(", "));
        }

        public void print() {
            if (logObservedValues) {
                if (intValues.size() > 0) {
                    System.err.println("Encountered int values: " + listToString(intValues));
                }
                if (patternValues.size() > 0) {
                    System.err.println("Encountered pattern values: " + listToString(patternValues));
                }
                if (stringValues.size() > 0) {
                    System.err.println("Encountered string values: " + listToString(stringValues));
                }
                if (floatValues.size() > 0) {
                    System.err.println("Encountered float values: " + listToString(floatValues));
                }
                if (doubleValues.size() > 0) {
                    System.err.println("Encountered double values: " + listToString(doubleValues));
                }
                if (instanceOfOrCastClasses.size() > 0) {
                    System.err.println("Encountered class references: " + listToString(instanceOfOrCastClasses));
                }
                if (arrayLengthRead) {
                    System.err.println("Encountered an array-length read");
                }
                if (nullTestFound) {
                    System.err.println("Encountered a null test");
                }
                if (failedNullChecks.size() > 0) {
                    System.err.println("Encountered failed null checks: " + listToString(failedNullChecks));
                }
                if (regexInputValues.size() > 0) {
                    System.err.println("Encountered regex input values: " + listToString(new ArrayList<>(regexInputValues)));
                }
            }
        }
    }

    public static class ClassToRecord {
        public final Class<?> aClass;
        public final String package1;
        public final String package2;

        /**
         * The first two dot-separated segments of the class name are kept for package matching. A
         * missing segment is null.
         */
        public ClassToRecord(final Class<?> aClass) {
            this.aClass = aClass;
            final String className = aClass.getName();
            // For example, "com.example.util.Foo" gives package1 "com" and package2 "example".
            // "a.Foo" gives package1 "a" and package2 null, and "Foo" gives both null.
            final int firstDot = className.indexOf('.');
            if (firstDot == -1) {
                this.package1 = null;
                this.package2 = null;
            } else {
                this.package1 = className.substring(0, firstDot);
                final int secondDot = className.indexOf('.', firstDot + 1);
                if (secondDot == -1) {
                    this.package2 = null;
                } else {
                    this.package2 = className.substring(firstDot + 1, secondDot);
                }
            }
        }
    }

    /**
     * The class whose values are being recorded, or null when no value recording is active.
     */
    public volatile static ClassToRecord recordValuesForClass;

    /**
     * Maximum number of int, float, double and class-reference values recorded.
     */
    public static final int MAX_VALUES = 50;

    /**
     * Start recording the possible values that the generator might want to use.
     *
     * This prepares the instrumentation to accumulate records from a certain class.
     *
     * @param forClass The class to accumulate records from.
     */
    public static void startRecordingValues(Class<?> forClass) {
        // This fails fast for classes whose loader is not a CodeUnderTestClassLoaderMarker, since
        // their hooks never fire.
        if (!(forClass.getClassLoader() instanceof CodeUnderTestClassLoaderMarker)) {
            throw new RuntimeException(
                    "Value-recording will not work for class " + forClass.getName() + " as the read/write agent has not instrumented it. Classloader = "
                        + forClass.getClassLoader().getClass().getName()
            );
        }
        // All collections are replaced, so values from an earlier recording never leak into this
        // one.
        Runtime.recordValuesForClass = new ClassToRecord(forClass);
        Runtime.observedIntValues = new ArrayList<>();
        Runtime.observedStringValues = new ArrayList<>();
        Runtime.observedPatternValues = new ArrayList<>();
        Runtime.observedFloatValues = new ArrayList<>();
        Runtime.observedDoubleValues = new ArrayList<>();
        Runtime.instanceOfOrCastClasses = new ArrayList<>();
        Runtime.arrayLengthRead = false;
        Runtime.nullTestFound = false;
        Runtime.failedNullChecks = new ArrayList<>();
        Runtime.observedRegexInputValues = new LinkedHashSet<>();
    }

    /**
     * Stop recording the possible values that the generator might want to use.
     *
     * @return the values recorded since {@link #startRecordingValues(Class)} was called.
     */
    public static RecordedValues stopRecordingValues() {
        // This must follow startRecordingValues; otherwise the lists are null and
        // Collections.unmodifiableList throws NullPointerException. The target class and the cache
        // are cleared first so that hooks firing from here on record nothing.
        recordValuesForClass = null;
        cacheForShouldRecordValueFoundInClass.clear();
        // The returned lists are unmodifiable views of the lists just collected. The fields are
        // then nulled, which disarms every value hook.
        List<String> oldStrings = Collections.unmodifiableList(observedStringValues);
        List<Pattern> oldPatterns = Collections.unmodifiableList(observedPatternValues);
        List<Integer> oldIntegers = Collections.unmodifiableList(observedIntValues);
        List<Float> oldFloats = Collections.unmodifiableList(observedFloatValues);
        List<Double> oldDoubles = Collections.unmodifiableList(observedDoubleValues);
        List<String> oldClasses = Collections.unmodifiableList(instanceOfOrCastClasses);
        List<RecordedValues.FailedNullCheck> oldFailedNullChecks = Collections.unmodifiableList(failedNullChecks);
        Set<CharSequence> oldRegexInputValues = Collections.unmodifiableSet(observedRegexInputValues);
        observedStringValues = null;
        observedPatternValues = null;
        observedIntValues = null;
        observedFloatValues = null;
        observedDoubleValues = null;
        instanceOfOrCastClasses = null;
        failedNullChecks = null;
        observedRegexInputValues = null;
        return new RecordedValues(
                oldStrings,
                oldPatterns,
                oldIntegers,
                oldFloats,
                oldDoubles,
                oldClasses,
                arrayLengthRead,
                nullTestFound,
                oldFailedNullChecks,
                oldRegexInputValues
        );
    }

    /**
     * A cache with a single sample.
     * Used for {@link #cacheForShouldRecordValueFoundInClass} to store the results of
     * {@link #shouldRecordValueFoundInClass(Class)}.
     *
     * @param <T> The type of the single value to be cached.
     */
    static class SingleRowBooleanCache<T>
    {
        private T key = null;

        /**
         * Represents one of two possible cached values and a default value.
         */
        public enum Value {
            True {
                @Override
                boolean getBoolean() {
                    return true;
                }
            },
            False {
                @Override
                boolean getBoolean() {
                    return false;
                }
            },
            Missed {
                @Override
                boolean getBoolean() {
                    // Missed carries no boolean, so callers must test for Missed before calling
                    // getBoolean.
                    throw new IllegalArgumentException();
                }
            };

            abstract boolean getBoolean();
        }

        private Value value = Value.Missed;

        private final Object mutex = new Object();

        public void add(T entry, boolean value) {
            // The key and value are set under one lock so that get never pairs a new key with an
            // old value.
            synchronized (mutex) {
                this.key = entry;
                this.value = value ? Value.True : Value.False;
            }
        }

        public Value get(T key) {
            synchronized (mutex) {
                // The key is compared by identity, so only the exact same object hits. Any other
                // key, including null after clear, returns Missed.
                return key == this.key ? this.value : Value.Missed;
            }
        }

        public void clear() {
            synchronized (mutex) {
                this.key = null;
                this.value = Value.Missed;
            }
        }
    }

    /**
     * A cache with a single sample that stores the results of
     * {@link #shouldRecordValueFoundInClass(Class)}.
     */
    static SingleRowBooleanCache<Class<?>> cacheForShouldRecordValueFoundInClass = new SingleRowBooleanCache<>();

    /**
     * Return true if the "given" class and the "recordValuesForClass" (if not null) are considered to be
     * in the same package.
     */
    private static boolean shouldRecordValueFoundInClass(Class<?> given)
    {
        // The cached answer is keyed only by the given class, so it is valid only for the current
        // recordValuesForClass. stopRecordingValues clears the cache for this reason.
        SingleRowBooleanCache.Value cachedValue = cacheForShouldRecordValueFoundInClass.get(given);
        if (cachedValue != SingleRowBooleanCache.Value.Missed) {
            return cachedValue.getBoolean();
        }
        boolean result;
        // The volatile field is read once so that the null check and the package comparison use
        // the same object.
        ClassToRecord currentRecordValuesForClass = recordValuesForClass;

        // No active value recording yields false, and this result is not cached.
        if (currentRecordValuesForClass == null) {
            return false;
        }
        ClassToRecord givenInfo = new ClassToRecord(given);

        // A class without two package levels only matches itself; otherwise the first two package levels must match.
        if (givenInfo.package1 == null || givenInfo.package2 == null) {
            result = (given == currentRecordValuesForClass.aClass);
        } else {
            result = givenInfo.package1.equals(currentRecordValuesForClass.package1) && givenInfo.package2.equals(currentRecordValuesForClass.package2);
        }
        cacheForShouldRecordValueFoundInClass.add(given, result);
        return result;
    }

    /**
     * Return whether or not the given class is the same as the recordValuesForClass object.
     */
    private static boolean strictShouldRecordValueFoundInClass(Class<?> given)
    {
        // This is exact identity with the recorded class, with no package matching.
        return recordValuesForClass != null && given == recordValuesForClass.aClass;
    }

    // called with passed-in strings from class under test
    public static void recordStringValue(final String string, final Class<?> foundInClass) {
        // Strings have no MAX_VALUES cap, and neither do patterns, regex inputs or failed null
        // checks.
        if (observedStringValues == null || !shouldRecordValueFoundInClass(foundInClass)) return;
        observedStringValues.add(string);
    }

    public static void recordPatternValue(final Pattern pattern) {
        // Patterns are not filtered by class; any pattern seen while recording is kept.
        if (observedPatternValues == null) return;
        observedPatternValues.add(pattern);
    }

    public static void recordPatternValue(final String pattern) {
        if( pattern != null ) {
            recordPatternValue(Pattern.compile(pattern));
        }
    }

    public static void recordRegexInputForMatches(final CharSequence input, final boolean result) {
        if( observedRegexInputValues != null && input != null) {
            // The input's string form is added whether or not it matched.
            String recordedRegexInput = input.toString();
            observedRegexInputValues.add(recordedRegexInput);
        }
    }

    public static void recordRegexInputForMatcher(final Pattern pattern, final CharSequence input) {
        if (pattern == null) return;
        try {
            // The given pattern is matched as compiled, flags included. Any exception from
            // matching, including a null input, is swallowed so this hook never throws into the
            // instrumented code.
            recordRegexInputForMatches(input, pattern.matcher(input).find());
        }
        catch (Exception e) { }
    }

    public static void recordRegexInputForReplace(final String input, final String replacement, final String result) {
        if( observedRegexInputValues != null && input != null && replacement != null && result != null ) {
            // If replacing changed nothing, an empty string is recorded. Otherwise input and
            // replacement are concatenated. For example, input "abc", replacement "X", result
            // "Xbc" records "abcX".
            String recordedRegexInput = result.equals(input) ? "" : input + replacement;
            observedRegexInputValues.add(recordedRegexInput);
        }
    }

    /**
     * Records an integer value if it was found inside the class-under-test.
     * @param i an integer constant found inside the method or its context.
     * @param foundInClass The class the constant was found in,
     */
    public static void recordIntegerValue(int i, final Class<?> foundInClass) {
        // Each numeric list is capped at MAX_VALUES, for example at most 50 ints. The size test
        // runs before the class check, so once full the cache is not consulted.
        if (observedIntValues == null || observedIntValues.size() >= MAX_VALUES || !shouldRecordValueFoundInClass(foundInClass)) return;
        observedIntValues.add(i);
    }

    public static void recordFloatValue(float f, final Class<?> foundInClass) {
        if (observedFloatValues == null || observedFloatValues.size() >= MAX_VALUES || !shouldRecordValueFoundInClass(foundInClass)) return;
        observedFloatValues.add(f);
    }

    public static void recordDoubleValue(double d, final Class<?> foundInClass) {
        if (observedDoubleValues == null || observedDoubleValues.size() >= MAX_VALUES || !shouldRecordValueFoundInClass(foundInClass)) return;
        observedDoubleValues.add(d);
    }

    public static void recordClassReference(final String cname, final Class<?> foundInClass) {
        if (instanceOfOrCastClasses == null || !shouldRecordValueFoundInClass(foundInClass)) return;
        // Unlike the numeric hooks, the cap here is tested after the class check.
        if (instanceOfOrCastClasses.size() < MAX_VALUES) instanceOfOrCastClasses.add(cname);
    }

    /**
     * Record the fact that an array-length was read.
     * @param foundInClass The enclosing class.
     */
    public static void recordArrayLengthOp(final Class<?> foundInClass) {
        // observedIntValues being non-null is used as the flag that value recording is active.
        if (observedIntValues == null || !shouldRecordValueFoundInClass(foundInClass)) return;
        arrayLengthRead = true;
    }

    /**
     * Record the fact that an object was compared with a constant-null.
     * @param foundInClass The enclosing class.
     */
    public static void recordNullTest(final Class<?> foundInClass) {
        // A null test counts only inside the exact class being recorded, not in classes of the
        // same package pair. The observedIntValues check serves as the marker that value recording
        // is active.
        if (observedIntValues == null || !strictShouldRecordValueFoundInClass(foundInClass)) return;
        nullTestFound = true;
    }

    /**
     * Check whether an object was null.  If so, record where the value came from.
     * @param maybeNull The possibly-null object.
     * @param foundInClass The class the check was found in,
     * @param owner the owning class of the field or method.
     * @param member the name of the field or method.
     * @param desc the descriptor of the method, or null for a field.
     */
    public static void checkNotNull(Object maybeNull, final Class<?> foundInClass, String owner, String member, String desc) {
        // Non-null values return before any other check. failedNullChecks is set and cleared
        // together with observedIntValues, so it is non-null here.
        if (maybeNull != null) return;
        if (observedIntValues == null || !shouldRecordValueFoundInClass(foundInClass)) return;
        failedNullChecks.add(new RecordedValues.FailedNullCheck(owner, member, desc));
    }

    /**
     * Records a write to the given field of the given object, if writes are being recorded.
     *
     * @param fieldName Name of the field that was written to.
     */
    public static void recordWrite(final Object obj, final String fieldName) {
        // The set is read once into a local so that a stop call between the null check and the add
        // cannot cause a NullPointerException. A late add lands in the old set.
        final Set<Access> originalWrites = writes;
        if (originalWrites == null || !dontSkip(obj)) return;
        originalWrites.add(new Access(obj, fieldName));
    }

    public static void recordArrayWrite(final Object obj, final int position) {
        final Set<Access> originalWrites = writes;
        if (originalWrites == null || !dontSkip(obj)) return;
        // An array element is recorded under its index as a decimal string. For example, position
        // 3 becomes field "3".
        originalWrites.add(new Access(obj, Integer.toString(position)));
    }

    public static void recordArrayWrite(final Object obj, final int position, final int length) {
        // For example, position 2 and length 3 record "2", "3" and "4". A length of zero or less
        // records nothing.
        for (int i = 0; i < length; i++) recordArrayWrite(obj, position + i);
    }

    /**
     * Arms the {@link #recordRead(Object, String)} runtime hooks.
     *
     * The next time {@link #stopRecordingReads()} is invoked, this will return a set with all objects and field names
     * read-from since this call.
     */
    public static void startRecordingReads() {
        if (recordingsInProgress++ == 0) {
            resetRedirects();
            knownNew = new IdentityHashMap<>();
        }
        reads = new LinkedHashSet<>();
        AgentLogging.trace( "Starting read recording");
    }

    /**
     * Disarms the {@link #recordRead(Object, String)} runtime hooks.
     *
     * @return Set of objects and field names read-from since {@link #startRecordingReads()} was called.
     */
    public static Set<Access> stopRecordingReads() {
        // This returns null if reads were not being recorded, and otherwise an unmodifiable view
        // of the collected set.
        Set<Access> oldReads = (reads != null) ? Collections.unmodifiableSet(reads) : null;
        reads = null;
        if (--recordingsInProgress <= 0) {
            recordingsInProgress = 0;
            knownNew = null;
        }
        AgentLogging.trace( "Stopping read recording, read set pointer is %x", System.identityHashCode(oldReads));
        return oldReads;
    }

    /**
     * Records a read of the given field of the given object, if reads are being recorded.
     *
     * @param fieldName Name of the field that was read.
     */
    public static void recordRead(final Object obj, final String fieldName) {
        final Set<Access> originalReads = reads;
        if (originalReads == null || !dontSkip(obj)) return;
        originalReads.add(new Access(obj, fieldName));
    }

    public static void recordArrayRead(final Object obj, final int position) {
        final Set<Access> originalReads = reads;
        if (originalReads == null || !dontSkip(obj)) return;
        originalReads.add(new Access(obj, Integer.toString(position)));
    }

    public static void recordArrayRead(final Object obj, final int position, final int length) {
        for (int i = 0; i < length; i++) recordArrayRead(obj, position + i);
    }

    /**
     * Returns false for objects created since recording started, so that accesses to them are ignored.
     */
    private static boolean dontSkip(Object obj) {
        // With no recording active, knownNew is null and nothing is skipped.
        return knownNew == null || !knownNew.containsKey(obj);
    }

    /**
     * Marks an object as newly created while recording, so that reads and writes to it are ignored.
     */
    public static void recordNew(Object obj) {
        // A local copy is used so that a concurrent stop nulling knownNew cannot cause a
        // NullPointerException.
        IdentityHashMap<Object, Void> originalKnownNew = knownNew;
        if (originalKnownNew != null) {
            originalKnownNew.put(obj, null);
        }
    }

    public static void tryLog(final String fmt, final Object... args) {
        if (logToStderr)
            System.err.printf(fmt, args);
    }

    public static void setLogToStderr(boolean logToStderr) {
        Runtime.logToStderr = logToStderr;
        // The log runs after the flag is set, so the message appears only when logging is enabled.
        tryLog("Enabled logging\n");
    }

    /**
     * Registers a view object as an alias of a base object, so that reads and writes through the view
     * are recorded as accesses to the base object.
     *
     * @param view  the virtual object to register
     * @param base  the object that is represented by this virtual view
     * @param <T>   the type of the view
     * @return the given view
     */
    static <T> T recordVirtualAlias(final T view, final Object base) {
        // optimization - skip if we're not recording reads/writes anyways.
        if (recordingsInProgress > 0) {
            // virtualAliases is a final field initialised at class load, so this assertion always
            // holds.
            assert virtualAliases != null : "r/w runtime - virtual aliases is null";
            // The base is resolved through any existing alias before storing, so a view of a view
            // maps straight to the original base and lookups never need to follow chains. The
            // target is null only when base is null.
            Object target = getTarget(base);
            if (target != null) {
                virtualAliases.put(view, target);
            }
        }
        return view;
    }

    private static Object getTarget(Object that) {
        assert virtualAliases != null : "r/w runtime - virtual aliases is null";
        return virtualAliases.getOrDefault(that, that);
    }

    /**
     * Records a write to the data of the object the given view resolves to.
     *
     * @param that  the virtual facade to be resolved
     */
    static void recordVirtualWrite(final Object that) {
        if (writes != null) {
            Object target = getTarget(that);
            // "<data>" is a pseudo field name that stands for the whole contents of the target.
            recordWrite(target,  "<data>");
        }
    }

    /**
     * Records a read of the data of the object the given view resolves to.
     *
     * @param that  the virtual facade to be resolved
     */
    static void recordVirtualRead(final Object that) {
        if (reads != null) {
            Object target = getTarget(that);
            recordRead(target,  "<data>");
        }
    }

    /**
     * Records both non-null strings of a string comparison.
     */
    static void onStringEquals(final String str1, final String str2, final Class<?> callingClass) {
        // Both sides are recorded, but each only if non-null.
        if (observedStringValues == null || !shouldRecordValueFoundInClass(callingClass)) return;
        if (str1 != null) {
            observedStringValues.add(str1);
        }
        if (str2 != null) {
            observedStringValues.add(str2);
        }
    }

    /**
     * Called when the first read or write recording starts, so aliases never outlive a recording
     * session.
     */
    public static void resetRedirects() {
        virtualAliases.clear();
    }
}
