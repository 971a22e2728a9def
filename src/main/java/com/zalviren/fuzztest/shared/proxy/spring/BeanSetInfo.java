package com.zalviren.fuzztest.shared.proxy.spring;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A set of beans, each named by its bean name or its type (either may be null).
 */
public class BeanSetInfo {
  private final List<String> beans = new ArrayList<>();

  public void add(@Nullable String beanName, @Nullable Class<?> beanType) {
    beans.add((beanName == null ? "" : beanName) + ":"
        + (beanType == null ? "" : beanType.getName()));
  }

  public boolean isEmpty() {
    return beans.isEmpty();
  }

  /**
   * Lists the beans as name:type, for example [:com.example.Repo].
   */
  @Override
  public String toString() {
    return beans.toString();
  }
}
