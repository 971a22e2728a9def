/*
 * Holds a finished JUnit LauncherConfig behind the shared ILauncherConfig interface; getImpl hands
 * the same object back to code that needs the JUnit type.
 */
package com.zalviren.junit5.isolation;

import com.zalviren.fuzztest.shared.proxy.junit5.ILauncherConfig;

import org.junit.platform.launcher.core.LauncherConfig;

public class ILauncherConfigImpl implements ILauncherConfig {

  private final LauncherConfig impl;

  public ILauncherConfigImpl(LauncherConfig impl) {
    this.impl = impl;
  }

  public LauncherConfig getImpl() {
    return this.impl;
  }
}
