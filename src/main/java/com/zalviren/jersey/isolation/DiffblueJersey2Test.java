package com.zalviren.jersey.isolation;

import java.util.function.Function;

import javax.ws.rs.core.Application;

import org.glassfish.jersey.test.JerseyTest;
import org.glassfish.jersey.test.inmemory.InMemoryTestContainerFactory;

/** Implement the Jersey2 API in the Diffblue Runner JVM. */
class DiffblueJersey2Test extends JerseyTest {

  /**
   * Must be set before construction, because the JerseyTest constructor calls configure(); if it
   * is still null, construction throws NullPointerException.
   */
  public static Function<Object, Object> configureFunction;

  public DiffblueJersey2Test() {
    // Choosing InMemoryTestContainerFactory() as the container factory.
    super(new InMemoryTestContainerFactory());
  }

  @Override // Invoked by JerseyTest constructor
  @SuppressWarnings("override.return.invalid")
  protected Application configure() {
    return (Application) configureFunction.apply(this);
  }
}
