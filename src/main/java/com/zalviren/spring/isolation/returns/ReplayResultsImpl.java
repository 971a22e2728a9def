package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.LoggerProxy;
import com.zalviren.fuzztest.shared.proxy.ReverseProxy;
import com.zalviren.fuzztest.shared.proxy.spring.Cookie;
import com.zalviren.fuzztest.shared.proxy.spring.MvcView;
import com.zalviren.fuzztest.shared.proxy.spring.ReplayResults;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.assertj.core.util.VisibleForTesting;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.servlet.ModelAndView;

/**
 * Thin reflection forwarder for API replay results representation.
 *
 * <p>Encapsulates the outcomes of controller API calls in a single object, capturing the essential
 * results: status of the response, content of the response, MVC model, MVC view, cookies,
 * forwarded URL, and redirect URL.
 */
public class ReplayResultsImpl implements ReplayResults {

  /**
   * Only trace and debug output is written here.
   */
  private static final LoggerProxy logger = ReverseProxy.createLogger(ReplayResultsImpl.class);
  /**
   * -1 means no response was read. This also marks the empty result returned when the content
   * cannot be decoded.
   */
  private int status = -1;
  @Nullable private String contentType;
  private String content = "";
  /**
   * model and view stay null when the request produced no ModelAndView.
   */
  private MvcModelImpl model = null;
  private MvcViewImpl view = null;
  private final List<Cookie> cookies = new ArrayList<>();
  private String forwardedUrl = null;
  private String redirectedUrl = null;

  /**
   * Creates a ReplayResultsImpl instance from the provided ResultActions. Returns an empty instance
   * if the response content cannot be obtained as a string.
   */
  public static ReplayResultsImpl ofResultActions(ResultActions resultActions) {
    MvcResult mvcResult = resultActions.andReturn();

    MockHttpServletResponse response = resultActions.andReturn().getResponse();

    ReplayResultsImpl result = new ReplayResultsImpl();
    result.setStatus(mvcResult.getResponse().getStatus());

    // Content-type is not always set, so only call setContentType if non-null
    String contentType = mvcResult.getResponse().getContentType();
    if (contentType != null) {
      result.setContentType(contentType);
    }

    // On an encoding failure the partly filled result is discarded. An empty one is returned
    // instead, with status -1 and no cookies, model or URLs.
    try {
      result.setContent(response.getContentAsString());
    } catch (UnsupportedEncodingException e) {
      logger.trace(
          "replayArrangeAndActSectionAndDecodeResults: Failed to obtain response content as string.",
          e);
      return new ReplayResultsImpl();
    }

    // This is null for handlers that render no view, for example ones writing the body directly.
    ModelAndView modelAndView = mvcResult.getModelAndView();
    if (modelAndView != null) {
      // Attributes are copied into a fresh model, so later changes to Spring's map are not seen
      // here.
      result.setModel(new MvcModelImpl());
      // Skip BindingResult entries of the model
      for (Map.Entry<String, Object> entry : modelAndView.getModelMap().entrySet()) {
        // Spring stores one BindingResult per bound attribute under this prefix, for example
        // org.springframework.validation.BindingResult.user. Those entries are dropped so only
        // application attributes remain.
        if (!entry.getKey().startsWith("org.springframework.validation.BindingResult.")) {
          result.getModel().addAttributes(entry.getKey(), entry.getValue());
        }
      }
      // isReference() is true when the view is a name still to be resolved. Otherwise the View
      // object itself is kept.
      Object view = modelAndView.isReference() ? modelAndView.getViewName() : modelAndView.getView();
      result.setView(new MvcViewImpl(view));
    }
    // Cookies are read reflectively because the array element type is either javax or jakarta
    // Cookie.
    setCookies(result, mvcResult.getResponse());

    String forwardedUrl = mvcResult.getResponse().getForwardedUrl();
    // An empty URL is treated like no URL, so the field stays null.
    if (forwardedUrl != null && !forwardedUrl.isEmpty()) {
      result.setForwardedUrl(forwardedUrl);
    }
    String redirectedUrl = mvcResult.getResponse().getRedirectedUrl();
    // Same rule as the forwarded URL.
    if (redirectedUrl != null && !redirectedUrl.isEmpty()) {
      result.setRedirectedUrl(redirectedUrl);
    }
    return result;
  }

  private static void setCookies(ReplayResultsImpl result, MockHttpServletResponse mockResponse) {
    // Look up the `Cookie[] MockHttpServletResponse.getCookies()` method in a reflective way that
    // will work with both javax and jakarta cookies
    Method getCookiesMethod;
    try {
      // A lookup failure only skips the cookies; the rest of the result is kept.
      getCookiesMethod = getGetCookiesMethod(mockResponse);
    } catch (NoSuchMethodException | ClassNotFoundException e) {
      logger.debug("Could not find MockHttpServletResponse.getCookies().", e);
      return;
    }
    try {
      // The return value is passed as Object because its Cookie array type is known only at
      // runtime.
      addCookies(result, getCookiesMethod.invoke(mockResponse));
    } catch (IllegalAccessException | InvocationTargetException e) {
      logger.debug("Could not invoke MockHttpServletResponse.getCookies().", e);
    }
  }

  @VisibleForTesting
  static void addCookies(ReplayResultsImpl result, Object cookiesObject) {
    // Anything other than an array is ignored.
    if (!cookiesObject.getClass().isArray()) {
      return;
    }

    // Only javax or jakarta Cookie arrays are copied. Any other element type leaves the cookie
    // list unchanged.
    Class<?> componentType = cookiesObject.getClass().getComponentType();
    if (componentType.equals(javax.servlet.http.Cookie.class)) {
      addJavaxCookie(result, (javax.servlet.http.Cookie[]) cookiesObject);
    } else if (componentType.equals(jakarta.servlet.http.Cookie.class)) {
      addJakartaCookie(result, (jakarta.servlet.http.Cookie[]) cookiesObject);
    }
  }

  private static Method getGetCookiesMethod(MockHttpServletResponse mockResponse)
      throws ClassNotFoundException, NoSuchMethodException {
    // Resolved through the response's own class loader, so the lookup sees the servlet API the
    // response was built against.
    Class<?> clazz =
        Class.forName(
            mockResponse.getClass().getCanonicalName(),
            true,
            mockResponse.getClass().getClassLoader());
    // getMethod finds public methods only, including inherited ones.
    return clazz.getMethod("getCookies");
  }

  @VisibleForTesting
  static void addJavaxCookie(ReplayResultsImpl result, javax.servlet.http.Cookie[] cookies) {
    for (javax.servlet.http.Cookie cookie : cookies) {
      // Copies name, value, secure flag, httpOnly flag and max age. Other attributes, such as path
      // or domain, are not copied.
      result.addCookie(
          new CookieImpl(
              cookie.getName(),
              cookie.getValue(),
              cookie.getSecure(),
              cookie.isHttpOnly(),
              cookie.getMaxAge()));
    }
  }

  @VisibleForTesting
  static void addJakartaCookie(ReplayResultsImpl result, jakarta.servlet.http.Cookie[] cookies) {
    // Same mapping as addJavaxCookie, for the jakarta servlet API.
    for (jakarta.servlet.http.Cookie cookie : cookies) {
      result.addCookie(
          new CookieImpl(
              cookie.getName(),
              cookie.getValue(),
              cookie.getSecure(),
              cookie.isHttpOnly(),
              cookie.getMaxAge()));
    }
  }

  /**
   * Returns the HTTP status code of the response.
   *
   * @return the HTTP status code (e.g., 200, 404, 500)
   */
  @Override
  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Returns the content type of the response.
   *
   * @return the content type (e.g., "application/json", "text/html"), or null if not set
   */
  @Override
  public String getContentType() {
    return contentType;
  }

  public void setContentType(@Nullable String contentType) {
    this.contentType = contentType;
  }

  /**
   * Returns the response content as a string.
   *
   * @return the response body content
   */
  @Override
  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Returns the MVC model containing the response data.
   *
   * @return the MVC model, may be null if no model data was set
   */
  @Override
  public MvcModelImpl getModel() {
    return model;
  }

  public void setModel(MvcModelImpl model) {
    this.model = model;
  }

  /**
   * Returns the MVC view associated with the response.
   *
   * @return the MVC view, may be null if no view was set
   */
  @Override
  public MvcView getView() {
    return view;
  }

  public void setView(MvcViewImpl view) {
    this.view = view;
  }

  /**
   * Returns the list of cookies set in the response.
   *
   * @return the list of response cookies
   */
  @Override
  public List<Cookie> getCookies() {
    // The live list is returned; adding to it changes this result.
    return cookies;
  }

  public void addCookie(CookieImpl cookie) {
    this.cookies.add(cookie);
  }

  /**
   * Returns the forwarded URL if a request forward occurred.
   *
   * @return the forwarded URL, or null if no forward occurred
   */
  @Override
  public String getForwardedUrl() {
    return forwardedUrl;
  }

  public void setForwardedUrl(String forwardedUrl) {
    this.forwardedUrl = forwardedUrl;
  }

  /**
   * Returns the redirect URL if a redirect occurred.
   *
   * @return the redirect URL, or null if no redirect occurred
   */
  @Override
  public String getRedirectedUrl() {
    return redirectedUrl;
  }

  public void setRedirectedUrl(String redirectedUrl) {
    this.redirectedUrl = redirectedUrl;
  }

  /**
   * Compares this replay results with another object for equality.
   *
   * <p>Two ReplayResults are equal if they contain the same response data, model, view, cookies, and
   * navigation information.
   *
   * @param o the object to compare with
   * @return true if the objects are equal, false otherwise
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ReplayResultsImpl that = (ReplayResultsImpl) o;
    // Cookie order counts, because cookies is a List.
    return status == that.status
        && Objects.equals(contentType, that.contentType)
        && Objects.equals(content, that.content)
        && Objects.equals(model, that.model)
        && Objects.equals(view, that.view)
        && cookies.equals(that.cookies)
        && Objects.equals(forwardedUrl, that.forwardedUrl)
        && Objects.equals(redirectedUrl, that.redirectedUrl);
  }

  /**
   * Returns the hash code for this replay results based on all its properties.
   *
   * @return the hash code value
   */
  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal results hash alike.
    return Objects.hash(status, contentType, content, model, view, cookies, forwardedUrl, redirectedUrl);
  }
}
