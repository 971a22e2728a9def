/*
 * Checks how SpringFactoriesImpl reads Spring, persistence and validation annotations into the
 * project's own types, and how its helper classes describe entities and repository queries. One
 * controller method carries an annotated parameter for each case, and params(index) picks a
 * parameter's annotations by position. Each tryCastTo method and simulateQualifier returns a
 * filled Optional for its own annotation and an empty one for any other type, here
 * MappedSuperclass. Entities come in javax and jakarta forms, and IsolatedTypesImpl is checked to
 * hand out a value for every method of its interface.
 */
package com.zalviren.spring.isolation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.cover.annotations.InTestsUseStrings;
import com.zalviren.fuzztest.shared.proxy.IsolatedTypes;
import com.zalviren.fuzztest.shared.proxy.spring.CookieValue;
import com.zalviren.fuzztest.shared.proxy.spring.HttpStatus;
import com.zalviren.fuzztest.shared.proxy.spring.PathVariable;
import com.zalviren.fuzztest.shared.proxy.spring.PersistentEntity;
import com.zalviren.fuzztest.shared.proxy.spring.QueryLanguage;
import com.zalviren.fuzztest.shared.proxy.spring.SpringFactories;
import com.zalviren.spring.isolation.returns.DataRepositoryQueryImpl;
import com.zalviren.spring.isolation.returns.MappedFieldImpl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;

class SpringFactoriesImplAnnotationsTest {
  /** Sample mapped superclass. */
  @MappedSuperclass
  public static class Base {
    /**
     * This column belongs to the mapped superclass, so it is expected under Person's mapped
     * superclasses and not among Person's own fields.
     */
    @Column(name = "created")
    long created;
  }

  /** Sample javax entity. */
  @Entity
  @Table(name = "people")
  public static class Person extends Base {
    @Column(name = "full_name")
    @NotNull
    String name;

    @Column
    int age;

    String transientNote;
  }

  /** Sample jakarta entity. */
  @jakarta.persistence.Entity
  @jakarta.persistence.Table(name = "things")
  public static class Thing {
    /**
     * Jakarta annotations are expected to be read the same way as javax ones, giving table
     * "things" and column "label".
     */
    @jakarta.persistence.Column(name = "label")
    String label;
  }

  /** Sample repository. */
  public interface PersonRepository extends Repository<Person, Long> {
    @Query("select p from Person p")
    @Transactional(readOnly = true)
    List<Person> everyone();

    Person findByName(String name);
  }

  /** Sample annotated controller elements. */
  @SessionAttributes(names = "cart", types = String.class)
  static class Controller {
    /**
     * The tests address parameters by position: 0 session, 1 user, 2 item, 3 id, 4 text with
     * Pattern then Qualifier, 5 the unannotated list and 6 theme.
     */
    @SuppressWarnings("unused")
    void handle(
        @org.springframework.web.bind.annotation.CookieValue(name = "session", required = false,
            defaultValue = "none") String session,
        @ModelAttribute(name = "user") Object user,
        @ModelAttribute("item") Object item,
        @org.springframework.web.bind.annotation.PathVariable(name = "id") long id,
        @Pattern(regexp = "[a-z]+") @Qualifier("main") String text,
        List<Person> people,
        @org.springframework.web.bind.annotation.CookieValue("theme") String theme) {
    }
  }

  /**
   * Only value is set here, to show that value is read as the names.
   */
  @SessionAttributes("basket")
  static class ValueController {
  }

  private final SpringFactories factories = new SpringFactoriesImpl();

  /**
   * Gives the annotations of handle's parameter at the given position, in declaration order.
   */
  private static Annotation[] params(int index) {
    return handle().getParameterAnnotations()[index];
  }

  private static Method handle() {
    // Controller must keep handle as its only declared method, because getDeclaredMethods returns
    // methods in no set order.
    return Controller.class.getDeclaredMethods()[0];
  }

  @Test
  void castsSpringAnnotations() throws Exception {
    // GetMapping's value attribute is annotated @AliasFor pointing at RequestMapping, which gives
    // a real AliasFor instance to cast.
    Annotation aliasFor = GetMapping.class.getMethod("value")
        .getAnnotation(org.springframework.core.annotation.AliasFor.class);
    assertEquals(RequestMapping.class, factories.tryCastToAliasFor(aliasFor).get().annotation());
    CookieValue cookie = factories.tryCastToCookieValue(params(0)[0]).get();
    assertEquals("session", cookie.name());
    assertFalse(cookie.required());
    assertEquals("none", cookie.defaultValue());
    assertEquals("theme", factories.tryCastToCookieValue(params(6)[0]).get().name());
    assertEquals("user", factories.tryCastToModelAttribute(params(1)[0]).get().getName());
    assertEquals("item", factories.tryCastToModelAttribute(params(2)[0]).get().getName());
    PathVariable pathVariable = factories.tryCastToPathVariable(params(3)[0]).get();
    assertEquals("id", pathVariable.getName());
    // Only name was set on the raw annotation, so value keeps its empty default.
    assertEquals("", pathVariable.getValue());
    assertEquals(org.springframework.web.bind.annotation.PathVariable.class,
        pathVariable.getAnnotationType());
    assertEquals("[a-z]+", factories.tryCastToPattern(params(4)[0]).get().getRegexp());
    // Qualifier is the second annotation on parameter 4, after Pattern.
    assertEquals("main", factories.simulateQualifier(params(4)[1]).get().value());
    com.zalviren.fuzztest.shared.proxy.spring.SessionAttributes session = factories
        .tryCastToSessionAttributes(Controller.class.getAnnotation(SessionAttributes.class)).get();
    assertArrayEquals(new String[] {"cart"}, session.getNames());
    assertArrayEquals(new Class<?>[] {String.class}, session.getTypes());
    assertArrayEquals(new String[] {"basket"}, factories.tryCastToSessionAttributes(
        ValueController.class.getAnnotation(SessionAttributes.class)).get().getNames());

    // An annotation of an unrelated type, which every cast must turn into an empty Optional.
    Annotation other = Base.class.getAnnotation(MappedSuperclass.class);
    assertEquals(Optional.empty(), factories.tryCastToAliasFor(other));
    assertEquals(Optional.empty(), factories.tryCastToCookieValue(other));
    assertEquals(Optional.empty(), factories.tryCastToModelAttribute(other));
    assertEquals(Optional.empty(), factories.tryCastToSessionAttributes(other));
    assertEquals(Optional.empty(), factories.tryCastToPathVariable(other));
    assertEquals(Optional.empty(), factories.tryCastToPattern(other));
    assertEquals(Optional.empty(), factories.simulateQualifier(other));
  }

  @Test
  void describesJavaxAndJakartaEntities() {
    PersistentEntity person = factories.makePersistentEntity(Person.class).get();
    assertEquals("people", person.getTableName());
    assertEquals(Person.class, person.getInfo().getType());
    // transientNote has no @Column and is absent, and the inherited created field is reported
    // under the mapped superclass instead.
    assertEquals(List.of(new MappedFieldImpl("name", "full_name", String.class, true),
        new MappedFieldImpl("age", "", int.class, false)), person.getInfo().getMappedFields());
    assertEquals(1, person.getMappedSuperClasses().size());
    assertEquals(Base.class, person.getMappedSuperClasses().get(0).getType());
    assertEquals(List.of(new MappedFieldImpl("created", "created", long.class, false)),
        person.getMappedSuperClasses().get(0).getMappedFields());

    PersistentEntity thing = factories.makePersistentEntity(Thing.class).get();
    assertEquals("things", thing.getTableName());
    assertEquals(List.of(new MappedFieldImpl("label", "label", String.class, false)),
        thing.getInfo().getMappedFields());
    // A mapped superclass is not an entity, so it yields no PersistentEntity.
    assertEquals(Optional.empty(), factories.makePersistentEntity(Base.class));
  }

  @Test
  void readsStatusesNamesAndRepositoryQueries() throws Exception {
    // 404 is expected to map to NOT_FOUND, while 418 gives no status at all.
    assertEquals(Optional.of(HttpStatus.NOT_FOUND), factories.httpStatusOfStatusCode(404));
    assertEquals(Optional.empty(), factories.httpStatusOfStatusCode(418));
    // Parameter 5 is List<Person>, whose derived variable name is the element type's name with a
    // List suffix.
    assertEquals("personList", factories.getVariableNameForParameter(handle(), 5));

    DataRepositoryQueryImpl query =
        new DataRepositoryQueryImpl(PersonRepository.class.getMethod("everyone"));
    assertEquals("select p from Person p", query.getQueryString());
    // A @Query string is classed as SQL, while a derived-name method is SPRING_METHOD_NAME with no
    // transactional settings.
    assertEquals(QueryLanguage.SQL, query.getQueryLanguage());
    assertTrue(query.getTransactional().readOnly());
    DataRepositoryQueryImpl byName =
        new DataRepositoryQueryImpl(PersonRepository.class.getMethod("findByName", String.class));
    assertEquals("findByName", byName.getQueryString());
    assertEquals(QueryLanguage.SPRING_METHOD_NAME, byName.getQueryLanguage());
    assertNull(byName.getTransactional());
  }

  @Test
  void isolatedTypesHandOutEveryClass() throws Exception {
    IsolatedTypes types = new IsolatedTypesImpl();
    // Each interface method is invoked with no arguments, so each must return a non-null value,
    // and any Optional it returns must hold a value.
    for (Method method : IsolatedTypes.class.getMethods()) {
      Object result = method.invoke(types);
      assertNotNull(result, method.getName());
      if (result instanceof Optional) {
        assertTrue(((Optional<?>) result).isPresent(), method.getName());
      }
    }
    assertSame(javax.servlet.http.Cookie.class, types.getCookieClass());
    assertSame(InTestsUseStrings.class, types.InTestsUseStrings());
    assertSame(org.springframework.web.bind.annotation.PathVariable.class, types.PathVariable());
  }
}
