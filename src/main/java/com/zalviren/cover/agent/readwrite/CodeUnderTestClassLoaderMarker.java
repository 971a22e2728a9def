package com.zalviren.cover.agent.readwrite;

/**
 * Marks a class loader whose classes the read/write agent instruments.
 */
public interface CodeUnderTestClassLoaderMarker {
}
