package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * Spring's {@code @ModelAttribute}: the attribute name.
 */
public class ModelAttribute {
  private final String name;

  public ModelAttribute(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
