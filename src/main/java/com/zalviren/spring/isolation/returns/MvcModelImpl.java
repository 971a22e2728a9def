package com.zalviren.spring.isolation.returns;

import com.zalviren.fuzztest.shared.proxy.spring.MvcModel;

import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Thin reflection forwarder for MVC model representation.
 *
 * <p>The model contains key-value pairs representing data that should be available to the view for
 * rendering.
 */
public class MvcModelImpl implements MvcModel {

  /**
   * Returns the model map containing the response data.
   *
   * <p>The map contains attribute names as keys and their associated objects as values.
   *
   * @return the model attributes map
   */
  @Override
  public LinkedHashMap<String, Object> getModelMap() {
    // Returns the live map, not a copy. Changes made through it affect equals and hashCode.
    return modelMap;
  }

  /**
   * Insertion order is kept for callers that iterate the map. Map equality itself ignores order.
   */
  private LinkedHashMap<String, Object> modelMap = new LinkedHashMap<>();

  /**
   * Adds a single attribute to the model.
   *
   * @param key the attribute name
   * @param val the attribute value
   */
  public void addAttributes(String key, Object val) {
    // A repeated key replaces the earlier value but keeps the key's first position.
    modelMap.put(key, val);
  }

  /**
   * Compares this MVC model with another object for equality.
   *
   * <p>Two MVC models are equal if their model maps are equal.
   *
   * @param o the object to compare with
   * @return true if the objects are equal, false otherwise
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MvcModelImpl mvcModel = (MvcModelImpl) o;
    return Objects.equals(modelMap, mvcModel.modelMap);
  }

  /**
   * Returns the hash code for this MVC model based on its model attributes.
   *
   * @return the hash code value
   */
  @Override
  public int hashCode() {
    return Objects.hash(modelMap);
  }
}
