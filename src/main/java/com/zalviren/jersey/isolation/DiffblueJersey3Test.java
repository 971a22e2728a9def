package com.zalviren.jersey.isolation;

import jakarta.ws.rs.core.Application;

import java.util.function.Function;

import org.glassfish.jersey.test.JerseyTest;
import org.glassfish.jersey.test.inmemory.InMemoryTestContainerFactory;

/** Implement the Jersey3 API in the Diffblue Runner JVM */
class DiffblueJersey3Test extends JerseyTest {

  /**
   * Must be set before construction, because the JerseyTest constructor calls configure(); if it
   * is still null, construction throws NullPointerException.
   */
  public static Function<Object, Object> configureFunction;

  public DiffblueJersey3Test() {
    // Choosing InMemoryTestContainerFactory() as the container factory.
    super(new InMemoryTestContainerFactory());
  }

  @Override // Invoked by JerseyTest constructor
  @SuppressWarnings("override.return.invalid")
  protected Application configure() {
    return (Application) configureFunction.apply(this);
  }
}
