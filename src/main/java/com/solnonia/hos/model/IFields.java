/*
 * Adds a map of named string fields to a stored model.
 */
package com.solnonia.hos.model;

import java.util.Map;

public interface IFields extends IModel {
   Map<String, String> getFields();
}
