package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.MvcView;

import java.util.Objects;

import javax.annotation.Nullable;

import org.springframework.web.servlet.View;

/**
 * Thin reflection forwarder for MVC view representation.
 *
 * <p>The view can be either a String (view name) or a View object, and it may be null if no view is
 * associated with the controller method.
 */
public class MvcViewImpl implements MvcView {
  /**
   * This is null, a view-name String or a Spring View.
   */
  private Object view;

  /**
   * Creates a new MvcView with the specified view object.
   *
   * @param view the view object (String or View instance), or null if no view is associated
   */
  public MvcViewImpl(@Nullable Object view) {
    // The check runs only when assertions are enabled; otherwise any object is stored. The message
    // is built only on failure, and view is non-null at that point.
    assert view == null || view instanceof String || view instanceof View
        : "Unexpected view type " + view.getClass();
    this.view = view;
  }

  /**
   * Returns the view object associated with this MVC response.
   *
   * @return the view object, may be null
   */
  @Override
  public Object getView() {
    return view;
  }

  /**
   * Sets the view object for this MVC response.
   *
   * @param view the view object to set
   */
  public void setView(@Nullable Object view) {
    // Same rule as the constructor. Callers can replace the view after construction.
    assert view == null || view instanceof String || view instanceof View
        : "Unexected view tye " + view.getClass();
    this.view = view;
  }

  /**
   * Compares this MVC view with another object for equality.
   *
   * <p>Two MVC views are equal if they contain the same view object.
   *
   * @param o the object to compare with
   * @return true if the objects are equal, false otherwise
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MvcViewImpl mvcView = (MvcViewImpl) o;
    // A view name and a View object never compare equal, even if the View would be resolved from
    // that name.
    return Objects.equals(view, mvcView.view);
  }

  /**
   * Returns the hash code for this MVC view based on its view object.
   *
   * @return the hash code value
   */
  @Override
  public int hashCode() {
    return Objects.hash(view);
  }
}
