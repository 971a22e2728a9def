package com.zalviren.fuzztest.shared.proxy.spring;

import java.util.List;

/**
 * The outcome of a controller call replayed through MockMvc.
 */
public interface ReplayResults {
  /**
   * -1 when no response was read.
   */
  int getStatus();

  String getContentType();

  String getContent();

  MvcModel getModel();

  MvcView getView();

  List<Cookie> getCookies();

  String getForwardedUrl();

  String getRedirectedUrl();
}
