package com.zalviren.fuzztest.shared.proxy.spring;

import com.zalviren.fuzztest.shared.proxy.mockito.MockMethodInvocations;

/**
 * Records the calls made on mocks while recording is on.
 */
public interface MockInvocationRecorder {
  /**
   * Drops earlier recordings and starts recording calls and their arguments.
   */
  void startRecording();

  void stopRecording();

  void startArgumentRecording();

  void stopArgumentRecording();

  MockMethodInvocations getMockMethodInvocations();
}
