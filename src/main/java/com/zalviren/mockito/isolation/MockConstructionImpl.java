/*
 * Starts Mockito construction mocking for a class as soon as it is created: each instance of
 * aClass built while it is open is a mock, passed to mockPreparator for setup. close ends the
 * mocking.
 */
package com.zalviren.mockito.isolation;

import com.zalviren.fuzztest.shared.proxy.mockito.MockedConstruction;

import java.util.function.Consumer;

import org.mockito.Mockito;

public class MockConstructionImpl implements MockedConstruction {

  private final org.mockito.MockedConstruction<?> mockedConstruction;

  <T> MockConstructionImpl(Class<T> aClass, Consumer<Object> mockPreparator) {
    mockedConstruction =
        Mockito.mockConstruction(aClass, (mock, context) -> mockPreparator.accept(mock));
  }

  @Override
  public void close() {
    this.mockedConstruction.close();
  }
}
