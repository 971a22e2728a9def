/*
 * Returns the test class for Jersey 2 or Jersey 3; either lookup may throw ClassNotFoundException.
 */
package com.zalviren.fuzztest.shared.proxy.jersey;

public interface IJerseyHelper {
    Class<?> getDiffblueJersey2TestClass() throws ClassNotFoundException;
    Class<?> getDiffblueJersey3TestClass() throws ClassNotFoundException;
}
