package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * Spring's {@code @SessionAttributes}: the types and names of the session attributes.
 */
public class SessionAttributes {
  private final Class<?>[] types;
  private final String[] names;

  public SessionAttributes(Class<?>[] types, String[] names) {
    this.types = types;
    this.names = names;
  }

  public Class<?>[] getTypes() {
    return types;
  }

  public String[] getNames() {
    return names;
  }
}
