/*
 * Checks that SpringFactoriesImpl turns a MockMvc result into a ReplayResults snapshot of status,
 * view, model, forwarded and redirected URLs, content and cookies. A standalone MockMvc drives a
 * small controller with three routes: one renders a view with a bound form, one writes a body and
 * a cookie, and one redirects. Any argument that is not a MockMvc result gives a snapshot whose
 * status is -1.
 */
package com.zalviren.spring.isolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.zalviren.fuzztest.shared.proxy.spring.Cookie;
import com.zalviren.fuzztest.shared.proxy.spring.ReplayResults;
import com.zalviren.fuzztest.shared.proxy.spring.SpringFactories;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.ResponseBody;

class ReplayResultsTest {
  /** A form bound from the request. */
  public static class Form {
    /**
     * Filled from the q request parameter when the /page route binds its form model attribute.
     */
    private String q;

    public String getQ() {
      return q;
    }

    public void setQ(String q) {
      this.q = q;
    }
  }

  /** Sample controller of a user's project. */
  @Controller
  public static class SampleController {
    @GetMapping("/page")
    public String page(@ModelAttribute("form") Form form, Model model) {
      // The replayed model is expected to hold only this entry and the bound form.
      model.addAttribute("user", "ann");
      return "pages/show";
    }

    @GetMapping(value = "/cookie", produces = "text/plain")
    @ResponseBody
    public String cookie(HttpServletResponse response) {
      // Secure, HttpOnly and a max age of 60 are set so that each cookie attribute can be checked
      // after replay.
      javax.servlet.http.Cookie cookie = new javax.servlet.http.Cookie("k", "v");
      cookie.setSecure(true);
      cookie.setHttpOnly(true);
      cookie.setMaxAge(60);
      response.addCookie(cookie);
      return "body";
    }

    @GetMapping("/away")
    public String away() {
      // The redirect: prefix makes the response a 302 with /target as the redirect URL.
      return "redirect:/target";
    }
  }

  private final SpringFactories factories = new SpringFactoriesImpl();
  /**
   * No view resolver is configured, so a returned view name is forwarded as it stands.
   */
  private final MockMvc mockMvc = MockMvcBuilders.standaloneSetup(new SampleController()).build();

  @Test
  void replaysViewModelAndForward() throws Exception {
    ReplayResults results = factories.getReplayResultsFromControllerResponse(
        mockMvc.perform(get("/page").param("q", "x")));
    assertEquals(200, results.getStatus());
    assertEquals("pages/show", results.getView().getView());
    Map<String, Object> model = results.getModel().getModelMap();
    assertEquals(2, model.size());
    assertEquals("ann", model.get("user"));
    assertEquals("x", ((Form) model.get("form")).getQ());
    // With no view resolver, the view name doubles as the forwarded URL.
    assertEquals("pages/show", results.getForwardedUrl());
    assertNull(results.getRedirectedUrl());
  }

  @Test
  void replaysContentCookiesAndRedirect() throws Exception {
    ReplayResults results =
        factories.getReplayResultsFromControllerResponse(mockMvc.perform(get("/cookie")));
    assertTrue(results.getContentType().startsWith("text/plain"));
    assertEquals("body", results.getContent());
    // A @ResponseBody handler renders no view, so the replayed model is null.
    assertNull(results.getModel());
    Cookie cookie = results.getCookies().get(0);
    assertEquals("k", cookie.getName());
    assertEquals("v", cookie.getValue());
    assertTrue(cookie.isSecure());
    assertTrue(cookie.isHttpOnly());
    assertEquals(60, cookie.getMaxAge());
    // Two replays of the same request are expected to compare equal field by field.
    assertEquals(results,
        factories.getReplayResultsFromControllerResponse(mockMvc.perform(get("/cookie"))));

    ReplayResults redirect =
        factories.getReplayResultsFromControllerResponse(mockMvc.perform(get("/away")));
    assertEquals(302, redirect.getStatus());
    assertEquals("/target", redirect.getRedirectedUrl());
    // A foreign argument gives results marked with status -1 rather than an exception.
    assertEquals(-1, factories.getReplayResultsFromControllerResponse("other").getStatus());
  }
}
