/*
 * Adapts Spring, JPA-style entity and Bean Validation objects into the shared proxy types, so that
 * callers never touch those libraries directly. Annotation and status lookups return an empty
 * Optional when the value does not match or the library classes fail to link. makeTestContext and
 * makeCleanTestContext build a TestContextManager and reach its TestContext through
 * getTestContext. On failure they pass the exception to maybeThrowBeanExceptions, which uses the
 * three static cause-chain walkers to turn Spring bean errors into proxy exceptions. The class
 * holds no fields, so calls share no state and need no order.
 */
package com.zalviren.spring.isolation;

import com.zalviren.fuzztest.shared.proxy.LibraryLinkageException;
import com.zalviren.fuzztest.shared.proxy.MissingBeanException;
import com.zalviren.fuzztest.shared.proxy.PropertyResolveException;
import com.zalviren.fuzztest.shared.proxy.spring.AliasFor;
import com.zalviren.fuzztest.shared.proxy.spring.ApplicationContext;
import com.zalviren.fuzztest.shared.proxy.spring.BeanSetInfo;
import com.zalviren.fuzztest.shared.proxy.spring.CookieValue;
import com.zalviren.fuzztest.shared.proxy.spring.HttpStatus;
import com.zalviren.fuzztest.shared.proxy.spring.ModelAttribute;
import com.zalviren.fuzztest.shared.proxy.spring.PathVariable;
import com.zalviren.fuzztest.shared.proxy.spring.PersistentEntity;
import com.zalviren.fuzztest.shared.proxy.spring.Qualifier;
import com.zalviren.fuzztest.shared.proxy.spring.ReplayResults;
import com.zalviren.fuzztest.shared.proxy.spring.SessionAttributes;
import com.zalviren.fuzztest.shared.proxy.spring.SpringFactories;
import com.zalviren.fuzztest.shared.proxy.spring.ValidationPattern;
import com.zalviren.spring.isolation.log.LinkageErrorLog;
import com.zalviren.spring.isolation.returns.AliasForImpl;
import com.zalviren.spring.isolation.returns.ApplicationContextImpl;
import com.zalviren.spring.isolation.returns.CookieValueImpl;
import com.zalviren.spring.isolation.returns.PersistentEntityImpl;
import com.zalviren.spring.isolation.returns.QualifierImpl;
import com.zalviren.spring.isolation.returns.ReplayResultsImpl;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import javax.validation.constraints.Pattern;

import org.springframework.beans.BeanInstantiationException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.InjectionPoint;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.UnsatisfiedDependencyException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Conventions;
import org.springframework.core.MethodParameter;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.TestContext;
import org.springframework.test.context.TestContextManager;
import org.springframework.test.web.servlet.ResultActions;

/**
 * An implementation of a factory that produces various wrappers around classes.
 */
public class SpringFactoriesImpl implements SpringFactories {
    public SpringFactoriesImpl() {
    }

    @Override
    public Optional<AliasFor> tryCastToAliasFor(Annotation annotation) {
        try {
            return Optional.of(new AliasForImpl((org.springframework.core.annotation.AliasFor) annotation));
        } catch (LinkageError | ClassCastException e) {
            // Either the Spring annotation is unavailable or this annotation is not an AliasFor.
            return Optional.empty();
        }
    }

    @Override
    public Optional<Qualifier> simulateQualifier(Annotation annotation) {
        try {
            // The annotation is passed on without a type check; the constructor declares
            // reflective exceptions, and any of those, or a linkage failure, yields an empty
            // result instead of propagating.
            return Optional.of(new QualifierImpl(annotation));
        } catch (LinkageError | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // The annotation could not be read as a Qualifier.
            return Optional.empty();
        }
    }

    private boolean isSpringEntityClass(Class<?> type) {
        // Compares canonical names instead of class literals, so neither the javax nor the jakarta
        // persistence API needs to be on the classpath; either variant counts as an entity.
        return Arrays.stream(type.getAnnotations()).map(Annotation::annotationType).anyMatch(c -> c.getCanonicalName().equals("javax.persistence.Entity")
                || c.getCanonicalName().equals("jakarta.persistence.Entity"));
    }

    @Override
    public Optional<PersistentEntity> makePersistentEntity(Class<?> type) {
        // Types without an Entity annotation get no wrapper at all rather than a partial one.
        return isSpringEntityClass(type) ? Optional.of(new PersistentEntityImpl(type)) : Optional.empty();
    }

    @Override
    public Optional<CookieValue> tryCastToCookieValue(Annotation annotation) {
        try {
            // Evaluating instanceof loads the Spring web annotation class; if it cannot be linked,
            // the catch below swallows the error and the method falls through to empty.
            if (annotation instanceof org.springframework.web.bind.annotation.CookieValue) {
                return Optional.of(new CookieValueImpl((org.springframework.web.bind.annotation.CookieValue) annotation));
            }
        } catch (LinkageError ignored) {
        }
        return Optional.empty();
    }

    @Override
    public Optional<ModelAttribute> tryCastToModelAttribute(Annotation annotation) {
        try {
            if (annotation instanceof org.springframework.web.bind.annotation.ModelAttribute) {
                org.springframework.web.bind.annotation.ModelAttribute modelAttribute =
                        (org.springframework.web.bind.annotation.ModelAttribute) annotation;
                // The two attributes are read directly, without alias processing: name wins unless
                // it is empty, so @ModelAttribute("user") has name "" and yields "user".
                String name = modelAttribute.name().isEmpty() ? modelAttribute.value() : modelAttribute.name();
                return Optional.of(new ModelAttribute(name));
            }
        } catch (LinkageError ignored) {
        }
        return Optional.empty();
    }

    @Override
    public Optional<SessionAttributes> tryCastToSessionAttributes(Annotation annotation) {
        try {
            if (annotation instanceof org.springframework.web.bind.annotation.SessionAttributes) {
                org.springframework.web.bind.annotation.SessionAttributes sessionAttributes =
                        (org.springframework.web.bind.annotation.SessionAttributes) annotation;
                // Same precedence as for ModelAttribute: names is used unless it has zero entries,
                // so @SessionAttributes("cart") yields ["cart"], while types is always passed
                // through unchanged.
                String[] names = sessionAttributes.names().length == 0 ? sessionAttributes.value() : sessionAttributes.names();
                return Optional.of(new SessionAttributes(sessionAttributes.types(), names));
            }
        } catch (LinkageError ignored) {
        }
        return Optional.empty();
    }

    @Override
    public Optional<PathVariable> tryCastToPathVariable(Annotation annotation) {
        try {
            if (annotation instanceof org.springframework.web.bind.annotation.PathVariable) {
                org.springframework.web.bind.annotation.PathVariable pathVariable =
                        (org.springframework.web.bind.annotation.PathVariable) annotation;
                // Both name and value are passed unresolved, together with the annotation type,
                // leaving the choice between them to the receiver.
                return Optional.of(new PathVariable(pathVariable.name(), pathVariable.value(), pathVariable.annotationType()));
            }
        } catch (LinkageError ignored) {
        }
        return Optional.empty();
    }

    /**
     * Find {@link NoSuchBeanDefinitionException}s in the causes of an exception.  Put the missing beans in a
     * {@link BeanSetInfo}
     * and return it.
     *
     * @param t The exception thrown when trying to inject a Spring context
     * @return A {@link BeanSetInfo} object, containing information about missing beans.
     */
    static BeanSetInfo missingBeansInCauses(Throwable t) {
        // Walks the whole cause chain and collects every NoSuchBeanDefinitionException, not just
        // the first; the visited set ends the loop if a cause points back to an earlier throwable.
        BeanSetInfo result = new BeanSetInfo();
        Set<Throwable> visited = new LinkedHashSet<>();
        while (t != null && !visited.contains(t)) {
            visited.add(t);
            if (t instanceof NoSuchBeanDefinitionException) {
                result.add(((NoSuchBeanDefinitionException) t).getBeanName(),
                        ((NoSuchBeanDefinitionException) t).getBeanType());
            }
            t = t.getCause();
        }
        return result;
    }

    /**
     * Returns the bean class of the outermost BeanInstantiationException on the cause chain;
     * deeper ones are ignored, and the visited set stops cyclic chains.
     */
    static Optional<Class<?>> findProblematicBeanInExceptions(Throwable t) {
        Set<Throwable> visited = new LinkedHashSet<>();
        while (t != null && !visited.contains(t)) {
            visited.add(t);
            if (t instanceof BeanInstantiationException) {
                Class<?> beanClass = ((BeanInstantiationException) t).getBeanClass();
                return Optional.of(beanClass);
            }
            t = t.getCause();
        }
        return Optional.empty();
    }

    /**
     * Take a {@link Throwable} and try to find an {@link InjectionPoint} in it.  The throwable must be an
     * {@link IllegalStateException} caused by an {@link UnsatisfiedDependencyException}; follow the chain of
     * {@link UnsatisfiedDependencyException} causes to the innermost one, and if any {@link InjectionPoint} is
     * associated with it, return it.
     */
    static Optional<InjectionPoint> followUnsatisfiedDependencyException(Throwable t) {
        // Only the shape IllegalStateException caused by UnsatisfiedDependencyException is
        // recognised; any other top-level exception, including a bare
        // UnsatisfiedDependencyException, yields empty.
        if (!(t instanceof IllegalStateException)) {
            return Optional.empty();
        } else {
            t = t.getCause();
        }
        if (!(t instanceof UnsatisfiedDependencyException)) {
            return Optional.empty();
        }
        // Descend while the cause is still an UnsatisfiedDependencyException.
        Set<Throwable> visited = new LinkedHashSet<>();
        // Stops at the last consecutive UnsatisfiedDependencyException: for IllegalStateException
        // → UDE a → UDE b → NoSuchBeanDefinitionException, t ends at b, because b's cause is not a
        // UDE, and b's injection point is returned.
        while (t.getCause() instanceof UnsatisfiedDependencyException && !visited.contains(t)) {
            visited.add(t);
            t = t.getCause();
        }
        InjectionPoint injectionPoint = ((UnsatisfiedDependencyException) t).getInjectionPoint();
        // ofNullable because an UnsatisfiedDependencyException may carry no injection point, which
        // also gives empty.
        return Optional.ofNullable(injectionPoint);
    }

    @Override
    public ApplicationContext makeTestContext(Class<?> testClass)
            throws LibraryLinkageException, MissingBeanException,
            com.zalviren.fuzztest.shared.proxy.BeanInstantiationException,
            PropertyResolveException {
        try {
            // A LibraryLinkageException from getTestContext is also caught by the Exception clause
            // below. It passes through the translators and, when none matches, is rethrown
            // unchanged.
            TestContext testContext = getTestContext(new TestContextManager(testClass));
            return new ApplicationContextImpl(testContext.getApplicationContext());
        } catch (LinkageError e) {
            throw new LibraryLinkageException(e);
        } catch (Exception e) {
            // Throws a proxy exception when the failure is recognised; otherwise it returns and
            // the original exception is rethrown as is.
            maybeThrowBeanExceptions(e);
            throw e;
        }
    }

    /**
     * Checks run in a fixed order and the first match throws: missing beans, then a
     * BeanInstantiationException on the chain, then an injection point, then a
     * BeanCreationException as the direct cause. It returns normally if none matches.
     */
    private void maybeThrowBeanExceptions(Exception e)
            throws MissingBeanException, com.zalviren.fuzztest.shared.proxy.BeanInstantiationException,
            PropertyResolveException {
        BeanSetInfo missingBeans = missingBeansInCauses(e);
        if (!missingBeans.isEmpty()) {
            throw new MissingBeanException(missingBeans, e);
        }

        Optional<Class<?>> beanCausingException = findProblematicBeanInExceptions(e);
        if (!beanCausingException.isPresent()) {
            // Tried only when the chain holds no BeanInstantiationException; if an injection point
            // is found this call throws, so the branches below are not reached.
            tryThrowExceptionByInjectionPoint(e);
        }

        if (beanCausingException.isPresent()) {
            throw new com.zalviren.fuzztest.shared.proxy.BeanInstantiationException(
                    beanCausingException.get(), e);
        } else if (e.getCause() instanceof BeanCreationException) {
            BeanCreationException cause = (BeanCreationException) e.getCause();
            // Keeps the text inside the brackets of the resource description, e.g. "class path
            // resource [com/example/AppConfig.class]" becomes "com/example/AppConfig.class". A
            // description without brackets is kept whole, and a missing one becomes null.
            String resource = Optional.ofNullable(cause.getResourceDescription())
                    .map(description -> description.replaceAll(".*\\[(.*)\\]", "$1"))
                    .orElse(null);
            throw new com.zalviren.fuzztest.shared.proxy.BeanInstantiationException(
                    cause.getBeanName(), resource, e);
        }
    }

    /**
     * Looks for an {@link InjectionPoint} in the thrown exception. If the injection point is annotated with
     * {@link Value}, throws a {@link PropertyResolveException}; otherwise throws a
     * {@link com.zalviren.fuzztest.shared.proxy.BeanInstantiationException} carrying the declared {@link Class} of
     * the injection point. Does nothing if no injection point is found.
     *
     * @param causingException the exception thrown while creating the context
     */
    private void tryThrowExceptionByInjectionPoint(Exception causingException)
            throws com.zalviren.fuzztest.shared.proxy.BeanInstantiationException,
            PropertyResolveException {
        Optional<InjectionPoint> injectionPointOpt = followUnsatisfiedDependencyException(causingException);
        if (injectionPointOpt.isPresent()) {
            InjectionPoint injectionPoint = injectionPointOpt.get();
            Class<?> type = injectionPoint.getDeclaredType();
            // A @Value injection point means a property could not be resolved. Field injection
            // supplies the field, and parameter injection supplies the parameter; the other
            // argument may be null.
            if (injectionPoint.getAnnotation(Value.class) != null) {
                throw new PropertyResolveException(injectionPoint.toString(), injectionPoint.getField(),
                        injectionPoint.getMethodParameter() != null ?
                                injectionPoint.getMethodParameter().getParameter() : null,
                        causingException);
            } else {
                // All other injection points are reported by their declared type, so the caller
                // learns which dependency type could not be satisfied.
                throw new com.zalviren.fuzztest.shared.proxy.BeanInstantiationException(type, causingException);
            }
        }
    }

    /**
     * Obtains the {@link TestContext} of the manager through reflection.
     */
    private TestContext getTestContext(TestContextManager testContextManager) throws LibraryLinkageException {
        try {
            // The method is looked up as declared on TestContextManager and made accessible
            // because it is not public. Reflective failures are reported as a linkage problem, the
            // same as a missing Spring class.
            Method getTestContext = TestContextManager.class.getDeclaredMethod("getTestContext");
            getTestContext.setAccessible(true);
            return (TestContext) getTestContext.invoke(testContextManager);
        } catch (ReflectiveOperationException e) {
            throw new LibraryLinkageException(
                    new LinkageError("Error invoking TestContextManager.getTestContext", e));
        }
    }

    @Override
    public ApplicationContext makeCleanTestContext(Class<?> testClass) throws LibraryLinkageException, MissingBeanException,
            com.zalviren.fuzztest.shared.proxy.BeanInstantiationException, PropertyResolveException {
        try {
            TestContext testContext = getTestContext(new TestContextManager(testClass));
            // Marking the context dirty with EXHAUSTIVE before getApplicationContext discards the
            // cached context and its hierarchy, so the next call builds a fresh one; reversing the
            // two steps would return the stale context.
            testContext.markApplicationContextDirty(DirtiesContext.HierarchyMode.EXHAUSTIVE);
            return new ApplicationContextImpl(testContext.getApplicationContext());
        } catch (LinkageError e) {
            throw new LibraryLinkageException(e);
        } catch (Exception e) {
            maybeThrowBeanExceptions(e);
            throw e;
        }
    }

    @Override
    public Optional<HttpStatus> httpStatusOfStatusCode(int statusCode) {
        try {
            // Compares against Spring's enum values instead of numeric literals. Only these nine
            // codes map; any other code, such as 400, gives empty, and a linkage failure is logged
            // and also gives empty.
            if (statusCode == org.springframework.http.HttpStatus.OK.value()) {
                return Optional.of(HttpStatus.OK);
            } else if (statusCode == org.springframework.http.HttpStatus.FOUND.value()) {
                return Optional.of(HttpStatus.FOUND);
            } else if (statusCode == org.springframework.http.HttpStatus.NOT_FOUND.value()) {
                return Optional.of(HttpStatus.NOT_FOUND);
            } else if (statusCode == org.springframework.http.HttpStatus.FORBIDDEN.value()) {
                return Optional.of(HttpStatus.FORBIDDEN);
            } else if (statusCode == org.springframework.http.HttpStatus.NO_CONTENT.value()) {
                return Optional.of(HttpStatus.NO_CONTENT);
            } else if (statusCode == org.springframework.http.HttpStatus.ACCEPTED.value()) {
                return Optional.of(HttpStatus.ACCEPTED);
            } else if (statusCode == org.springframework.http.HttpStatus.CREATED.value()) {
                return Optional.of(HttpStatus.CREATED);
            } else if (statusCode == org.springframework.http.HttpStatus.UNAUTHORIZED.value()) {
                return Optional.of(HttpStatus.UNAUTHORIZED);
            } else if (statusCode == org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR.value()) {
                return Optional.of(HttpStatus.INTERNAL_SERVER_ERROR);
            } else {
                return Optional.empty();
            }
        } catch (LinkageError e) {
            LinkageErrorLog.logUsingStackTrace(e);
            return Optional.empty();
        }
    }

    @Override
    public ReplayResults getReplayResultsFromControllerResponse(Object responseObject) {
        try {
            if (responseObject instanceof ResultActions) {
                // Non-ResultActions responses and linkage failures both fall through to an empty
                // ReplayResultsImpl, so callers never receive null.
                return ReplayResultsImpl.ofResultActions((ResultActions) responseObject);
            }
        } catch (LinkageError e) {
            LinkageErrorLog.logUsingStackTrace(e);
        }
        return new ReplayResultsImpl();
    }

    @Override
    public Optional<ValidationPattern> tryCastToPattern(Annotation annotation) {
        try {
            if (annotation instanceof Pattern) {
                Pattern pattern = (Pattern) annotation;
                // Only the regular expression is carried over; the flags and message of the
                // constraint are not.
                return Optional.of(new ValidationPattern(pattern.regexp()));
            }
        } catch (LinkageError ignored) {
        }
        return Optional.empty();
    }

    @Override
    public String getVariableNameForParameter(Method method, int parameterIndex) throws LibraryLinkageException {
        try {
            // Spring derives the name from the parameter's type, e.g. a parameter of type UserDto
            // becomes "userDto". A linkage failure is logged before being wrapped, so it is
            // recorded even if the caller discards the exception.
            return Conventions.getVariableNameForParameter(new MethodParameter(method, parameterIndex));
        } catch (LinkageError e) {
            LinkageErrorLog.logUsingStackTrace(e);
            throw new LibraryLinkageException(e);
        }
    }
}
