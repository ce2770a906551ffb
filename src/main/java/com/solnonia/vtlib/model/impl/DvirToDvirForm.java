/*
 * Deprecated join record that pairs one report id with one form id; it declares no accessors.
 */
package com.solnonia.vtlib.model.impl;

@Deprecated
public class DvirToDvirForm extends Model {
    private long dvirFormId;
    private long dvirId;
}
