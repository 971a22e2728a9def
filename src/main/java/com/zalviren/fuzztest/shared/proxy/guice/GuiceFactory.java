/*
 * Builds a GuiceInjector from a collection of module objects passed as plain Object.
 */
package com.zalviren.fuzztest.shared.proxy.guice;

import java.util.Collection;

public interface GuiceFactory {
  GuiceInjector makeInjector(Collection<Object> moduleList);
}
